package braretia.text.wrap;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Breaks text into lines at '\n' and wherever the next character would pass the width; Thai is
 * written without spaces, so any character may end a line.
 */
public class TextWrapper {

	/**
	 * The first line may be firstWidth wide, every later line width.
	 */
	public static String[] wrap(String text, Font font, int firstWidth, int width) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int limit = firstWidth;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				limit = width;
			} else {
				if (line.length() > 0 && font.stringWidth(line.toString() + c) > limit) {
					lines.addElement(line.toString());
					line.setLength(0);
					limit = width;
				}
				line.append(c);
			}
		}
		lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
