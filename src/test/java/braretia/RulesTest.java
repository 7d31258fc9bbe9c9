package braretia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import braretia.common.text.StringSplitter;
import braretia.lib.codec.ImageDecoder;
import braretia.protocol.MessageTags;
import braretia.support.text.ByteDecoder;
import braretia.text.wrap.TextWrapper;
import braretia.util.ErrorState;
import braretia.util.FontHolder;
import braretia.util.RecordStoreHelper;
import braretia.util.ThaiCharset;
import braretia.util.ThaiDate;

/** The rules the screens rest on: dates, decoding, wrapping, record access and protocol tags. */
public class RulesTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void thaiDateCountsWholeDaysOnTheStartUpScale() {
        ThaiDate date = new ThaiDate("2025", "03", "16");
        assertEquals(20163L * 86400, date.getThaiMillis());
        assertEquals("16 มีนาคม 2568", date.getDateString());
        assertEquals("ม.ค.", ThaiDate.getMonthNamesThShort()[0]);
        assertEquals("อาทิตย์", ThaiDate.getDayNamesTh()[1]);
        assertArrayEquals(new String[] {"2566", "2567", "2568"}, ThaiDate.getRange("2566", "2568"));
        long thaiNow = System.currentTimeMillis() / 1000 + 25200;
        long today = new ThaiDate().getThaiMillis();
        assertTrue(thaiNow >= today && thaiNow < today + 86400);
    }

    @Test
    public void decodersRestoreTextAndBytes() throws Exception {
        byte[] utf8 = "งวด 16 B".getBytes("UTF-8");
        assertEquals("งวด 16 B", ByteDecoder.decode(utf8, 0, utf8.length));
        assertEquals("16", ByteDecoder.decode(utf8, 10, 2));
        assertEquals("2025-03-16 1 M", new String(ImageDecoder.decode("MjAyNS0wMy0xNiAxIE0=")));
        assertEquals("ab", new String(ImageDecoder.decode("Y\nWI=")));
        ThaiCharset charset = new ThaiCharset();
        assertEquals('ก', charset.mapChar((char) 0xA1));
        assertEquals('๛', charset.mapChar((char) 0xFB));
        assertEquals('A', charset.mapChar('A'));
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringSplitter.split("a  b ", ' '));
    }

    @Test
    public void wrappingBreaksAtNewlinesAndWidth() {
        Font font = FontHolder.getBodyFont();
        String line = "กขคงจฉชซฌญฎฏฐฑฒณดตถทธนบปผฝพฟภมยรลวศษสหฬอฮ";
        String[] lines = TextWrapper.wrap("a\n\n" + line, font, 60, 60);
        assertEquals("a", lines[0]);
        assertEquals("", lines[1]);
        StringBuffer joined = new StringBuffer();
        for (int i = 2; i < lines.length; i++) {
            assertTrue(font.stringWidth(lines[i]) <= 60);
            assertTrue(i == lines.length - 1 || font.stringWidth(lines[i] + lines[i + 1].charAt(0)) > 60);
            joined.append(lines[i]);
        }
        assertEquals(line, joined.toString());
    }

    @Test
    public void recordStoreFailuresSetTheErrorState() {
        RecordStoreHelper missing = new RecordStoreHelper();
        missing.open("nosuchstore", 4);
        assertTrue(ErrorState.isError());
        assertFalse(RecordStoreHelper.exists("nosuchstore"));

        RecordStoreHelper created = new RecordStoreHelper();
        created.open("scratch", 3);
        assertFalse(ErrorState.isError());
        created.addRecord("x".getBytes());
        byte[] buffer = new byte[1];
        created.readRecord(2, buffer);
        assertTrue(ErrorState.isError());
        created.close();
        assertTrue(RecordStoreHelper.exists("scratch"));
        RecordStoreHelper.delete("scratch");
        assertFalse(RecordStoreHelper.exists("scratch"));
    }

    @Test
    public void protocolTagsFindStatusAndFields() {
        assertEquals(MessageTags.ERR_CODE, MessageTags.parseStatusCode("<ERR><MSG>no</MSG>"));
        assertEquals("<ERR><MSG>no</MSG>", ErrorState.getErrorMessage());
        assertEquals(MessageTags.SCS_CODE, MessageTags.parseStatusCode("<SCS><MSG>ok</MSG>"));
        assertFalse(ErrorState.isError());
        assertEquals("ok", MessageTags.extractBetween("<MSG>ok</MSG>", "<MSG>", "</MSG>"));
        assertNull(MessageTags.extractBetween("<MSG></MSG>", "<MSG>", "</MSG>"));
        assertEquals(-1, MessageTags.lengthBetween("<TXT>x</TXT>", "<IMG>", "</IMG>"));
        assertEquals(3, MessageTags.lengthBetween("<IMG>abc</IMG>", "<IMG>", "</IMG>"));
    }
}
