/*
 * Forwards to a MessageCanvas holding the text of phonenumber.txt, read once in the constructor;
 * showNotify passes on the previous screen before paint makes the message canvas current.
 */
package braretia;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;
import braretia.util.LineReader;

/**
 * Displays phone numbers from phonenumber.txt.
 */
public class MyPhoneNumber extends BaseCanvas {

    private MessageCanvas phoneScreen;

    public MyPhoneNumber() {
        InputStream is = getClass().getResourceAsStream("phonenumber.txt");
        LineReader reader = new LineReader(is);
        String text = reader.readAll();
        reader.close();

        // A null result from readAll falls back to a fixed placeholder, so MessageCanvas always
        // receives text.
        if (text == null) {
            text = "ไม่มีข้อความ";
        }

        phoneScreen = new MessageCanvas("รวมเบอร์โทร", text);
    }

    protected void paint(Graphics g) {
        AppContext.getDisplay().setCurrent(phoneScreen);
    }

    protected void showNotify() {
        phoneScreen.setPrevious(previous);
    }

    protected void hideNotify() {
    }
}
