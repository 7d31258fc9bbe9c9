package braretia;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;

/**
 * Handles navigation to the previous screen.
 */
public class MyBackMenu extends BaseCanvas {

    /**
     * Painting never draws anything; it hands the display back to the previous screen instead.
     */
    protected void paint(Graphics g) {
        // Switch back to the previously displayed screen
        AppContext.getDisplay().setCurrent(previous);
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }
}
