/*
 * Builds a number search form with a header, a type selector, a digit input field and a search
 * button, and on search opens a NumberSearchScreen with the selected type index and the typed
 * text. Changing the type with LEFT or RIGHT looks up MenuRegistry.viewCounts to set how many
 * digits the field accepts, then resizes and clears the field. While the canvas is shown, a
 * RepaintTask thread started in showNotify and stopped in hideNotify redraws the input field every
 * 500 ms whenever it has focus. keyPressed adds the select softkey only while the search button
 * has focus.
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

/**
 * Search form by number with a type selector, a digit field whose allowed length follows the type,
 * and a search button that opens NumberSearchScreen.
 */
public class MySearchByNumber extends BaseCanvas implements CommandListener {

    /**
     * Mirrors whether selectCommand is on the canvas, so keyPressed adds or removes it once per
     * focus change.
     */
    private boolean searchActive = false;
    private Command backCommand, selectCommand;
    private Displayable displayable;
    /**
     * Holds the widget found by id 20 during LEFT and RIGHT handling, where it is cast to
     * OptionSelector.
     */
    private Widget selectedItem;

    private Panel form;
    private Layout layout;

    private Indicator headerItem;

    // รายการหัวข้อ
    private OptionSelector typeChoice;
    // รายการป้อนเลข
    private InputField numberInput;

    private Button searchButton;

    // ความสูงของ item
    private int itemHeight = FontHolder.getBodyFont().getHeight();
    /**
     * Created anew in every showNotify because a Java Thread can be started only once; hideNotify
     * stops it and drops the reference.
     */
    private RepaintTask refresher;
    private NumberSearchScreen resultScreen;

    public MySearchByNumber() {
        setCommandListener(this);

        backCommand = new Command("กลับ", Command.EXIT, 1);
        selectCommand = new Command("เลือก", Command.OK, 1);
        addCommand(backCommand);

        form = new Panel();
        layout = new Layout();

        headerItem = new Indicator(
                10,
                layout,
                "SearchByNumber",
                "ระบตัวเลข"
        );

        // The order of these labels must match MenuRegistry.viewCounts, because the selector's
        // index is used directly as an index into that array.
        String[] labels = MenuRegistry.viewNumberLabels;
        typeChoice = new OptionSelector(
                20,
                layout,
                "Type",
                labels
        );

        // The field has id 12 and the type selector id 20; keyPressed tests getFocusedId and
        // findItem against these literal numbers, so they must stay in step with these constructor
        // calls.
        numberInput = new InputField(
                12,
                layout,
                "InputNumber",
                ""
        );

        searchButton = new Button(
                0,
                layout,
                "Search",
                "ค้นหา"
        );

// Header fills the whole screen
        headerItem.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);

// Row height of the type selector
        int startY = Layout.OFFSET_Y + itemHeight;
        // endY serves as the selector row height: body font height with OFFSET_Y above and below,
        // so a 16-pixel font with an OFFSET_Y of 2 gives 20.
        int endY = startY + Layout.OFFSET_Y;

// Distribute vertical space for typeChoice, numberInput, and searchButton
        int number = 3;

        // Three slots in ys, in the order type selector, input field, search button.
        int[] ys = Layout.distributeItems(
                number,
                endY,
                headerItem.getTotalHeight(),
                ScreenCanvas.getMaxY() - 1
        );

        // Size typeChoice to its widest option and place it horizontally
        int typeChoiceWidth = Layout.maxLineWidthOf(labels) + Layout.OFFSET_X + Layout.OFFSET_X;
        int typeChoiceX = Layout.centerOffset(typeChoiceWidth, 0, ScreenCanvas.getMaxX());
        typeChoice.setBounds(typeChoiceX, ys[0], typeChoiceWidth, endY);

// Input field row height
        startY = Layout.ITEM_GAP + itemHeight;
        // The input row uses ITEM_GAP for its upper padding rather than OFFSET_Y, so its height
        // matches the selector row only if the two constants are equal.
        endY = startY + Layout.OFFSET_Y;

        // Align numberInput box centered
        int vitrMaxLength = 2;
        // The field starts three characters wide while accepting two digits, the same
        // one-extra-digit width that keyPressed uses when the type changes.
        int vitrWidth = Layout.measureText("000");
        // Centred by plain arithmetic instead of centerOffset; a 240-pixel screen with a 30-pixel
        // field gives x = 105.
        int vitrX = (ScreenCanvas.getScreenWidth() - vitrWidth) / 2;
        int vitrY = ys[1];
        numberInput.setBounds(vitrX, vitrY, vitrWidth, endY);
        numberInput.setMaxLength(vitrMaxLength);

        // Search button is a third of the screen wide
        int btnWidth = ScreenCanvas.getScreenWidth() / 3;
        // Equals the type selector's row height, since both are font height plus OFFSET_Y twice.
        int btnHeight = itemHeight + Layout.OFFSET_Y + Layout.OFFSET_Y;
        int btnX = Layout.centerOffset(btnWidth, 0, ScreenCanvas.getMaxX());
        searchButton.setBounds(btnX, ys[2], btnWidth, btnHeight);
        searchButton.setStyle(Button.STYLE_ROUND);

        // Add to form
        form.addItem(headerItem);
        form.addItem(typeChoice);
        form.addItem(numberInput);
        form.addItem(searchButton);
        form.setChildActiveColors(0xFFFFFF, 0x0000FF);
        form.setChildInactiveColors(0x000000, 0xFFFFFF);

        searchButton.setActiveColors(0xFFFFFF, 0xFF0000);
        searchButton.setInactiveColors(0x000000, 0xC0C0C0);
        typeChoice.activate();
    }

    // Handle Softkey commands
    public void commandAction(Command cmd, Displayable displayable) {
        // OK repeats the FIRE branch of keyPressed: only with the search button focused does it
        // create a NumberSearchScreen, link it back here and start the search once it is current.
        switch (cmd.getCommandType()) {
            case Command.EXIT:
                AppContext.getDisplay().setCurrent(previous);
                break;
            case Command.OK:
                if (form.getFocusedName().equals("Search")) {
                    resultScreen = new NumberSearchScreen();
                    // The text is passed as typed; setMaxLength bounds its length, but it may be
                    // shorter than the limit or empty, since the field starts as "" and is cleared
                    // on each type change.
                    resultScreen.setCriteria(
                            typeChoice.getSelectedIndex(),
                            numberInput.getInputText()
                    );
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startSearch();
                }
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        // Digits are appended only when the translated value lies between KEY_NUM0 and KEY_NUM9,
        // so digit entry depends on translateKey returning those codes for the number keys.
        int action = GameCanvas.getInstance().translateKey(keyCode);
        switch (action) {
            case Canvas.UP:
                form.navigate(Layout.NAV_PREV);
                break;
            case Canvas.DOWN:
                form.navigate(Layout.NAV_NEXT);
                break;
            // LEFT first changes the option of the focused widget and then acts on the focused id:
            // in the input field (12) it forwards LEFT to the field, and on the type selector (20)
            // it applies the new digit count.
            case Canvas.LEFT:
                form.navigate(Layout.NAV_PREV_OPTION);
                if (form.getFocusedId() == 12) {
                    form.invalidate();
                    numberInput.invalidate();
                    numberInput.processKey(Canvas.LEFT);

                } else if (form.getFocusedId() == 20) { // the type selector has focus

                    // the selected type sets how many digits may be entered
                    selectedItem = form.findItem(20);
                    // If no widget has id 20, the break leaves the switch, and only the softkey
                    // update and repaint below run.
                    if (selectedItem == null) {
                        break;
                    }
                    // Input field row height
                    int startY = Layout.ITEM_GAP + itemHeight;
                    int endY = startY + Layout.OFFSET_Y;

                    int currentIndex = ((OptionSelector) selectedItem).getSelectedIndex();
                    // set the max length and width of the numberInput based on the selected choice
                    int selectedLength = MenuRegistry.viewCounts[currentIndex];
                    numberInput.setMaxLength(selectedLength);
                    // update numberInput width based on the current item and selected length
                    numberInput.setBounds(
                            (ScreenCanvas.getScreenWidth() - (selectedLength + 1) * Layout.measureText("0")) / 2,
                            numberInput.getTop(),
                            (selectedLength + 1) * Layout.measureText("0"),
                            endY
                    );
                    // The text is cleared on every type change, so the field never holds more
                    // digits than the new limit allows.
                    numberInput.clear();
                    numberInput.resetBackground();
                }
                break;
            case Canvas.RIGHT:
                // RIGHT reapplies the digit count from the type selector whichever widget has
                // focus, so pressing it on the input field or the button also resizes and clears
                // the field.
                form.navigate(Layout.NAV_NEXT_OPTION);
                // the selected type sets how many digits may be entered
                selectedItem = form.findItem(20);
                if (selectedItem == null) {
                    break;
                }
                // Input field row height
                int startY = Layout.ITEM_GAP + itemHeight;
                int endY = startY + Layout.OFFSET_Y;

                int currentIndex = ((OptionSelector) selectedItem).getSelectedIndex();
                // set the max length and width of the numberInput based on the selected choice
                int selectedLength = MenuRegistry.viewCounts[currentIndex];
                numberInput.setMaxLength(selectedLength);
                // update numberInput width based on the current item and selected length
                numberInput.setBounds(
                        (ScreenCanvas.getScreenWidth() - (selectedLength + 1) * Layout.measureText("0")) / 2,
                        numberInput.getTop(),
                        (selectedLength + 1) * Layout.measureText("0"),
                        endY
                );
                numberInput.clear();
                numberInput.resetBackground();
                break;
            // When the input field has focus, this key code sends the field the same LEFT key that
            // LEFT sends it.
            case -8:

                if (form.getFocusedId() == 12) {
                    form.invalidate();
                    numberInput.invalidate();
                    numberInput.processKey(Canvas.LEFT);
                }
                break;
            // Same search path as the OK softkey in commandAction.
            case Canvas.FIRE:
                if (form.getFocusedName().equals("Search")) {
                    resultScreen = new NumberSearchScreen();
                    resultScreen.setCriteria(
                            typeChoice.getSelectedIndex(),
                            numberInput.getInputText()
                    );
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startSearch();
                }
                break;
            default:
                // digit input
                if (action >= Canvas.KEY_NUM0 && action <= Canvas.KEY_NUM9) {
                    // Digits go to the field only while it has focus; appendChar receives the key
                    // code itself, which for the number keys is the character code of '0' to '9'.
                    if (form.getFocusedName().equals("InputNumber")) {
                        form.invalidate();
                        numberInput.invalidate();
                        numberInput.appendChar(action);
                        repaint();
                    }
                }
                break;
        }

        // Adds or removes the select softkey to follow the focus, guarded by searchActive as in
        // the date form.
        if (form.getFocusedName().equals("Search")) {
            if (!searchActive) {
                addCommand(selectCommand);
                searchActive = true;
            }
        } else {
            if (searchActive) {
                removeCommand(selectCommand);
                searchActive = false;
            }
        }
        repaint();
    }

    public boolean isReady() {
        return false;
    }

    protected void paint(Graphics g) {
        form.paint(g);
    }

    /**
     * A fresh 500 ms RepaintTask is started on every show, because hideNotify stops and discards
     * the previous one.
     */
    protected void showNotify() {
        resultScreen = null;
        refresher = new RepaintTask(500);
        refresher.start();
        form.relayoutAll();
        repaint();
    }

    protected void hideNotify() {
        // stop only sets a flag, so the thread finishes after its current sleep, up to one
        // interval later.
        refresher.stop();
        refresher = null;
    }

    /**
     * A periodic redraw loop that runs on its own thread and works on the enclosing canvas's form
     * and input field.
     */
    class RepaintTask implements Runnable {

        public Thread thread = new Thread(this);
        /**
         * Written by stop on the caller's thread and read by the loop; apart from an exception,
         * this flag is the only way the loop ends.
         */
        public boolean stopped = false;
        private int interval;

        public RepaintTask(int _interval) {
            interval = _interval;
        }

        public void start() {
            stopped = false;
            thread.start();
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            int c = 0;
            while (!stopped) {
                try {

                    // The form and field are marked invalid and repainted only while the input
                    // field has focus, so the field is redrawn twice a second during entry.
                    if (form.getFocusedName().equals("InputNumber")) {
                        form.invalidate();
                        numberInput.invalidate();
                        repaint();
                    }
                    Thread.sleep(interval);
                } catch (Exception e) {
                    stopped = true;
                }
            }
        }
    }

}
