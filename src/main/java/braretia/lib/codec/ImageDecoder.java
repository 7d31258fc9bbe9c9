package braretia.lib.codec;

import java.io.ByteArrayOutputStream;

/**
 * Base64 decoding: the protocol's <IMG> image and each line of data.bin.
 */
public class ImageDecoder {

	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Characters outside the alphabet, such as line breaks and the '=' padding, are skipped.
	 */
	public static byte[] decode(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			int value = ALPHABET.indexOf(text.charAt(i));
			if (value < 0) {
				continue;
			}
			bits = (bits << 6) | value;
			count += 6;
			if (count >= 8) {
				count -= 8;
				out.write((bits >> count) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
