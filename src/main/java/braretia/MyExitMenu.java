package braretia;

import javax.microedition.lcdui.Graphics;

/**
 * Exit canvas.
 * Exits the application as soon as it is created.
 */
public class MyExitMenu extends BaseCanvas {

    /**
     * Creating an instance ends the MIDlet through BrareTia.exit().
     */
    public MyExitMenu() {
        // Exit the application immediately
        BrareTia.exit();
    }

    protected void paint(Graphics g) {
        // No UI needed for exit
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }
}
