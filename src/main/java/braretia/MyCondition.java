/*
 * Shows the text of the bundled resource condition.txt: the constructor reads it once into a
 * MessageCanvas, showNotify hands this screen's previous screen to that canvas, and paint then
 * switches the display to it, so going back from the message skips this forwarding screen.
 */
package braretia;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;
import braretia.util.LineReader;

/**
 * Helper screen for lottery condition.
 * Loads condition info from condition.txt.
 */
public class MyCondition extends BaseCanvas {

    private MessageCanvas conditionScreen;

    public MyCondition() {
        InputStream is = getClass().getResourceAsStream("condition.txt");
        LineReader reader = new LineReader(is);
        String text = reader.readAll();
        reader.close();

        if (text == null) {
            text = "ไม่มีข้อความ";
        }

        conditionScreen = new MessageCanvas("เงื่อนไขการใช้", text);
    }

    protected void paint(Graphics g) {
        AppContext.getDisplay().setCurrent(conditionScreen);
    }

    protected void showNotify() {
        conditionScreen.setPrevious(previous);
    }

    protected void hideNotify() {
    }

}
