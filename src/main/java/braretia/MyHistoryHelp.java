/*
 * Displays the help text from the resource historyhelp.txt through a MessageCanvas built once in
 * the constructor; showNotify copies the previous screen into it before paint switches the
 * display, so leaving the message returns past this screen.
 */
package braretia;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;
import braretia.util.LineReader;

public class MyHistoryHelp extends BaseCanvas {

    private MessageCanvas historyScreen;

    public MyHistoryHelp() {
        InputStream is = getClass().getResourceAsStream("historyhelp.txt");
        LineReader reader = new LineReader(is);
        String text = reader.readAll();
        reader.close();

        if (text == null) {
            text = "ไม่มีข้อความ";
        }

        historyScreen = new MessageCanvas("คำแนะนำ", text);
    }

    protected void paint(Graphics g) {
        AppContext.getDisplay().setCurrent(historyScreen);
    }

    protected void showNotify() {
        historyScreen.setPrevious(previous);
    }

    protected void hideNotify() {
    }

}
