/*
 * Common base for the canvases here: it paints nothing, ignores show and hide events, and stores
 * the screen to return to, set through setPrevious.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
    protected Displayable previous;
    protected int waitingTextColor;
    protected int waitingBackgroundColor;

    protected void paint(Graphics g) {

    }

    protected void showNotify() {

    }

    protected void hideNotify() {
    }

    public void setPrevious(Displayable dis) {
        this.previous = dis;
    }
}
