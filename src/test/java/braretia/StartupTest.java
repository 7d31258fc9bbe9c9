/*
 * Drives the start-up routing. Each test boots a fresh MIDlet, writes the stores an installed
 * phone holds, removes or changes one of them, and restarts the routing to check which screen
 * appears. Some tests then press that screen's commands and read back the records written, or
 * check that the program has ended.
 */
package braretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import braretia.util.RecordStoreHelper;

public class StartupTest {

    /**
     * The MIDlet is booted before every test. On empty memory stores its first screen is the
     * install screen.
     */
    @Before
    public void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void routingPicksTheScreenTheStoresCallFor() throws Exception {
        assertTrue(Phone.current() instanceof InstallScreen);

        Phone.install("2099-12-31", Phone.MEMBER_XML);
        RecordStore.deleteRecordStore("agreement");
        Phone.start(AgreementScreen.class);

        // A message in the member record routes to the condition screen, which shows it.
        Phone.install("2099-12-31", "<MID>MS0000000001</MID><MEP>2099-01-31</MEP><MMG>ข่าวจากแม่ข่าย</MMG>");
        assertTrue(Phone.text(Phone.start(ConditionScreen.class)).indexOf("ข่าวจากแม่ข่าย") >= 0);

        // A service date already past also routes there, showing that date's Buddhist-era year:
        // 2020 + 543 = 2563.
        Phone.install("2020-01-01", Phone.MEMBER_XML);
        assertTrue(Phone.text(Phone.start(ConditionScreen.class)).indexOf("2563") >= 0);

        Phone.install("2099-12-31", Phone.MEMBER_XML);
        Phone.start(MainMenuScreen.class);

        // config without lottery data means an unfinished install: it starts again from nothing
        RecordStore.deleteRecordStore("lottery");
        Phone.start(InstallScreen.class);
        assertFalse(RecordStoreHelper.exists("config"));
    }

    @Test
    public void unreadableConfigShowsErrorWithExit() throws Exception {
        Phone.install("2099-12-31", Phone.MEMBER_XML);
        RecordStore config = RecordStore.openRecordStore("config", false);
        // Record 3 holds the key that install writes, and without it the config cannot be read.
        config.deleteRecord(3);
        config.closeRecordStore();
        MessageCanvas error = Phone.start(MessageCanvas.class);
        assertEquals("แฟ้มข้อมูล CONFIG ผิดพลาด", Phone.text(error));
        // Exit from the error screen ends the MIDlet, so no instance is left.
        Phone.command(error, Command.EXIT);
        assertNull(BrareTia.getInstance());
    }

    @Test
    public void agreementOkStoresItAndOpensMainMenu() throws Exception {
        Phone.install("2099-12-31", Phone.MEMBER_XML);
        RecordStore.deleteRecordStore("agreement");
        AgreementScreen agreement = Phone.start(AgreementScreen.class);
        assertTrue(Phone.text(agreement).indexOf("ข้อตกลง") >= 0);
        // OK stores "accept" as the agreement store's first record, and the main menu opens.
        Phone.command(agreement, Command.OK);
        Phone.await(MainMenuScreen.class);
        assertEquals("accept", Phone.record("agreement", 1));
    }

    @Test
    public void agreementExitEndsTheProgram() throws Exception {
        Phone.install("2099-12-31", Phone.MEMBER_XML);
        RecordStore.deleteRecordStore("agreement");
        Phone.command(Phone.start(AgreementScreen.class), Command.EXIT);
        assertNull(BrareTia.getInstance());
        // Exit ends the program without creating the agreement store.
        assertFalse(RecordStoreHelper.exists("agreement"));
    }

    @Test
    public void noticeDeleteResetsMemberMessage() throws Exception {
        Phone.install("2099-12-31", "<MID>MS0000000001</MID><MEP>2099-01-31</MEP><MMG>ข่าว</MMG>");
        // OK on the notice replaces config record 6, the member data, with the default from
        // AppConstants. EXIT in the next test keeps the record as written.
        Phone.command(Phone.start(ConditionScreen.class), Command.OK);
        Phone.await(MainMenuScreen.class);
        assertEquals(AppConstants.MEMBER_XML, Phone.record("config", 6));
    }

    @Test
    public void noticeNextKeepsMemberMessage() throws Exception {
        String message = "<MID>MS0000000001</MID><MEP>2099-01-31</MEP><MMG>ข่าว</MMG>";
        Phone.install("2099-12-31", message);
        Phone.command(Phone.start(ConditionScreen.class), Command.EXIT);
        Phone.await(MainMenuScreen.class);
        assertEquals(message, Phone.record("config", 6));
    }
}
