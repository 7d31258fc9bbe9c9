/*
 * Shows an introductory screen before a server update: a title item and a scrollable body built
 * from the explanation plus a confirm prompt, arranged in a Panel with back and OK commands. OK or
 * FIRE creates a new UpdateScreen, points its back link here, makes it current and calls start on
 * it. Back returns to the inherited previous screen. The UpdateScreen reference is kept only until
 * this canvas is shown again, when showNotify drops it and relayouts the panel.
 */
package braretia;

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
import braretia.util.ScreenCanvas;

// ---------------------------------------------------------------
// เมนู: เชื่อมต่ออัปเดดข้อมูลจากส่วนกลาง (Update from Server)
// ---------------------------------------------------------------
public class MyUpdateByServer extends BaseCanvas implements CommandListener {

    private Panel panel;
    private Layout group;
    private ScrollList textBox;
    private Indicator titleLabel;
    private UpdateScreen serverScreen;

    public MyUpdateByServer() {
        String infoText = "โปรแกรมจะทำการเชื่อมต่อ ไปยังแม่ข่ายเพื่อ ตรวจสอบข้อมูลภายในเครื่อง กับข้อมูลที่อยู่ในแม่ข่าย" +
                          "หากมีข้อมูลใหม่ในเครื่องแม่ข่าย โปรแกรมจะทำการ ปรับปรุงข้อมูลภายในเครื่องให้เท่ากับเครื่องแม่ข่าย\n";

        // The divider and the prompt about the OK and back commands are appended after the
        // explanation, which already ends in a newline.
        String fullText = infoText + "-----------\n" + "ต้องการดำเนินการต่อ เลือก [ตกลง] หากไม่ต้อการเลือก [กลับ]";

        panel = new Panel();
        group = new Layout();

        // Header
        titleLabel = new Indicator(10, group, "Update", "ติดต่อแม่ข่าย");

        // Body Text
        textBox = new ScrollList(40, group, "TextBox", fullText);

        // Layout Logic
        titleLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        textBox.setState(-1);
        // The text box is placed under the title by the title's total height and given the rest of
        // the screen: with a 320-pixel-high screen and a 40-pixel title, y is 40 and height is
        // 280, while width is the screen width minus one.
        textBox.setBounds(0, titleLabel.getTotalHeight(), ScreenCanvas.getScreenWidth() - 1,
                ScreenCanvas.getScreenHeight() - titleLabel.getTotalHeight());
        textBox.layoutItems();

        panel.addItem(titleLabel);
        panel.addItem(textBox);

        this.setCommandListener(this);
        this.addCommand(new Command("กลับ", Command.EXIT, 1));
        this.addCommand(new Command("ตกลง", Command.OK, 1));
    }

    public void commandAction(Command c, Displayable d) {
        // Only the OK and EXIT types are handled; any other command type falls through the switch
        // with no effect.
        switch (c.getCommandType()) {
            case Command.OK:
                // ไปหน้าอัปเดต (Update Mode)
                serverScreen = new UpdateScreen();
                // The back link is set before the screen is shown and the update starts, so it can
                // return here.
                serverScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(serverScreen);
                serverScreen.start();
                break;
            case Command.EXIT:
                AppContext.getDisplay().setCurrent(previous);
                break;
        }
    }

    /**
     * UP scrolls up one step, DOWN scrolls down one step, and FIRE repeats the OK path.
     */
    protected void keyPressed(int keyCode) {
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
            case Canvas.UP:   textBox.scroll(ScrollList.SCROLL_UP); break;
            case Canvas.DOWN:   textBox.scroll(ScrollList.SCROLL_DOWN);  break;
            case Canvas.FIRE:
                serverScreen = new UpdateScreen();
                serverScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(serverScreen);
                serverScreen.start();
                break;
        }
        // Invalidate and repaint follow every key, including unmapped ones and the FIRE case that
        // has already left this screen.
        panel.invalidate();
        repaint();
    }

    protected void paint(Graphics g) { panel.paint(g); }

    protected void showNotify() {
        serverScreen = null;
        panel.relayoutAll();
        repaint();
    }
    protected void hideNotify() {}
}
