/*
 * Drives the offline searches by date, by number and by year on an installed phone, and compares
 * the shown text with text built from the bundled draw records. In each record, field 0 is the
 * date as yyyy-MM-dd, field 3 the first prize, field 4 the three-digit top value, field 5 the
 * two-digit one, field 6 the two-digit tail and 7 to 11 the three-digit tails.
 */
package braretia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.Before;
import org.junit.Test;

import braretia.util.ThaiDate;

public class HistoryTest {

    private List<String[]> draws;

    @Before
    public void installed() throws Exception {
        Phone.installed();
        draws = Phone.bundledFields();
    }

    /** A draw's date as the result lines show it: day, short Thai month, two-digit Buddhist year. */
    static String shortDate(String date) {
        // For 2024-03-16 it gives day 16, the short month name at index 3 - 1 = 2, and 2024 + 543
        // - 2500 = 67, then the arrow.
        return date.substring(8) + " " + ThaiDate.getMonthNamesThShort()[Integer.parseInt(date.substring(5, 7)) - 1]
            + " " + (Integer.parseInt(date.substring(0, 4)) + 543 - 2500) + " -> ";
    }

    private String[] draw(String date) {
        for (String[] d : draws) {
            if (d[0].equals(date)) {
                return d;
            }
        }
        // Fails the test with the date as message when no bundled draw has it.
        throw new AssertionError(date);
    }

    /**
     * Presses DOWN the given number of times, then FIRE, and waits for the result MessageCanvas.
     */
    private MessageCanvas search(Canvas form, int fields) throws Exception {
        Phone.press(form, Canvas.DOWN, fields);
        Phone.press(form, Canvas.FIRE);
        return Phone.await(MessageCanvas.class);
    }

    @Test
    public void byDateShowsAllPrizesOfThatDraw() throws Exception {
        MySearchByDate form = Phone.open(0, 0, MySearchByDate.class);
        Phone.press(form, Canvas.RIGHT);           // type: all prizes
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.LEFT, 5);         // day 16
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.RIGHT, 3);        // March
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.LEFT);            // 2567
        MessageCanvas result = search(form, 1);
        String[] d = draw("2024-03-16");
        String text = Phone.text(result);
        assertTrue(text, text.indexOf("งวด 16 มีนาคม 2567") >= 0);
        // An all-prizes result lists the first prize, the two-digit tail and the five three-digit
        // tails, in that order with these labels.
        assertTrue(text, text.indexOf("รางวัลที่ 1\n" + d[3] + "\nเลขท้าย 2 ตัว\n" + d[6] + "\nเลขท้าย 3 ตัว\n"
            + d[7] + " " + d[8] + " " + d[9] + " " + d[10] + " " + d[11] + "\n") >= 0);
        // EXIT must return to the same date form.
        Phone.command(result, Command.EXIT);
        Phone.cancelWhileReading(Phone.await(MySearchByDate.class), Canvas.FIRE, ResultSearchScreen.class);
    }

    @Test
    public void byDateListsFollowingDrawsOrNothingFound() throws Exception {
        MySearchByDate form = Phone.open(0, 0, MySearchByDate.class);
        Phone.press(form, Canvas.RIGHT, 3);        // type: three digits top
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.RIGHT);           // day 01
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.RIGHT, 1);        // January
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.LEFT, 3);         // 2565
        MessageCanvas result = search(form, 1);
        StringBuffer expected = new StringBuffer();
        // The expected tail is the chosen draw with its field 4, a rule, then the next five draws;
        // the bundled data must hold at least five draws after 2022-01-01.
        int at = draws.indexOf(draw("2022-01-01"));
        expected.append(shortDate("2022-01-01")).append(' ').append(draws.get(at)[4]).append("\n----------------\n");
        for (int i = at + 1; i <= at + 5; i++) {
            expected.append(shortDate(draws.get(i)[0])).append(' ').append(draws.get(i)[4]).append('\n');
        }
        // Only the end is compared, so text before the chosen draw is not checked.
        assertTrue(Phone.text(result), Phone.text(result).endsWith(expected.toString()));

        Phone.command(result, Command.EXIT);
        Phone.await(MySearchByDate.class);
        // Focus stays one below the year, where search left it, so three UPs reach the day, still
        // 01, and search needs three DOWNs back.
        Phone.press(form, Canvas.UP, 3);
        Phone.press(form, Canvas.RIGHT);           // day 02: no draw
        MessageCanvas none = search(form, 3);
        assertTrue(Phone.text(none).endsWith("----------------\nไม่พบข้อมูล"));
    }

    @Test
    public void byNumberListsEveryDrawWithThatNumberInTheField() throws Exception {
        MySearchByNumber form = Phone.open(0, 1, MySearchByNumber.class);
        Phone.press(form, Canvas.LEFT, 2);         // type: three digits top
        // The eleventh draw's field 4 value is a number known to occur at least once.
        String number = draws.get(10)[4];
        StringBuffer expected = new StringBuffer();
        for (String[] d : draws) {
            if (d[4].equals(number)) {
                expected.append(shortDate(d[0])).append(' ').append(number).append('\n');
            }
        }
        Phone.press(form, Canvas.DOWN);
        // The trailing 9 must be dropped, so the search runs on number alone.
        Phone.type(form, number + "9");            // the field holds three digits
        MessageCanvas result = search(form, 1);
        // The whole text is compared: heading, the type label from
        // MenuRegistry.viewNumberLabels[1], the number, a rule, then one line per matching draw in
        // bundled order.
        assertEquals("ค้นหาสำหรับ\n" + MenuRegistry.viewNumberLabels[1] + "\nเลข " + number
            + "\n----------------\n" + expected, Phone.text(result));

        Phone.command(result, Command.EXIT);
        Phone.cancelWhileReading(Phone.await(MySearchByNumber.class), Canvas.FIRE, NumberSearchScreen.class);
        Phone.press(form, Canvas.UP, 2);
        Phone.press(form, Canvas.RIGHT);           // two digits top, field cleared
        Phone.press(form, Canvas.DOWN);
        String unseen = null;
        // Finds the first zero-padded value from 00 that no draw has in field 5, so the search
        // must report nothing found.
        for (int n = 0; unseen == null; n++) {
            String candidate = (n < 10 ? "0" : "") + n;
            boolean seen = false;
            for (String[] d : draws) {
                seen |= d[5].equals(candidate);
            }
            unseen = seen ? null : candidate;
        }
        Phone.type(form, unseen);
        assertTrue(Phone.text(search(form, 1)).endsWith("เลข " + unseen + "\n----------------\nไม่พบข้อมูล"));
    }

    @Test
    public void byYearListsEveryDrawOfThatYear() throws Exception {
        MySearchByYear form = Phone.open(0, 2, MySearchByYear.class);
        Phone.press(form, Canvas.RIGHT, 2);        // type: first prize
        Phone.press(form, Canvas.DOWN);
        // Buddhist-era year 2566 is 2023, so the expected lines are the draws dated 2023 with
        // their field 3.
        Phone.press(form, Canvas.LEFT, 2);         // 2566
        MessageCanvas result = search(form, 1);
        StringBuffer expected = new StringBuffer();
        for (String[] d : draws) {
            if (d[0].startsWith("2023")) {
                expected.append(shortDate(d[0])).append(' ').append(d[3]).append('\n');
            }
        }
        assertEquals("ค้นหาสำหรับ\n" + MenuRegistry.viewItemLabels[1] + "\nปี พ.ศ. 2566\n----------------\n"
            + expected, Phone.text(result));
        Phone.command(result, Command.EXIT);
        // EXIT returns to the year form before the cancel check.
        Phone.cancelWhileReading(Phone.await(MySearchByYear.class), Canvas.FIRE, SearchScreen.class);
    }
}
