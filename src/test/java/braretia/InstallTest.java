/*
 * Walks the first-install flow from a fresh boot before each test, with Phone.startStub run once
 * for the class: key entry and its 12-digit length check, refusal by the licence server, the clear
 * key, exit, and a credits step that must leave no lottery or config store when activation is
 * refused.
 */
package braretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import braretia.util.AppContext;
import braretia.util.RecordStoreHelper;

public class InstallTest {

    @BeforeClass
    public static void stub() throws Exception {
        Phone.startStub();
    }

    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void keyIsCheckedForLengthThenRefusedByTheLicenceServer() throws Exception {
        InstallScreen install = Phone.await(InstallScreen.class);
        assertTrue(Phone.text(install).indexOf("รหัสติดตั้ง 12 หลัก") >= 0);
        Phone.command(install, Command.OK);
        KeyEntryScreen entry = Phone.await(KeyEntryScreen.class);

        // Five digits get the length message, and EXIT returns to the same entry screen with the
        // digits kept, which the next step relies on.
        Phone.type(entry, "12345");
        Phone.command(entry, Command.OK);
        MessageCanvas tooShort = Phone.await(MessageCanvas.class);
        assertEquals("ใส่รหัส ไม่ครบ 12 หลัก โปรดใส่ใหม่อีกครั้ง", Phone.text(tooShort));
        Phone.command(tooShort, Command.EXIT);
        assertTrue(Phone.await(KeyEntryScreen.class) == entry);

        // Seven more digits complete 123456789012; this time the form is sent with DOWN then FIRE
        // instead of the OK command.
        Phone.type(entry, "6789012");
        Phone.press(entry, Canvas.DOWN);
        Phone.press(entry, Canvas.FIRE);
        // The earlier message screen is passed so the wait is for the new one.
        MessageCanvas refusal = Phone.await(MessageCanvas.class, tooShort);
        assertTrue(Phone.text(refusal), Phone.text(refusal).indexOf("ไม่สามารถดำเนินการได้") >= 0);
        assertTrue(Phone.text(refusal).indexOf("รหัส 123456789012 ไม่สามารถใช้ได้") >= 0);
        // A refused key must leave no config store.
        assertFalse(RecordStoreHelper.exists("config"));
    }

    @Test
    public void clearKeyDeletesTheLastDigit() throws Exception {
        Phone.command(Phone.await(InstallScreen.class), Command.OK);
        KeyEntryScreen entry = Phone.await(KeyEntryScreen.class);
        Phone.type(entry, "123");
        // Key code -8 acts as clear: one press removes one digit, leaving 12.
        Phone.press(entry, -8);
        braretia.ui.PlainInputField field = (braretia.ui.PlainInputField) Phone.field(entry, "keyInput");
        assertEquals("12", field.getText3());
    }

    @Test
    public void installExitEndsTheProgram() throws Exception {
        Phone.command(Phone.await(InstallScreen.class), Command.EXIT);
        // Exit leaves no program instance.
        assertNull(BrareTia.getInstance());
    }

    @Test
    public void creditsBuildsLotteryStoreThenDropsItWhenActivationIsRefused() throws Exception {
        InstallScreen install = Phone.await(InstallScreen.class);
        // Builds and shows the credits screen directly, with the test key and code S01, then
        // starts its worker.
        CreditsScreen credits = new CreditsScreen();
        credits.setCredentials(Phone.KEY, "S01");
        credits.setPrevious(install);
        AppContext.getDisplay().setCurrent(credits);
        credits.startWorker();
        MessageCanvas error = Phone.await(MessageCanvas.class);
        assertTrue(Phone.text(error), Phone.text(error).indexOf("ไม่สามารถ ปลดล็อครหัสได้") >= 0);
        assertTrue(Phone.text(error).indexOf("ไม่สามารถใช้ได้") >= 0);
        // The lottery store built by this step must be gone after the refusal.
        assertFalse(RecordStoreHelper.exists("lottery"));
        assertFalse(RecordStoreHelper.exists("config"));

        Phone.command(error, Command.EXIT);
        Phone.await(InstallScreen.class);
        CreditsScreen cancelled = new CreditsScreen();
        cancelled.setCredentials(Phone.KEY, "S01");
        cancelled.setPrevious(install);
        // The cancel is sent while this test holds the lock on the record-store manager's
        // recordStores object; after finish, the cancelled run must also leave no lottery store.
        synchronized (Phone.field(MIDletBridge.getRecordStoreManager(), "recordStores")) {
            AppContext.getDisplay().setCurrent(cancelled);
            cancelled.startWorker();
            Phone.cancel(install, CreditsScreen.class);
        }
        Phone.finish(install, cancelled);
        assertFalse(RecordStoreHelper.exists("lottery"));
    }
}
