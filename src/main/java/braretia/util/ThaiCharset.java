package braretia.util;

/**
 * Maps a TIS-620 byte to its character: 0xA1-0xFB become U+0E01-U+0E5B, other bytes stay.
 */
public class ThaiCharset {

	public ThaiCharset() {
	}

	public char mapChar(char c) {
		if (c >= 0xA1 && c <= 0xFB) {
			return (char) (c - 0xA1 + 0x0E01);
		}
		return c;
	}
}
