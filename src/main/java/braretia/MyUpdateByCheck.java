/*
 * Shows an introductory screen for the data check: a title item and a scrollable text body
 * arranged in a Panel, with back and OK commands. OK or the FIRE key builds a fresh CheckScreen,
 * links it back to this canvas, makes it current and starts its worker. Back returns to the
 * inherited previous screen. The field holding the check screen is cleared in showNotify whenever
 * this canvas comes back into view.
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
// เมนู: ตรวจสอบข้อมูล (Check Only)
// ---------------------------------------------------------------
public class MyUpdateByCheck extends BaseCanvas implements CommandListener {

    private Panel panel;
    private Layout group;
    private ScrollList textBox;
    private Indicator titleLabel;
    /**
     * Set on each OK or FIRE and cleared by showNotify, so every run uses a new CheckScreen.
     */
    private CheckScreen resultScreen;

    public MyUpdateByCheck() {
        String infoText = "โปรแกรมจะทำการทดสอบข้อมูลทั้งหมดเพื่อตรวจสอบความสมบูรณ์ของข้อมูล หากมีข้อผิดพลาดเกิดขึ้น โปรแกรมจะทำการแสดงข้อผิดพลาด" +
                          "\n-----------\n" + "ต้องการดำเนินการต่อ เลือก [ตกลง] หากไม่ต้อการเลือก [กลับ]";

        panel = new Panel();
        group = new Layout();

        // Header
        titleLabel = new Indicator(10, group, "Check", "ตรวจสอบข้อมูล");

        // Body Text
        textBox = new ScrollList(40, group, "TextBox", infoText);

        // Layout Logic
        titleLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        textBox.setState(-1);
        // The text box starts at the title's total height and takes the rest of the screen; on a
        // 240x320 screen with a 30-pixel title it gets y 30, width 239 and height 290. The title's
        // bounds are set first, before its height is read here.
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
        switch (c.getCommandType()) {
            case Command.OK:
                // ไปหน้าตรวจสอบ (Check Mode)
                resultScreen = new CheckScreen();
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                // The worker is started only after the screen has its back link and is already
                // current.
                resultScreen.startWorker();
                break;
            case Command.EXIT:
                AppContext.getDisplay().setCurrent(previous);
                break;
        }
    }

    /**
     * UP scrolls up one step, DOWN scrolls down one step, and FIRE runs the same steps as the OK
     * command.
     */
    protected void keyPressed(int keyCode) {
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
            case Canvas.UP:   textBox.scroll(ScrollList.SCROLL_UP); break;
            case Canvas.DOWN:   textBox.scroll(ScrollList.SCROLL_DOWN);  break;
            case Canvas.FIRE: // ทำเหมือนเลือกคำสั่ง [ตกลง]
                resultScreen = new CheckScreen();
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.startWorker();
                break;
        }
        // This runs for every key, mapped or not, and also after FIRE has already switched the
        // display away.
        panel.invalidate();
        repaint();
    }

    protected void paint(Graphics g) { panel.paint(g); }
    protected void showNotify() {
        resultScreen = null;
        panel.relayoutAll();
        repaint();
    }
    protected void hideNotify() {}
}
