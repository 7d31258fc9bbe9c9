package braretia.util;

import javax.microedition.lcdui.Font;

/**
 * The one Font that widgets measure and draw with.
 */
public class FontHolder {

	private static Font bodyFont;

	public FontHolder() {
		bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public static Font getBodyFont() {
		return bodyFont;
	}
}
