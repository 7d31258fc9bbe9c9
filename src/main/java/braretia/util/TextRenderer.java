/*
 * Needs a FontHolder constructed first, since the font it reads is null until then; drawText sets
 * that font on the Graphics each call.
 */
package braretia.util;

import javax.microedition.lcdui.Graphics;

/**
 * Measures and draws text with FontHolder's font.
 */
public class TextRenderer {

	public TextRenderer() {
	}

	public static int getHeight() {
		return FontHolder.getBodyFont().getHeight();
	}

	public static int measureWidth(String text) {
		return FontHolder.getBodyFont().stringWidth(text);
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.setFont(FontHolder.getBodyFont());
		g.drawString(text, x, y, anchor);
	}
}
