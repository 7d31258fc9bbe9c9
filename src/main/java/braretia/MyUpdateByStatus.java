/*
 * Shows an introductory screen for a local-only data status check: a title item and a scrollable
 * text body in a Panel, with back and OK commands. OK or FIRE builds a new LotteryCheckScreen,
 * links it back here, makes it current and calls resume on it. Back goes to the inherited previous
 * screen. showNotify clears the status screen reference and relayouts the panel whenever this
 * canvas is shown, including the first time.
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
// เมนู: ตรวจสอบสถานะข้อมูล (Check Status)
// ---------------------------------------------------------------
public class MyUpdateByStatus extends BaseCanvas implements CommandListener {

    private Panel panel;
    private Layout group;
    private ScrollList textBox;
    private Indicator titleLabel;
    private LotteryCheckScreen statusScreen;

    public MyUpdateByStatus() {
        String infoText = "โปรแกรมจะทำการตรวจสอบสถานะ ข้อมูลภายในเครื่องเท่านั้น ไม่ได้มีการ เชื่อมต่อแม่ข่าย หากมีข้อผิดพลาดเกิดขึ้น โปรแกรมจะทำการแสดงข้อผิดพลาด" +
                          "\n-----------\n" + "ต้องการดำเนินการต่อ เลือก [ตกลง] หากไม่ต้อการเลือก [กลับ]";

        panel = new Panel();
        group = new Layout();

        // Header
        titleLabel = new Indicator(10, group, "Status", "สถานะข้อมูล");

        // Body Text
        textBox = new ScrollList(40, group, "TextBox", infoText);

        // Layout Logic
        titleLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        // The text box's state is set to -1 before its bounds and layout are applied, the same
        // order used by the other update menus.
        textBox.setState(-1);
        textBox.setBounds(0, titleLabel.getTotalHeight(), ScreenCanvas.getScreenWidth() - 1,
                ScreenCanvas.getScreenHeight() - titleLabel.getTotalHeight());
        // Items inside the text box are laid out once here; later showings call relayoutAll on the
        // whole panel instead.
        textBox.layoutItems();

        panel.addItem(titleLabel);
        panel.addItem(textBox);

        this.setCommandListener(this);
        // Both commands share priority 1; commandAction tells them apart only by their type, EXIT
        // versus OK.
        this.addCommand(new Command("กลับ", Command.EXIT, 1));
        this.addCommand(new Command("ตกลง", Command.OK, 1));
    }

    public void commandAction(Command c, Displayable d) {
        switch (c.getCommandType()) {
            case Command.OK:
                // ไปหน้าตรวจสอบสถานะ
                statusScreen = new LotteryCheckScreen();
                // The back link is set before the status screen is shown and resumes, so it can
                // return here.
                statusScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(statusScreen);
                statusScreen.resume();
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
                // Each FIRE builds its own status screen, mirroring the OK branch of commandAction
                // step for step.
                statusScreen = new LotteryCheckScreen();
                statusScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(statusScreen);
                statusScreen.resume();
                break;
        }
        // The panel is still invalidated and repainted after FIRE has switched the display to the
        // status screen.
        panel.invalidate();
        repaint();
    }

    protected void paint(Graphics g) { panel.paint(g); }

    /**
     * The reference is cleared on each showing; only OK or FIRE sets it again.
     */
    protected void showNotify() {
        statusScreen = null;
        panel.relayoutAll();
        repaint();
    }
    protected void hideNotify() {}
}
