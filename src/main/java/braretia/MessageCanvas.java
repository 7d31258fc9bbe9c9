/*
 * Shows a titled message in a scrollable text box with one exit command. By default the command
 * returns to the screen stored by setPrevious; after enableRetry it is relabelled and quits the
 * application instead. Up and down keys scroll the text and trigger a relayout and repaint.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Indicator;
import braretia.ui.Label;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ScrollList;
import braretia.util.AppContext;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class MessageCanvas extends BaseCanvas implements CommandListener {
    private Command backCommand;
    private Command retryCommand;
    private ScrollList textBox;
    private Label scrollItem;
    private Panel container;
    private Layout layout;
    private Indicator resultLabel;
    private boolean retryMode = false;

    public MessageCanvas(String title, String message) {
        // Initialize commands
        this.setCommandListener(this);
        this.backCommand = new Command("กลับ", Command.EXIT, 1);
        this.addCommand(this.backCommand);

        // Initialize panel
        this.container = new Panel();
        this.layout = new Layout();
        this.resultLabel = new Indicator(0, this.layout, "Result", title);
        this.textBox = new ScrollList(1, this.layout, "Textbox", message);

        // Layout components
        this.resultLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        this.textBox.setState(-1);
        // The text box starts just below the title indicator's full height and fills the rest of
        // the screen, so the two never overlap.
        this.textBox.setBounds(0, this.resultLabel.getTotalHeight(), ScreenCanvas.getScreenWidth() - 1,
                ScreenCanvas.getScreenHeight() - this.resultLabel.getTotalHeight());
        this.textBox.layoutItems();

        this.container.addItem(this.resultLabel);
        this.container.addItem(this.textBox);
    }

    /**
     * The back command is of type EXIT, so it is handled by that case. OK always returns.
     */
    public void commandAction(Command cmd, Displayable cmdable) {
        switch (cmd.getCommandType()) {
            case Command.OK:
                AppContext.getDisplay().setCurrent(this.previous);
                break;
            case Command.EXIT:
                // Only enableRetry sets this flag, turning the command into an application exit
                // instead of a return.
                if (this.retryMode) {
                    BrareTia.exit();
                } else {
                    AppContext.getDisplay().setCurrent(this.previous);
                }
        }
    }

    /**
     * UP scrolls up one step and DOWN scrolls down. Every key press re-lays out and repaints,
     * mapped or not.
     */
    protected void keyPressed(int keyCode) {
        int action = GameCanvas.getInstance().translateKey(keyCode);
        switch (action) {
            case Canvas.UP:
                this.textBox.scroll(ScrollList.SCROLL_UP);
                break;
            case Canvas.DOWN:
                this.textBox.scroll(ScrollList.SCROLL_DOWN);
        }
        this.container.relayout();
        this.repaint();
    }

    protected void paint(Graphics g) {
        this.container.paint(g);
    }

    protected void showNotify() {
        this.container.relayoutAll();
        this.repaint();
    }

    protected void hideNotify() {

    }

    public void enableRetry() {
        this.retryMode = true;
        // The old command is removed before the new one is added, so the screen never holds two
        // exit commands and the new label replaces the old one.
        this.removeCommand(this.backCommand);
        this.backCommand = new Command("ออก", Command.EXIT, 1);
        this.addCommand(this.backCommand);
    }

    /**
     * Replaces the shown text; scrolling state is handled by the text box itself.
     */
    public void setText(String message) {
        this.textBox.setText(message);
    }
}
