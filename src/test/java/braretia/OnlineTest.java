/*
 * Runs the online features after install, with Phone.startStub before each test: viewing the
 * newest results, checking a ticket, the topic list with its text and image, the member message
 * carried to the next start, and the communication error when nothing answers. Expected prizes
 * come from the last line of stubs/data/draws.txt split on spaces, in the bundled record layout:
 * field 3 first prize, 6 two-digit tail, 7 to 11 three-digit tails. Most tests end with
 * Phone.cancelWhileFetching, given a screen, a key, a screen class and a reply text.
 */
package braretia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OnlineTest {

    private static String[] newest;

    @BeforeClass
    public static void draws() throws Exception {
        List<String> draws = Files.readAllLines(Paths.get("stubs/data/draws.txt"), StandardCharsets.UTF_8);
        // The file's last line is the newest draw.
        newest = draws.get(draws.size() - 1).split(" ");
    }

    @Before
    public void installed() throws Exception {
        Phone.startStub();
        Phone.installed();
    }

    @Test
    public void viewResultsShowsTheNewestDraw() throws Exception {
        MessageCanvas result = Phone.open(3, 0, MessageCanvas.class);
        String text = Phone.text(result);
        assertEquals("ผลลัพธ์", Phone.title(result));
        assertTrue(text, text.indexOf("รางวัลที่ 1\n" + newest[3] + "\n") >= 0);
        assertTrue(text, text.indexOf("เลขท้าย 2 ตัว\n" + newest[6]) >= 0);
        Phone.command(result, Command.EXIT);
        Phone.cancelWhileFetching(Phone.await(MySubMenu.class), Canvas.FIRE, ResultFetchScreen.class,
            "<SCS><MSG>x</MSG>");
    }

    @Test
    public void viewResultsHandsOnTheMemberMessageShownAtTheNextStart() throws Exception {
        // The message is what follows the first two line breaks of message.txt, trimmed; for the
        // lines a, b and ' hi ' it is 'hi'.
        String message = new String(Files.readAllBytes(Paths.get("stubs/data/message.txt")), StandardCharsets.UTF_8)
            .split("\n", 3)[2].trim();
        Phone.open(3, 0, MessageCanvas.class);
        // Phone.start begins the program again; the message from the results fetch must show on
        // its ConditionScreen.
        ConditionScreen notice = Phone.start(ConditionScreen.class);
        assertTrue(Phone.text(notice), Phone.text(notice).indexOf(message) >= 0);
    }

    @Test
    public void checkTicketTellsWhatTheNumberWins() throws Exception {
        MyViewByNumber form = Phone.open(3, 1, MyViewByNumber.class);
        // Five digits fail the six-digit check, and EXIT returns to the same form.
        Phone.type(form, "12345");
        Phone.command(form, Command.OK);
        MessageCanvas tooShort = Phone.await(MessageCanvas.class);
        assertEquals("ใส่ตัวเลขสลาก ไม่ครบ 6 หลัก โปรดใส่ใหม่อีกครั้ง", Phone.text(tooShort));
        Phone.command(tooShort, Command.EXIT);
        assertSame(form, Phone.await(MyViewByNumber.class));

        Phone.press(form, Canvas.LEFT, 3);
        Phone.press(form, -8, 2);
        Phone.type(form, newest[3]);
        Phone.command(form, Command.OK);
        MessageCanvas first = Phone.await(MessageCanvas.class, tooShort);
        assertTrue(Phone.text(first), Phone.text(first).indexOf("ถูกรางวัลที่ 1") >= 0);

        Phone.command(first, Command.EXIT);
        Phone.await(MyViewByNumber.class);
        // One clear leaves the first five digits of the first prize, to which a last digit is then
        // added.
        Phone.press(form, -8);
        String loser = null;
        // Takes the first last digit from 0 whose number is not the first prize and ends with
        // neither the two-digit tail nor any three-digit tail.
        for (int last = 0; loser == null; last++) {
            String number = newest[3].substring(0, 5) + last;
            boolean wins = number.equals(newest[3]) || number.endsWith(newest[6]);
            for (int i = 7; i <= 11; i++) {
                wins |= number.endsWith(newest[i]);
            }
            loser = wins ? null : number;
        }
        Phone.type(form, loser.substring(5));
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.FIRE);
        MessageCanvas none = Phone.await(MessageCanvas.class, first);
        // The draw line is fixed text, so it must match the newest draw in draws.txt.
        assertEquals("สลาก " + loser + "\nงวด 16 มิถุนายน 2569\nไม่ถูกรางวัล\n", Phone.text(none));
        Phone.command(none, Command.EXIT);
        Phone.cancelWhileFetching(Phone.await(MyViewByNumber.class), Canvas.FIRE, ViewNumberScreen.class,
            "<SCS><MSG>x</MSG>");
    }

    @Test
    public void topicsOpenTextAndImage() throws Exception {
        LotteryListScreen list = Phone.open(3, 2, LotteryListScreen.class);
        // Exactly these three topics, in this order.
        assertArrayEquals(new String[] {"ภาพใบประกาศผล", "กำหนดการออกรางวัล", "การขึ้นเงินรางวัล"},
            (String[]) Phone.field(list, "labels"));

        Phone.press(list, Canvas.DOWN);
        Phone.press(list, Canvas.FIRE);
        MessageCanvas text = Phone.await(MessageCanvas.class);
        assertEquals("ดูรายละเอียด", Phone.title(text));
        assertTrue(Phone.text(text).startsWith("สลากออกรางวัลทุกวันที่ 1 และวันที่ 16 ของเดือน"));
        Phone.command(text, Command.EXIT);
        assertSame(list, Phone.await(LotteryListScreen.class));

        Phone.press(list, Canvas.UP);
        Phone.command(list, Command.OK);
        ImageViewerScreen image = Phone.await(ImageViewerScreen.class);
        // One RIGHT sets cameraX to -step and two DOWNs set cameraY to -2 * step; two LEFTs then
        // give 0, not step, so the camera stops at 0.
        Phone.press(image, Canvas.RIGHT);
        Phone.press(image, Canvas.DOWN, 2);
        int step = (Integer) Phone.field(image, "step");
        assertEquals(Integer.valueOf(-step), Phone.field(image, "cameraX"));
        assertEquals(Integer.valueOf(-2 * step), Phone.field(image, "cameraY"));
        Phone.press(image, Canvas.LEFT, 2);
        assertEquals(Integer.valueOf(0), Phone.field(image, "cameraX"));
        Phone.command(image, Command.EXIT);
        assertSame(list, Phone.await(LotteryListScreen.class));
        // Each of these reply texts starts with its length in ten digits: <TXT><SCS></TXT> is 5 +
        // 5 + 6 = 16 characters, and the topic-list reply below is 28.
        Phone.cancelWhileFetching(list, Canvas.FIRE, MainCanvas.class, "0000000016<TXT><SCS></TXT>");
        Phone.press(list, Canvas.DOWN);
        Phone.cancelWhileFetching(list, Canvas.FIRE, MainCanvas.class, "<CON><MSG>x</MSG>");

        Phone.command(list, Command.EXIT);
        Phone.cancelWhileFetching(Phone.await(MySubMenu.class), Canvas.FIRE, TopicListScreen.class,
            "0000000028<TXT><HDR><NOH>0</NOH></TXT>");
    }

    @Test
    public void standInNotRunningShowsCommunicationError() throws Exception {
        // Points the connection at a port where nothing listens, so each online screen opens with
        // the communication error text.
        Phone.proxy(Phone.closedPort());
        MessageCanvas results = Phone.open(3, 0, MessageCanvas.class);
        assertTrue(Phone.text(results).startsWith("การสื่อสารขัดข้อง"));
        Phone.command(results, Command.EXIT);

        // Items 1 and 2 are the ticket check and the topic list, as opened from group 3 above.
        Phone.select(Phone.await(MySubMenu.class), 1);
        MyViewByNumber form = Phone.await(MyViewByNumber.class);
        Phone.type(form, "123456");
        Phone.command(form, Command.OK);
        MessageCanvas check = Phone.await(MessageCanvas.class);
        assertTrue(Phone.text(check).startsWith("การสื่อสารขัดข้อง"));
        Phone.command(check, Command.EXIT);
        Phone.command(Phone.await(MyViewByNumber.class), Command.EXIT);

        Phone.select(Phone.await(MySubMenu.class), 2);
        MessageCanvas topics = Phone.await(MessageCanvas.class);
        assertTrue(Phone.text(topics).startsWith("การสื่อสารขัดข้อง"));
    }
}
