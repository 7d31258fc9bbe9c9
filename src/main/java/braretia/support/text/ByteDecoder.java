/*
 * Turns length bytes from offset into text, one char per sequence of one to three bytes; any other
 * lead byte, or a sequence cut off by end, becomes '?'.
 */
package braretia.support.text;

/**
 * Decodes UTF-8 by hand, for a runtime that lacks the "UTF-8" encoding name.
 */
public class ByteDecoder {

	public static String decode(byte[] data, int offset, int length) {
		StringBuffer text = new StringBuffer();
		int i = offset;
		int end = offset + length;
		while (i < end) {
			int b = data[i++] & 0xff;
			if (b < 0x80) {
				text.append((char) b);
			} else if ((b & 0xe0) == 0xc0 && i < end) {
				text.append((char) (((b & 0x1f) << 6) | (data[i++] & 0x3f)));
			} else if ((b & 0xf0) == 0xe0 && i + 1 < end) {
				// Example: E0 B8 81 gives (0 << 12) | (0x38 << 6) | 0x01 = 0x0E01.
				int c = ((b & 0x0f) << 12) | ((data[i] & 0x3f) << 6) | (data[i + 1] & 0x3f);
				i += 2;
				text.append((char) c);
			} else {
				text.append('?');
			}
		}
		return text.toString();
	}
}
