/*
 * Loads the updatehelp.txt resource, resolved relative to this class's package, into a
 * MessageCanvas, falling back to a fixed message when reading yields null. Painting switches the
 * display to that canvas, and showNotify hands it this canvas's previous screen, so going back
 * from help skips this one.
 */
package braretia;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;
import braretia.util.LineReader;

public class MyUpdateHelp extends BaseCanvas {

    private MessageCanvas helpScreen;

    public MyUpdateHelp() {
        InputStream is = getClass().getResourceAsStream("updatehelp.txt");
        LineReader reader = new LineReader(is);
        String content = reader.readAll();
        reader.close();

        if (content == null) content = "ไม่มีข้อความ";

        helpScreen = new MessageCanvas("คำแนะนำ", content);
    }

    protected void paint(Graphics g) {
        AppContext.getDisplay().setCurrent(helpScreen);
    }

    protected void showNotify() {
        helpScreen.setPrevious(previous);
    }

    protected void hideNotify() {
        // Do nothing
    }
}
