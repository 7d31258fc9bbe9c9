/*
 * Shows a statistics form: a type chooser, a digit entry field, a position chooser, a period
 * chooser and a Search button, which together open a LotteryStatsScreen. Key handling sends left,
 * right and digit keys to the number field while it has focus, and to navigation otherwise. When
 * the type option changes, the number field is reset and the position chooser gets a different
 * label set. While the screen is visible, an InputWatcher thread redraws the form every 500 ms if
 * the number field has focus. showNotify creates and starts the watcher, and hideNotify stops it.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Button;
import braretia.ui.Indicator;
import braretia.ui.InputField;
import braretia.ui.Layout;
import braretia.ui.OptionSelector;
import braretia.ui.Panel;
import braretia.ui.Widget;
import braretia.util.AppContext;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class MyStatByPosition extends BaseCanvas implements CommandListener {

    private Command backCommand;
    private Command selectCommand;
    /**
     * True while selectCommand is on the canvas, so the command is added or removed only when
     * focus crosses onto or off Search.
     */
    private boolean searchAdded = false;

    private Panel panel;
    private Layout layout;
    private Indicator positionHeader;
    private OptionSelector typeChooser;
    private InputField numberInput;
    private OptionSelector positionChooser;
    private OptionSelector periodChooser;
    private Button searchButton;

    private int rowHeight = FontHolder.getBodyFont().getHeight();

    /**
     * Exists only between showNotify and hideNotify. Each showing gets a new watcher.
     */
    private InputWatcher inputWatcher;
    private LotteryStatsScreen resultScreen;
    /**
     * Filled with panel.findItem(20) when left or right changes an option, and read as an
     * OptionSelector for its current index.
     */
    private Widget selectedField;
    private Displayable previousScreen;

    public MyStatByPosition() {
        setCommandListener(this);
        backCommand = new Command("\u0e01\u0e25\u0e31\u0e1a", Command.EXIT, 1);
        selectCommand = new Command("\u0e40\u0e25\u0e37\u0e2d\u0e01", Command.OK, 1);
        addCommand(backCommand);

        panel = new Panel();
        layout = new Layout();
        positionHeader = new Indicator(10, layout,
                "StatByNumber", "\u0e15\u0e32\u0e21\u0e2b\u0e25\u0e31\u0e01\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02");

        String[] digitLabels   = MenuRegistry.digitLabels;
        String[] posLabels     = MenuRegistry.shortPositionLabels;
        String[] rangeLabels   = MenuRegistry.rangeLabels;

        // keyPressed checks these numeric ids through getFocusedId: 12 means the number field and
        // 20 means the type chooser.
        typeChooser     = new OptionSelector(20, layout, "Type",     digitLabels);
        positionChooser = new OptionSelector(21, layout, "Position",  posLabels);
        periodChooser   = new OptionSelector(22, layout, "Period",    rangeLabels);
        numberInput     = new InputField(12,     layout, "InputNumber", "");
        searchButton    = new Button(0,     layout, "Search",      "\u0e04\u0e49\u0e19\u0e2b\u0e32");

        positionHeader.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);

        int labelWidth = Layout.maxLineWidthOf(digitLabels)
                + Layout.OFFSET_X + Layout.OFFSET_X;
        int sY = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        // Five row tops this time, one for each item below the header, in the order type, number,
        // position, period, button.
        int[] sYs = Layout.distributeItems(5, sY, positionHeader.getTotalHeight(), ScreenCanvas.getMaxY() - 1);
        int sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        typeChooser.setBounds(sX, sYs[0], labelWidth, sY);

        // The number field uses ITEM_GAP above its text line instead of OFFSET_Y, so its height
        // differs from the chooser rows.
        sY = Layout.ITEM_GAP + rowHeight + Layout.OFFSET_Y;
        // The field is two digits wide and centred with plain arithmetic. For example, on a
        // 240-pixel screen with a 16-pixel width, the left edge is (240 - 16) / 2 = 112.
        labelWidth = Layout.measureText("00");
        sX = (ScreenCanvas.getScreenWidth() - labelWidth) / 2;
        int origY = sYs[1];
        numberInput.setBounds(sX, origY, labelWidth, sY);
        // Sets the field's maximum length to 1 digit, the same value the type-change branch in
        // keyPressed sets.
        numberInput.setMaxLength(1);

        labelWidth = Layout.maxLineWidthOf(posLabels)
                + Layout.OFFSET_X + Layout.OFFSET_X;
        // Row height goes back to the normal OFFSET_Y padding after the different height used for
        // the number field.
        sY = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        positionChooser.setBounds(sX, sYs[2], labelWidth, sY);

        labelWidth = Layout.maxLineWidthOf(rangeLabels)
                + Layout.OFFSET_X + Layout.OFFSET_X;
        sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        periodChooser.setBounds(sX, sYs[3], labelWidth, sY);

        labelWidth = ScreenCanvas.getScreenWidth() / 3;
        sY = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        sX = Layout.centerOffset(labelWidth, 0, ScreenCanvas.getMaxX());
        searchButton.setBounds(sX, sYs[4], labelWidth, sY);
        searchButton.setStyle(Button.STYLE_ROUND);

        panel.addItem(positionHeader);
        panel.addItem(typeChooser);
        // The number field is added between the type and position choosers, which matches its row
        // position.
        panel.addItem(numberInput);
        panel.addItem(positionChooser);
        panel.addItem(periodChooser);
        panel.addItem(searchButton);
        panel.setChildActiveColors(0xFFFFFF, 0xFF);
        panel.setChildInactiveColors(0, 0xFFFFFF);
        searchButton.setActiveColors(0xFFFFFF, 0xFF0000);
        searchButton.setInactiveColors(0, 0xC0C0C0);
        typeChooser.activate();
    }

    public void commandAction(Command command, Displayable displayable) {
        switch (command.getCommandType()) {
        case Command.EXIT:
            AppContext.getDisplay().setCurrent(super.previous);
            break;
        // The criteria are passed as type index, the raw text of the number field, position index
        // and period index.
        case Command.OK:
            if (panel.getFocusedName().equals("Search")) {
                resultScreen = new LotteryStatsScreen();
                resultScreen.setCriteria(typeChooser.getSelectedIndex(),
                        numberInput.getInputText(),
                        positionChooser.getSelectedIndex(),
                        periodChooser.getSelectedIndex());
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.startStatistics();
            }
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        int action = GameCanvas.getInstance().translateKey(keyCode);
        switch (action) {
        case Canvas.UP:
            panel.navigate(Layout.NAV_PREV);
            break;
        case Canvas.DOWN:
            panel.navigate(Layout.NAV_NEXT);
            break;
        case Canvas.LEFT:
            // With the number field focused, left is handed to the field instead of moving through
            // options. The panel and the field are invalidated first so the change gets drawn.
            if (panel.getFocusedId() == 12) {
                panel.invalidate();
                numberInput.invalidate();
                numberInput.processKey(Canvas.LEFT);
            } else {
                panel.navigate(Layout.NAV_PREV_OPTION);
                // navigate has already moved the option, so selectedIdx is the new type index. The
                // inline assignment fetches the type chooser only when it still has focus.
                if (panel.getFocusedId() == 20 && (selectedField = panel.findItem(20)) != null) {
                    int fieldHeight = Layout.ITEM_GAP + rowHeight + Layout.OFFSET_Y;
                    int selectedIdx = ((OptionSelector) selectedField).getSelectedIndex();
                    int maxLen = 1;
                    numberInput.setMaxLength(maxLen);
                    // Width is maxLen + 1 digit widths; with maxLen 1 that is two "0" widths, the
                    // same as the initial "00" measure.
                    int fieldWidth = (maxLen + 1) * Layout.measureText("0");
                    int fieldX = (ScreenCanvas.getScreenWidth() - fieldWidth) / 2;
                    // Keeps the field's current top, so only its width and x position change.
                    int fieldY = numberInput.getTop();
                    numberInput.setBounds(fieldX, fieldY, fieldWidth, fieldHeight);
                    // Any typed digit is cleared, because it may not suit the new type.
                    numberInput.clear();
                    numberInput.resetBackground();
                    // Type index 0 uses the full position labels; every other type uses the short
                    // ones.
                    if (selectedIdx == 0) {
                        positionChooser.setOptions(MenuRegistry.positionLabels);
                    } else {
                        positionChooser.setOptions(MenuRegistry.shortPositionLabels);
                    }
                    positionChooser.invalidate();
                }
            }
            break;
        case Canvas.RIGHT:
            // Right mirrors left: it is handed to the number field when that field has focus, and
            // otherwise it changes the option and may reset the field.
            if (panel.getFocusedId() == 12) {
                panel.invalidate();
                numberInput.invalidate();
                numberInput.processKey(Canvas.RIGHT);
            } else {
                panel.navigate(Layout.NAV_NEXT_OPTION);
                if (panel.getFocusedId() == 20 && (selectedField = panel.findItem(20)) != null) {
                    int fieldHeight = Layout.ITEM_GAP + rowHeight + Layout.OFFSET_Y;
                    int selectedIdx = ((OptionSelector) selectedField).getSelectedIndex();
                    int maxLen = 1;
                    numberInput.setMaxLength(maxLen);
                    int fieldWidth = (maxLen + 1) * Layout.measureText("0");
                    int fieldX = (ScreenCanvas.getScreenWidth() - fieldWidth) / 2;
                    int fieldY = numberInput.getTop();
                    numberInput.setBounds(fieldX, fieldY, fieldWidth, fieldHeight);
                    numberInput.clear();
                    numberInput.resetBackground();
                    if (selectedIdx == 0) {
                        positionChooser.setOptions(MenuRegistry.positionLabels);
                    } else {
                        positionChooser.setOptions(MenuRegistry.shortPositionLabels);
                    }
                    positionChooser.invalidate();
                }
            }
            break;
        case Canvas.FIRE:
            // Same launch as the OK command: a new stats screen with the four criteria, linked
            // back to this screen, then started.
            if (panel.getFocusedName().equals("Search")) {
                resultScreen = new LotteryStatsScreen();
                resultScreen.setCriteria(typeChooser.getSelectedIndex(),
                        numberInput.getInputText(),
                        positionChooser.getSelectedIndex(),
                        periodChooser.getSelectedIndex());
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.startStatistics();
            }
            break;
        // With the number field focused, -8 is handed to it as LEFT, the same as the left key.
        case -8:
            if (panel.getFocusedId() == 12) {
                panel.invalidate();
                numberInput.invalidate();
                numberInput.processKey(Canvas.LEFT);
            }
            break;
        // Digit keys count only while the field named InputNumber has focus; on any other item
        // they are ignored.
        case Canvas.KEY_NUM0:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
        case Canvas.KEY_NUM3:
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM5:
        case Canvas.KEY_NUM6:
        case Canvas.KEY_NUM7:
        case Canvas.KEY_NUM8:
        case Canvas.KEY_NUM9:
            if (panel.getFocusedName().equals("InputNumber")) {
                panel.invalidate();
                numberInput.invalidate();
                numberInput.appendChar(action);
                repaint();
            }
            break;
        }
        // Runs after every key, so the select command always matches the current focus.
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
        resultScreen = null;
        // A Java Thread can be started only once, so every showing builds a new watcher that
        // redraws every 500 ms.
        inputWatcher = new InputWatcher(500);
        inputWatcher.start();
        panel.relayoutAll();
        repaint();
    }

    protected void hideNotify() {
        // Only sets the stop flag. The thread returns the next time it checks the flag, which can
        // be up to one interval later.
        inputWatcher.stop();
        inputWatcher = null;
    }

    /**
     * Polling loop that keeps redrawing the form while the number field has focus. It shares the
     * outer panel and numberInput.
     */
    class InputWatcher implements Runnable {

        public Thread thread;
        /**
         * Read at the top of each pass in run. Set by stop, or by run itself when an exception
         * occurs.
         */
        public boolean stopped;
        private int intervalMs;

        /**
         * The thread is created here but starts only when start is called. The argument is the
         * sleep time in milliseconds.
         */
        public InputWatcher(int i) {
            thread = new Thread(this);
            stopped = false;
            intervalMs = i;
        }

        public void start() {
            stopped = false;
            // Calling start a second time on the same watcher would throw
            // IllegalThreadStateException, because the Thread is already started.
            thread.start();
        }

        public void stop() {
            stopped = true;
        }

        /**
         * Each pass checks stopped, redraws if InputNumber has focus, then sleeps. Any exception,
         * such as an interrupt, sets stopped, so the next pass returns.
         */
        public void run() {
            int i = 0;
            do {
                if (stopped) {
                    return;
                }
                try {
                    if (panel.getFocusedName().equals("InputNumber")) {
                        panel.invalidate();
                        numberInput.invalidate();
                        repaint();
                    }
                    Thread.sleep(intervalMs);
                } catch (Exception exception) {
                    stopped = true;
                }
            } while (true);
        }
    }
}
