/*
 * Shows a search form with three option choosers and a Search button, and opens a
 * LotterySearchScreen filled with the chosen indices. The widgets live in one Panel. Up and down
 * move focus, and left and right change the focused chooser's option. The Fire key or the OK
 * command, while Search has focus, creates the result screen, shows it and starts its worker. The
 * select command appears in the menu only while Search has focus.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Button;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.OptionSelector;
import braretia.ui.Panel;
import braretia.util.AppContext;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class MyStatByOften extends BaseCanvas implements CommandListener {

    private Command backCommand;
    private Command selectCommand;
    /**
     * Tracks whether selectCommand is on the canvas right now, so addCommand and removeCommand run
     * only when focus moves onto or off Search.
     */
    private boolean searchAdded = false;

    private Panel panel;
    private Layout layout;
    private Indicator dateHeader;
    private OptionSelector typeChooser;
    private OptionSelector oftenChooser;
    private OptionSelector periodChooser;
    private Button searchButton;

    /**
     * Height of one line of body text. It is set as a field initializer, so it already holds a
     * value when the constructor body uses it for row heights.
     */
    private int rowHeight = FontHolder.getBodyFont().getHeight();

    /**
     * The most recently opened result screen. showNotify sets it back to null when this screen is
     * shown again.
     */
    private LotterySearchScreen resultScreen;

    public MyStatByOften() {
        setCommandListener(this);
        backCommand = new Command("\u0e01\u0e25\u0e31\u0e1a", Command.EXIT, 1);
        selectCommand = new Command("\u0e40\u0e25\u0e37\u0e2d\u0e01", Command.OK, 1);
        // Only the back command is added here; keyPressed adds or removes the select command as
        // focus moves.
        addCommand(backCommand);

        panel = new Panel();
        layout = new Layout();
        dateHeader = new Indicator(10, layout,
                "StatByDate", "\u0e15\u0e32\u0e21\u0e27\u0e31\u0e19\u0e40\u0e14\u0e37\u0e2d\u0e19");

        String[] digitLabels     = MenuRegistry.digitLabels;
        String[] frequencyLabels = MenuRegistry.frequencyLabels;
        String[] rangeLabels     = MenuRegistry.rangeLabels;

        typeChooser   = new OptionSelector(20, layout, "Type", digitLabels);
        oftenChooser  = new OptionSelector(21, layout, "Often", frequencyLabels);
        periodChooser = new OptionSelector(22, layout, "Period", rangeLabels);
        searchButton  = new Button(0, layout, "Search", "\u0e04\u0e49\u0e19\u0e2b\u0e32");

        // The header spans the whole screen. Its getTotalHeight later marks where the rows below
        // it may begin.
        dateHeader.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);

        // Each chooser is as wide as its longest label plus OFFSET_X on both sides. For example, a
        // 40-pixel label with an OFFSET_X of 2 gives 44.
        int labelWidth = Layout.maxLineWidthOf(digitLabels)
                + Layout.OFFSET_X + Layout.OFFSET_X;
        // Every row is one text line high with OFFSET_Y of padding above and below it.
        int sY = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        // Gives four row tops between the header's bottom and getMaxY() - 1. Entries 0 to 2 go to
        // the choosers and entry 3 goes to the button, in that order.
        int[] sYs = Layout.distributeItems(4, sY, dateHeader.getTotalHeight(), ScreenCanvas.getMaxY() - 1);
        int sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        typeChooser.setBounds(sX, sYs[0], labelWidth, sY);
        labelWidth = Layout.maxLineWidthOf(frequencyLabels)
                + Layout.OFFSET_X + Layout.OFFSET_X;
        sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        oftenChooser.setBounds(sX, sYs[1], labelWidth, sY);
        labelWidth = Layout.maxLineWidthOf(rangeLabels)
                + Layout.OFFSET_X + Layout.OFFSET_X;
        sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        periodChooser.setBounds(sX, sYs[2], labelWidth, sY);

        // The button takes a third of the screen width, so a 240-pixel screen gives 80, centred
        // like the choosers.
        labelWidth = ScreenCanvas.getScreenWidth() / 3;
        sY = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        searchButton.setBounds(sX, sYs[3], labelWidth, sY);
        searchButton.setStyle(Button.STYLE_ROUND);

        // Items are added in the same top-to-bottom order in which they were placed above.
        panel.addItem(dateHeader);
        panel.addItem(typeChooser);
        panel.addItem(oftenChooser);
        panel.addItem(periodChooser);
        panel.addItem(searchButton);
        panel.setChildActiveColors(0xFFFFFF, 0xFF);
        panel.setChildInactiveColors(0, 0xFFFFFF);
        // The button gets its own colour pairs after the panel-wide ones are set, so it looks
        // different from the choosers.
        searchButton.setActiveColors(0xFFFFFF, 0xFF0000);
        searchButton.setInactiveColors(0, 0xC0C0C0);
        // Focus starts on the first chooser and not on the header.
        typeChooser.activate();
    }

    public void commandAction(Command command, Displayable displayable) {
        // EXIT returns to the screen stored in the inherited previous field. OK does something
        // only while Search has focus.
        switch (command.getCommandType()) {
        case Command.EXIT:
            AppContext.getDisplay().setCurrent(super.previous);
            break;
        case Command.OK:
            if (panel.getFocusedName().equals("Search")) {
                // Each search gets a new result screen. setPrevious lets it return here, and the
                // screen is shown before its worker starts.
                resultScreen = new LotterySearchScreen();
                resultScreen.setOptions(typeChooser.getSelectedIndex(),
                        oftenChooser.getSelectedIndex(),
                        periodChooser.getSelectedIndex());
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.startWorker();
            }
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        // Key codes are turned into game actions, so arrow keys and their keypad equivalents act
        // the same way.
        int action = GameCanvas.getInstance().translateKey(keyCode);
        switch (action) {
        case Canvas.UP:
            panel.navigate(Layout.NAV_PREV);
            break;
        case Canvas.DOWN:
            panel.navigate(Layout.NAV_NEXT);
            break;
        case Canvas.LEFT:
            panel.navigate(Layout.NAV_PREV_OPTION);
            break;
        case Canvas.RIGHT:
            panel.navigate(Layout.NAV_NEXT_OPTION);
            break;
        // Fire on Search does the same thing as the OK command: a new result screen with the three
        // selected indices, linked back to this screen.
        case Canvas.FIRE:
            if (panel.getFocusedName().equals("Search")) {
                resultScreen = new LotterySearchScreen();
                resultScreen.setOptions(typeChooser.getSelectedIndex(),
                        oftenChooser.getSelectedIndex(),
                        periodChooser.getSelectedIndex());
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.startWorker();
            }
            break;
        }
        // Runs after every key, so the select command always matches the focus that the key just
        // produced.
        if (panel.getFocusedName().equals("Search")) {
            if (!searchAdded) {
                addCommand(selectCommand);
                searchAdded = true;
            }
        } else if (searchAdded) {
            removeCommand(selectCommand);
            searchAdded = false;
        }
        repaint();
    }

    protected void paint(Graphics graphics) {
        panel.paint(graphics);
    }

    protected void showNotify() {
        // Drops the reference to the old result screen and lays out all widgets again before
        // redrawing.
        resultScreen = null;
        panel.relayoutAll();
        repaint();
    }

    protected void hideNotify() {
    }

    /**
     * Always returns false; leaving this screen goes through the EXIT command handled above.
     */
    public boolean allowsBack() {
        return false;
    }
}
