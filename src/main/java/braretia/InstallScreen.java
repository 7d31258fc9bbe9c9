/*
 * Shows a first-run screen: the whole of install.txt, read from this class's package resources,
 * goes into a scrollable text box under a title label, and one panel holds both and paints them.
 * Up and down keys scroll the text. The fire key or the OK command opens KeyEntryScreen with this
 * screen recorded as its previous one. The exit command ends the application.
 */
package braretia;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ScrollList;
import braretia.util.AppContext;
import braretia.util.GameCanvas;
import braretia.util.LineReader;
import braretia.util.ScreenCanvas;

public class InstallScreen extends Canvas implements CommandListener {

    private Panel screenGroup;
    private Layout displayContext;
    private ScrollList textBox;
    private Indicator titleLabel;

    public InstallScreen() {

        // The text is read in full once and the reader is closed before any UI is built.
        InputStream inputStream = getClass().getResourceAsStream("install.txt");
        LineReader lineReader = new LineReader(inputStream);

        String text;
        text = lineReader.readAll();
        lineReader.close();

        String title = "ติดตั้งครั้งแรก";

        // setup UI
        screenGroup = new Panel();
        displayContext = new Layout();
        titleLabel = new Indicator(0, displayContext, "FirstInstall", title);
        textBox = new ScrollList(1, displayContext, "TextBox", text);

        //layoutUI
        titleLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        textBox.setState(-1);
        // The text box starts just below the title and fills the rest, e.g. a 20-pixel title on a
        // 320-pixel screen leaves 300, so the title's bounds must be set first.
        textBox.setBounds(0, titleLabel.getTotalHeight(), ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - titleLabel.getTotalHeight());
        // Items are laid out only after the final bounds are known, so the text fits the box
        // width.
        textBox.layoutItems();

        // add item
        screenGroup.addItem(titleLabel);
        screenGroup.addItem(textBox);

        setCommandListener(this);
        addCommand(new Command("ออก", Command.EXIT, 1));
        addCommand(new Command("ตกลง", Command.OK, 1));
    }// ctor

    public void commandAction(Command cmd, Displayable screen) {
        switch (cmd.getCommandType()) {
            case Command.OK:
                BaseCanvas nextScreen = new KeyEntryScreen();
                nextScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(nextScreen);
                break;

            case Command.EXIT:
                BrareTia.exit();
                break;
        }//case
    }

    protected void keyPressed(int keyCode) {
        // Raw key codes are translated to Canvas game actions before matching.
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
            case Canvas.UP:
                textBox.scroll(ScrollList.SCROLL_UP);
                break;

            case Canvas.DOWN:
                textBox.scroll(ScrollList.SCROLL_DOWN);
                break;

            case Canvas.FIRE:
                BaseCanvas nextScreen = new KeyEntryScreen();
                nextScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(nextScreen);
                break;
        }
        // This runs after every key, matched or not, so the panel is redrawn after any press.
        screenGroup.invalidate();
        repaint();
    }

    protected void paint(Graphics g) {
        screenGroup.paint(g);
    }//paint

    protected void showNotify() {
        // Layout is redone each time the screen becomes visible, such as on returning from the
        // next screen.
        screenGroup.relayoutAll();
        repaint();
    }//showNotify

    protected void hideNotify() {
    }//hideNotify
}
