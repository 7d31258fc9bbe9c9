/*
 * JUnit tests that drive the status, check and server-update screens through the Phone helper.
 * Each test opens a screen with Phone.open, sends a command or key press, waits for the resulting
 * MessageCanvas and compares its text with values built from Phone.bundledDraws() or from the
 * files in stubs/data. Each test then hands a freshly opened screen to one of Phone's cancel
 * helpers. The update test relies on the status text afterwards, so the phone state carries over
 * from step to step within a test.
 */
package braretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import braretia.util.ThaiDate;

public class UpdateTest {

    /**
     * Runs before each test, so the record counts asserted below do not depend on records that an
     * earlier update test added.
     */
    @Before
    public void installed() throws Exception {
        Phone.installed();
    }

    /**
     * Cuts a "YYYY-MM-DD" string at fixed offsets, so "2020-01-16" gives ThaiDate("2020", "01",
     * "16"). Callers pass the first 10 characters of a draw line, which must start with such a
     * date.
     */
    private static String thai(String date) {
        return new ThaiDate(date.substring(0, 4), date.substring(5, 7), date.substring(8)).getDateString();
    }

    /**
     * Reads the status message, then backs out through the message, the status screen and the
     * submenu. This lets a caller keep driving the phone afterwards, as the update test does.
     */
    private String status() throws Exception {
        MyUpdateByStatus info = Phone.open(2, 0, MyUpdateByStatus.class);
        Phone.command(info, Command.OK);
        MessageCanvas result = Phone.await(MessageCanvas.class);
        String text = Phone.text(result);
        Phone.command(result, Command.EXIT);
        Phone.command(Phone.await(MyUpdateByStatus.class), Command.EXIT);
        Phone.select(Phone.await(MySubMenu.class), 4);
        return text;
    }

    @Test
    public void statusShowsCountDatesAndServiceDate() throws Exception {
        List<String> draws = Phone.bundledDraws();
        // The expected count, first date and last date come from the bundled draws, but the
        // service date is fixed here rather than read from service.txt.
        assertEquals("มีข้อมูล จำนวนทั้งสิ้น \n" + draws.size() + " งวด\n----------------\nเริ่มจากงวด\n"
            + thai(draws.get(0).substring(0, 10)) + "\n----------------\nไปจนถึงงวด\n"
            + thai(draws.get(draws.size() - 1).substring(0, 10)) + "\n----------------\n"
            + "สามารถใช้บริการ ออนไลน์ เพื่อปรับปรุงข้อมูลและอื่น ๆ ได้ จนถึง [31 ธันวาคม 2642]\n----------------\n",
            status());
        // Uses a second, fresh status screen because the first one was closed inside status().
        Phone.cancelWhileReading(Phone.open(2, 0, MyUpdateByStatus.class), Canvas.FIRE, LotteryCheckScreen.class);
    }

    @Test
    public void checkReadsEveryRecord() throws Exception {
        MyUpdateByCheck info = Phone.open(2, 2, MyUpdateByCheck.class);
        // This screen starts on FIRE rather than the OK command that the status and update screens
        // use.
        Phone.press(info, Canvas.FIRE);
        int count = Phone.bundledDraws().size();
        MessageCanvas result = Phone.await(MessageCanvas.class);
        // The count appears twice, as records checked and records held, so the prefix holds only
        // if every bundled record was read.
        assertTrue(Phone.text(result).startsWith("ตรวจสอบข้อมูล " + count
            + " งวด จากข้อมูลทั้งหมด\n" + count + " งวด\n"));
        Phone.command(result, Command.EXIT);
        Phone.cancelWhileReading(Phone.await(MyUpdateByCheck.class), Canvas.FIRE, CheckScreen.class);
    }

    @Test
    public void updateAddsTheServersNewDrawsOnce() throws Exception {
        Phone.startStub();
        List<String> server = Files.readAllLines(Paths.get("stubs/data/draws.txt"), StandardCharsets.UTF_8);
        List<String> held = Phone.bundledDraws();
        StringBuffer dates = new StringBuffer();
        // Assumes draws.txt starts with the bundled draws in the same order. With 3 held and 5 on
        // the server, only the last 2 dates are expected.
        for (String draw : server.subList(held.size(), server.size())) {
            dates.append(thai(draw.substring(0, 10))).append('\n');
        }
        MyUpdateByServer info = Phone.open(2, 1, MyUpdateByServer.class);
        Phone.command(info, Command.OK);
        MessageCanvas result = Phone.await(MessageCanvas.class);
        assertEquals("ปรับปรุงข้อมูลสมบูรณ์ \n-----------\nมีข้อมูลเพิ่มใหม่ " + (server.size() - held.size())
            + " งวดดังนี้\n-----------\n" + dates, Phone.text(result));
        RecordStore lottery = RecordStore.openRecordStore("lottery", false);
        // The store must hold exactly the server's lines, so any blank line in draws.txt would
        // break this count.
        assertEquals(server.size(), lottery.getNumRecords());
        lottery.closeRecordStore();
        // Record ids start at 1, so id server.size() is the last record, which must equal the
        // newest server line.
        assertEquals(server.get(server.size() - 1), Phone.record("lottery", server.size()));
        String service = new String(Files.readAllBytes(Paths.get("stubs/data/service.txt")), StandardCharsets.UTF_8).trim();
        // The update also stores the service date that it received in config record 7.
        assertEquals(service, Phone.record("config", 7));

        Phone.command(result, Command.EXIT);
        // The second update must add nothing and is checked only by the opening words of its
        // message.
        Phone.press(Phone.await(MyUpdateByServer.class), Canvas.FIRE);
        assertTrue(Phone.text(Phone.await(MessageCanvas.class, result)).startsWith("ไม่มีข้อมูลใหม่"));
        // The second message canvas was not kept, so it is closed through Phone.current().
        Phone.command(Phone.current(), Command.EXIT);
        Phone.command(Phone.await(MyUpdateByServer.class), Command.EXIT);
        Phone.select(Phone.await(MySubMenu.class), 4);
        String status = status();
        // After the update, the status text must end at the newest server draw and show the stored
        // service date.
        assertTrue(status, status.indexOf("ไปจนถึงงวด\n" + thai(server.get(server.size() - 1).substring(0, 10))) >= 0);
        assertTrue(status, status.indexOf("[" + thai(service) + "]") >= 0);
        Phone.cancelWhileFetching(Phone.open(2, 1, MyUpdateByServer.class), Canvas.FIRE, UpdateScreen.class,
            "<ERR><MSG>busy</MSG>");
    }
}
