/*
 * Checks the four statistics forms against counts worked out here from the bundled draws. Each
 * test opens one form from main menu group 1 and moves through and types into its fields by key
 * presses. It then searches and compares the result text with text built from the same draws. Next
 * it cancels a search while the lottery store is held, and changes the form's options for a second
 * search. Draws are kept in data.bin order, so "next draw" means the following list entry. Field 6
 * is the number counted, field 1 indexes weekday names, and field 2 is compared with the period
 * filter.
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

public class StatsTest {

    /**
     * Each draw's space-separated fields, reloaded before every test along with a freshly
     * installed phone.
     */
    private List<String[]> draws;

    @Before
    public void installed() throws Exception {
        Phone.installed();
        draws = Phone.bundledFields();
    }

    /**
     * Moves down the given number of rows from the current field, fires, and checks the result
     * screen's title.
     */
    private MessageCanvas search(Canvas form, int fields) throws Exception {
        Phone.press(form, Canvas.DOWN, fields);
        Phone.press(form, Canvas.FIRE);
        MessageCanvas result = Phone.await(MessageCanvas.class);
        assertEquals("ผลลัพธ์", Phone.title(result));
        return result;
    }

    private static void contains(String text, String part) {
        assertTrue(text + "\n--- lacks ---\n" + part, text.indexOf(part) >= 0);
    }

    /** Numbers of a field grouped by how often they came out: count -> "n1 n2 " ascending. */
    private String[] groups(int field, String period, int digits) {
        // One slot per possible number: 1000 for three digits, 100 for two.
        int[] counts = new int[digits == 3 ? 1000 : 100];
        for (String[] d : draws) {
            if (period == null || d[2].equals(period)) {
                counts[Integer.parseInt(d[field])]++;
            }
        }
        int max = 0;
        for (int c : counts) {
            max = Math.max(max, c);
        }
        // groups[k] lists the numbers drawn exactly k times, so the array runs up to the highest
        // count, and groups[0] holds the numbers never drawn.
        String[] groups = new String[max + 1];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = "";
        }
        for (int n = 0; n < counts.length; n++) {
            String number = String.valueOf(n);
            // Pads to the digit count, so 7 becomes "07" with two digits. Numbers go in ascending
            // order, each followed by a space.
            while (number.length() < digits) {
                number = "0" + number;
            }
            groups[counts[n]] += number + " ";
        }
        return groups;
    }

    private static int size(String group) {
        // An empty group splits into one empty string, hence the special case. "07 13 " splits
        // into two, because the trailing empty field is dropped.
        return group.length() == 0 ? 0 : group.split(" ").length;
    }

    @Test
    public void byNumberCountsNextDrawsWeekdaysAndTimes() throws Exception {
        MyStatByNumber form = Phone.open(1, 0, MyStatByNumber.class);
        // Taking the number from the fourth draw ensures at least one hit.
        String number = draws.get(3)[6];
        StringBuffer lines = new StringBuffer();
        StringBuffer next = new StringBuffer();
        int[] days = new int[8];
        int hits = 0;
        for (int i = 0; i < draws.size(); i++) {
            if (draws.get(i)[6].equals(number)) {
                hits++;
                lines.append(HistoryTest.shortDate(draws.get(i)[0])).append(' ').append(number).append('\n');
                days[Integer.parseInt(draws.get(i)[1])]++;
                // A hit in the last draw has no following draw, so it adds nothing to the
                // next-draw list.
                if (i + 1 < draws.size()) {
                    next.append(draws.get(i + 1)[6]).append(' ');
                }
            }
        }
        String head = "สถิติสำหรับ\n" + MenuRegistry.digitLabels[2] + "\nดูผลแบบ ";
        // Two rows down is the number field, and one more row down from there starts the search.
        Phone.press(form, Canvas.DOWN, 2);
        Phone.type(form, number);
        MessageCanvas times = search(form, 1);
        assertEquals(head + MenuRegistry.filterLabels[2] + "\nเลข [" + number + "]\n----------------\nออกมา " + hits
            + " ครั้ง\nจาก " + draws.size() + " งวด\n----------------\n" + lines, Phone.text(times));

        Phone.command(times, Command.EXIT);
        // The search is cancelled while the lottery store is locked. The form must stay current,
        // so the presses below still reach it.
        Phone.cancelWhileReading(Phone.await(MyStatByNumber.class), Canvas.FIRE, SearchResultScreen.class);
        // Moves back up two rows to the row where RIGHT picks the next view, as the trailing
        // comments name it.
        Phone.press(form, Canvas.UP, 2);
        Phone.press(form, Canvas.RIGHT);          // next draw after each hit
        Phone.press(form, Canvas.DOWN);
        Phone.type(form, number);
        MessageCanvas following = search(form, 1);
        contains(Phone.text(following), "หลังจาก [" + number + "]\n----------------\n" + next + "\n----------------\n");

        Phone.command(following, Command.EXIT);
        Phone.await(MyStatByNumber.class);
        Phone.press(form, Canvas.UP, 2);
        Phone.press(form, Canvas.RIGHT);          // by weekday
        Phone.press(form, Canvas.DOWN);
        Phone.type(form, number);
        StringBuffer byDay = new StringBuffer("จำแนกตามวัน\nจาก " + hits + " ครั้ง\n----------------\n");
        // Weekdays with no hit are left out of the expected text.
        for (int d = 1; d <= 7; d++) {
            if (days[d] > 0) {
                byDay.append("วัน").append(ThaiDate.getDayNamesTh()[d]).append(' ').append(days[d]).append(" ครั้ง\n");
            }
        }
        contains(Phone.text(search(form, 1)), byDay.toString());
    }

    @Test
    public void byPositionCountsDigitsOfTheFollowingDraw() throws Exception {
        MyStatByPosition form = Phone.open(1, 1, MyStatByPosition.class);
        String digit = draws.get(5)[6].substring(0, 1);
        int[] stats = new int[10];
        StringBuffer column = new StringBuffer();
        for (int i = 0; i + 1 < draws.size(); i++) {
            // "2022-..." compares greater than "2022" because it is longer, so draws from 2022 on
            // are counted. That matches the header years 2565-2568, which are 2022 + 543 to 2025 +
            // 543.
            if (draws.get(i)[0].compareTo("2022") > 0 && draws.get(i)[6].startsWith(digit)) {
                String next = draws.get(i + 1)[6].substring(0, 1);
                stats[Integer.parseInt(next)]++;
                column.append(next).append("X ");
            }
        }
        StringBuffer ranked = new StringBuffer();
        // Highest count first, with digits ascending within a count. A zero count never matches,
        // so digits that never followed are left out.
        for (int times = draws.size(); times >= 1; times--) {
            for (int d = 0; d < 10; d++) {
                if (stats[d] == times) {
                    ranked.append("เลข ").append(d).append(" -> ").append(times).append(" ครั้ง\n");
                }
            }
        }
        Phone.press(form, Canvas.DOWN);
        Phone.type(form, digit);
        Phone.press(form, Canvas.DOWN, 2);
        Phone.press(form, Canvas.RIGHT);          // within 3 years
        MessageCanvas result = search(form, 1);
        contains(Phone.text(result), "จากปี 2565-2568\n----------------\n" + digit + "X -> ?X\n----------------\n"
            + ranked + "----------------\n" + column + "\n");
        Phone.command(result, Command.EXIT);
        Phone.cancelWhileReading(Phone.await(MyStatByPosition.class), Canvas.FIRE, LotteryStatsScreen.class);
    }

    @Test
    public void byDayGroupsNumbersByTimesDrawnOrAsksForAFilter() throws Exception {
        MyStatByDay form = Phone.open(1, 2, MyStatByDay.class);
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.RIGHT);          // any weekday
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.LEFT);           // start of the month
        Phone.press(form, Canvas.DOWN);
        Phone.press(form, Canvas.RIGHT);          // any month
        MessageCanvas result = search(form, 1);
        String[] groups = groups(6, "B", 2);
        StringBuffer expected = new StringBuffer("สถิติสำหรับ\n" + MenuRegistry.digitLabels[2]
            + "\n---- ต้นเดือน ----\nจากปี 2563-2568\n----------------\n");
        // Lists the most-drawn group first, down to the numbers drawn once. groups[0] is left out
        // here.
        for (int times = groups.length - 1; times >= 1; times--) {
            expected.append("ตรง ").append(times).append(" ครั้ง มี ").append(size(groups[times]))
                .append(" ตัวเลข\n----------------\n").append(groups[times]).append('\n');
        }
        assertEquals(expected.toString(), Phone.text(result));

        Phone.command(result, Command.EXIT);
        Phone.cancelWhileReading(Phone.await(MyStatByDay.class), Canvas.FIRE, ResultScreen.class);
        Phone.press(form, Canvas.UP, 2);
        Phone.press(form, Canvas.RIGHT, 2);       // no period either
        // With no period chosen, the search shows a prompt instead of counts. From this row, two
        // downs reach the search.
        assertTrue(Phone.text(search(form, 2)).endsWith("----------------\nไม่ได้กำหนดเงื่อนไข"));
    }

    @Test
    public void oftenListsLeastAndNeverDrawnNumbers() throws Exception {
        MyStatByOften form = Phone.open(1, 3, MyStatByOften.class);
        String[] groups = groups(6, null, 2);
        MessageCanvas least = search(form, 3);
        StringBuffer expected = new StringBuffer();
        // Least-drawn first: ascending from one hit, with each group followed by a blank line.
        for (int times = 1; times < groups.length; times++) {
            expected.append("ออก ").append(times).append(" ครั้ง มี ").append(size(groups[times]))
                .append(" ตัวเลข\n----------------\n").append(groups[times]).append("\n\n");
        }
        assertEquals("สถิติสำหรับ " + MenuRegistry.digitLabels[2] + " " + MenuRegistry.frequencyLabels[2] + " "
            + MenuRegistry.rangeLabels[4] + "\nจากปี 2563-2568\n----------------\n" + expected, Phone.text(least));

        Phone.command(least, Command.EXIT);
        Phone.cancelWhileReading(Phone.await(MyStatByOften.class), Canvas.FIRE, LotterySearchScreen.class);
        Phone.press(form, Canvas.UP, 2);
        Phone.press(form, Canvas.RIGHT);          // never drawn
        // The never-drawn view lists groups[0], the numbers with no hit at all.
        contains(Phone.text(search(form, 2)), "มี " + size(groups[0]) + " ตัวเลข\n----------------\n" + groups[0]);
    }
}
