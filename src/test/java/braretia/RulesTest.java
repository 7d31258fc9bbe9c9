package braretia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import braretia.common.text.StringSplitter;
import braretia.lib.codec.ImageDecoder;
import braretia.protocol.MessageTags;
import braretia.support.text.ByteDecoder;
import braretia.text.wrap.TextWrapper;
import braretia.ui.Button;
import braretia.ui.Layout;
import braretia.ui.OptionSelector;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.ContentLoader;
import braretia.util.ErrorState;
import braretia.util.FontHolder;
import braretia.util.LineReader;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;
import braretia.util.ThaiCharset;
import braretia.util.ThaiDate;

/** The rules the screens rest on: dates, decoding, wrapping, record access, protocol tags and widgets. */
public class RulesTest {

    /**
     * Booted once for the whole class, because the fonts, images and record stores below need the
     * emulator's display and memory stores in place.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void thaiDateCountsWholeDaysOnTheStartUpScale() {
        ThaiDate date = new ThaiDate("2025", "03", "16");
        // 2025-03-16 is 20163 days after 1970-01-01 (20089 days to 2025, plus 74 into the year),
        // so the value is whole seconds at the start of that day, not milliseconds.
        assertEquals(20163L * 86400, date.getThaiMillis());
        // The year shown is in the Buddhist era: 2025 + 543 = 2568.
        assertEquals("16 มีนาคม 2568", date.getDateString());
        assertEquals("ม.ค.", ThaiDate.getMonthNamesThShort()[0]);
        assertEquals("อาทิตย์", ThaiDate.getDayNamesTh()[1]);
        // getRange includes both bounds, so 2566 to 2568 gives three years.
        assertArrayEquals(new String[] {"2566", "2567", "2568"}, ThaiDate.getRange("2566", "2568"));
        // The current time in seconds is shifted by seven hours (25200 s) to Thai local time. The
        // no-argument ThaiDate must be the start of that same day, so the shifted time lies within
        // its 86400 seconds.
        long thaiNow = System.currentTimeMillis() / 1000 + 25200;
        long today = new ThaiDate().getThaiMillis();
        assertTrue(thaiNow >= today && thaiNow < today + 86400);
    }

    @Test
    public void decodersRestoreTextAndBytes() throws Exception {
        byte[] utf8 = "งวด 16 B".getBytes("UTF-8");
        assertEquals("งวด 16 B", ByteDecoder.decode(utf8, 0, utf8.length));
        // Each Thai letter takes three UTF-8 bytes, so the three letters and the space fill bytes
        // 0 to 9, and offset 10 with length 2 decodes just "16".
        assertEquals("16", ByteDecoder.decode(utf8, 10, 2));
        assertEquals("2025-03-16 1 M", new String(ImageDecoder.decode("MjAyNS0wMy0xNiAxIE0=")));
        // A line break inside the encoded text is skipped and does not break the decode.
        assertEquals("ab", new String(ImageDecoder.decode("Y\nWI=")));
        ThaiCharset charset = new ThaiCharset();
        // Byte values from 0xA1 upward map to Thai characters, while ASCII passes through
        // unchanged.
        assertEquals('ก', charset.mapChar((char) 0xA1));
        assertEquals('๛', charset.mapChar((char) 0xFB));
        assertEquals('A', charset.mapChar('A'));
        // Unlike String.split, every separator yields a field: the double space gives an empty
        // field, and the trailing space gives a trailing empty one.
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringSplitter.split("a  b ", ' '));
        // A 300-character line must come back whole, and the reader must still find the line after
        // it.
        char[] line = new char[300];
        Arrays.fill(line, 'x');
        LineReader reader = new LineReader(new ByteArrayInputStream((new String(line) + "\nend").getBytes()));
        assertEquals(new String(line), reader.readLine());
        assertEquals("end", reader.readLine());
    }

    @Test
    public void wrappingBreaksAtNewlinesAndWidth() {
        Font font = FontHolder.getBodyFont();
        String line = "กขคงจฉชซฌญฎฏฐฑฒณดตถทธนบปผฝพฟภมยรลวศษสหฬอฮ";
        // The blank line survives as an empty entry. The Thai run has no spaces, so it can only be
        // broken by width.
        String[] lines = TextWrapper.wrap("a\n\n" + line, font, 60, 60);
        assertEquals("a", lines[0]);
        assertEquals("", lines[1]);
        StringBuffer joined = new StringBuffer();
        for (int i = 2; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= 60);
            // Breaks are greedy: each line fits in 60 pixels, and every line but the last would
            // overflow if the next line's first character were added.
            assertTrue(i == lines.length - 1 || font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 60);
            joined.append(lines[i]);
        }
        // Joining the lines restores the run, so no character is lost or doubled at a break.
        assertEquals(line, joined.toString());
    }

    @Test
    public void recordStoreFailuresSetTheErrorState() {
        RecordStoreHelper missing = new RecordStoreHelper();
        // With mode 4 a missing store is not created: open fails, sets the shared error state, and
        // leaves no store behind.
        missing.open("nosuchstore", 4);
        assertTrue(ErrorState.isError());
        assertFalse(RecordStoreHelper.exists("nosuchstore"));

        RecordStoreHelper created = new RecordStoreHelper();
        // With mode 3 the store is created, and the error state left by the failed open is
        // cleared.
        created.open("scratch", 3);
        assertFalse(ErrorState.isError());
        created.addRecord("x".getBytes());
        byte[] buffer = new byte[1];
        // Only record 1 exists, so reading record 2 fails and sets the error state again.
        created.readRecord(2, buffer);
        assertTrue(ErrorState.isError());
        created.close();
        // close keeps the store and delete removes it, so the scratch store does not carry over
        // into other tests.
        assertTrue(RecordStoreHelper.exists("scratch"));
        RecordStoreHelper.delete("scratch");
        assertFalse(RecordStoreHelper.exists("scratch"));
    }

    @Test
    public void yearRangeReadsTheStoreItIsGiven() throws Exception {
        // Dates are read from the store named in the constructor, and each year comes back in the
        // Buddhist era, 2001 becoming 2544.
        Phone.write("years", new String[] {"2001-01-16 3", "2003-12-30 2"});
        assertArrayEquals(new String[] {"2544", "2546"}, new YearRange("years").loadYearRange());
    }

    @Test
    public void protocolTagsFindStatusAndFields() {
        // An ERR reply sets the error message to the whole reply, and the later SCS reply clears
        // the error, so the order of these asserts matters.
        assertEquals(MessageTags.ERR_CODE, MessageTags.parseStatusCode("<ERR><MSG>no</MSG>"));
        assertEquals("<ERR><MSG>no</MSG>", ErrorState.getErrorMessage());
        assertEquals(MessageTags.SCS_CODE, MessageTags.parseStatusCode("<SCS><MSG>ok</MSG>"));
        assertFalse(ErrorState.isError());
        assertEquals("ok", MessageTags.extractBetween("<MSG>ok</MSG>", "<MSG>", "</MSG>"));
        // Empty content and a closing tag placed before the opening tag both give null.
        // lengthBetween gives -1 when the tags are absent and the content length otherwise.
        assertNull(MessageTags.extractBetween("<MSG></MSG>", "<MSG>", "</MSG>"));
        assertNull(MessageTags.extractBetween("</MSG>ok<MSG>", "<MSG>", "</MSG>"));
        assertEquals(-1, MessageTags.lengthBetween("<TXT>x</TXT>", "<IMG>", "</IMG>"));
        assertEquals(3, MessageTags.lengthBetween("<IMG>abc</IMG>", "<IMG>", "</IMG>"));
    }

    @Test
    public void loaderLoadsAgainAfterATextReply() throws Exception {
        Phone.startStub();
        ContentLoader loader = new ContentLoader();
        // Loading twice with one loader checks that a text reply leaves it ready for the next
        // load. The error message serves as the failure text.
        for (int i = 0; i < 2; i++) {
            loader.loadUrl("http://wap.lottery-results.example/cgi/shortresult.php?app=shortresult&key=K&mid=M");
            assertFalse(ErrorState.getErrorMessage(), ErrorState.isError());
            assertTrue(loader.getText().startsWith("<SCS><MSG>"));
        }
    }

    @Test
    public void panelFindsEveryFocusableByIdAndName() {
        Panel panel = new Panel();
        // A default-built button comes first, so findItem must look beyond the first item to reach
        // id 7.
        panel.addItem(new Button());
        Button search = new Button(7, new Layout(), "Search", "x");
        panel.addItem(search);
        assertSame(search, panel.findItem(7));
        panel.focusByName("Search");
        assertEquals(7, panel.getFocusedId());
    }

    @Test
    public void widgetsPaintWithoutRangeAndEraseTheirArrows() {
        Image image = Image.createImage(240, 80);
        // A progress bar never given a range must still paint without an exception.
        new ProgressBar(1, new Layout(), "Waiting", "x").paint(image.getGraphics());

        image = Image.createImage(240, 80);
        OptionSelector selector = new OptionSelector(1, new Layout(), "Type", new String[] {"a", "b"});
        // The selector starts at x 80, so the 80-by-80 block read below lies wholly to the left of
        // its bounds.
        selector.setBounds(80, 5, 80, 70);
        selector.setActiveColors(0xFFFFFF, 0x0000FF);
        selector.setInactiveColors(0, 0xFFFFFF);
        selector.activate();
        selector.paint(image.getGraphics());
        // The repaint after deactivate and invalidate must leave that block white again, and a new
        // mutable image starts white. Whatever the active state drew there must therefore be
        // painted over.
        selector.deactivate();
        selector.invalidate();
        selector.paint(image.getGraphics());
        int[] left = new int[80 * 80];
        image.getRGB(left, 0, 80, 0, 0, 80, 80);
        for (int i = 0; i < left.length; i++) {
            assertEquals("pixel " + (i % 80) + "," + (i / 80), 0xFFFFFF, left[i] & 0xFFFFFF);
        }
    }

    @Test
    public void screenWithoutPlatformPropertyStarts() {
        // clearProperty returns the old value, which is restored in finally so that later tests
        // still see it. Building the canvas without the property must not throw.
        String platform = System.clearProperty("microedition.platform");
        try {
            new ScreenCanvas();
        } finally {
            if (platform != null) {
                System.setProperty("microedition.platform", platform);
            }
        }
    }
}
