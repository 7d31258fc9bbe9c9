package braretia.util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the MIDlet's Display, which every screen makes current through getDisplay().
 */
public class AppContext {

	private static Display display;

	public AppContext(MIDlet midlet, String appName) {
		display = Display.getDisplay(midlet);
	}

	public static Display getDisplay() {
		return display;
	}
}
