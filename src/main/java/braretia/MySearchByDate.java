/*
 * Builds a date search form with a header, four option selectors for type, day, month and year,
 * and a search button, lays it out once in the constructor, and opens a ResultSearchScreen with
 * the chosen values. Key presses move focus or change options through the Panel; FIRE or the
 * select softkey starts the search, and that softkey is present only while the search button has
 * focus. showNotify drops the last result screen and re-lays out the form each time this screen
 * becomes visible.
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
import braretia.util.ThaiDate;

public class MySearchByDate extends BaseCanvas implements CommandListener {

    /**
     * Tracks whether selectCommand is currently on the canvas, so keyPressed adds or removes it
     * once per focus change instead of on every key.
     */
    private boolean searchActive = false;  
    private Command backCommand, selectCommand;
    private Displayable displayable;

    private Panel form;
    private Layout layout;

    private Indicator headerItem;
    private OptionSelector typeChoice, yearChoice, monthChoice, dateChoice;
    private Button searchButton;

    // ความสูงของ item
    private int itemHeight = FontHolder.getBodyFont().getHeight();

    private ResultSearchScreen resultScreen;

    public MySearchByDate() {
        setCommandListener(this);

        backCommand = new Command("กลับ", Command.EXIT, 1);
        selectCommand = new Command("เลือก", Command.OK, 1);
        // Only the back command is added here; selectCommand appears later, when keyPressed finds
        // the search button focused.
        addCommand(backCommand);

        form = new Panel();
        layout = new Layout();

        // Each widget gets a numeric id and a name; this class reads back only the names,
        // comparing getFocusedName with "Search".
        headerItem = new Indicator(
                0,
                layout,
                "SearchByDate",
                "ระบุวันเดือนปี"
        );

        String[] typeLabels = MenuRegistry.viewItemLabels;
        String[] date = MenuRegistry.dayCodes;
        String[] myMonth = ThaiDate.getMonthNamesTh();
        ThaiDate.getRange("2000", "2007");

        typeChoice = new OptionSelector(
                10,
                layout,
                "Type",
                typeLabels
        );

        dateChoice = new OptionSelector(
                11,
                layout,
                "Date",
                date
        );
        monthChoice = new OptionSelector(
                12,
                layout,
                "Month",
                myMonth
        );
        // The first two entries from YearRange are the start and end passed to ThaiDate.getRange;
        // the selected option is later parsed with Integer.parseInt, so each generated entry has
        // to be a plain decimal number.
        String[] years = new YearRange().loadYearRange();
        String[] myYear = ThaiDate.getRange(years[0], years[1]);

        yearChoice = new OptionSelector(
                13,
                layout,
                "Year",
                myYear
        );
        searchButton = new Button(
                20,
                layout,
                "Search",
                "ค้นหา"
        );

// Header fills the whole screen
        headerItem.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);

// Row height of the selectors
        int startY = Layout.OFFSET_Y + itemHeight;
        // endY is used as a row height, not a coordinate: body font height plus OFFSET_Y on both
        // sides, so a 16-pixel font with an OFFSET_Y of 2 would give 20.
        int endY = startY + Layout.OFFSET_Y;

// Distribute vertical space for the four selectors and the search button
        int[] ys = Layout.distributeItems(
                5,
                endY,
                headerItem.getTotalHeight(),
                ScreenCanvas.getMaxY() - 1
        );

// Size each selector to its widest option and place it horizontally
        int typeChoiceWidth = Layout.maxLineWidthOf(typeLabels) + Layout.OFFSET_X + Layout.OFFSET_X;
        // Each selector is its widest option plus OFFSET_X on each side, centred on its own within
        // 0..getMaxX, so selectors with different widths have different left edges.
        int typeChoiceX = Layout.centerOffset(
                typeChoiceWidth,
                0,
                ScreenCanvas.getMaxX()
        );
        // Selectors take their y from ys in the order type, day, month, year, with the button
        // last, and the form is filled in that same order below.
        typeChoice.setBounds(typeChoiceX, ys[0], typeChoiceWidth, endY);

        int dateChoiceWidth = Layout.maxLineWidthOf(date) + Layout.OFFSET_X + Layout.OFFSET_X;
        int dateChoiceX = Layout.centerOffset(
                dateChoiceWidth,
                0,
                ScreenCanvas.getMaxX()
        );
        dateChoice.setBounds(dateChoiceX, ys[1], dateChoiceWidth, endY);

        int monthChoiceWidth = Layout.maxLineWidthOf(myMonth) + Layout.OFFSET_X + Layout.OFFSET_X;
        int monthChoiceX = Layout.centerOffset(
                monthChoiceWidth,
                0,
                ScreenCanvas.getMaxX()
        );
        monthChoice.setBounds(monthChoiceX, ys[2], monthChoiceWidth, endY);

        int yearChoiceWidth = Layout.maxLineWidthOf(myYear) + Layout.OFFSET_X + Layout.OFFSET_X;
        int yearChoiceX = Layout.centerOffset(
                yearChoiceWidth,
                0,
                ScreenCanvas.getMaxX()
        );
        yearChoice.setBounds(yearChoiceX, ys[3], yearChoiceWidth, endY);

// Search button is a third of the screen wide
        int btnWidth = ScreenCanvas.getScreenWidth() / 3;
        // Works out to the same value as endY, so the button row is as tall as a selector row.
        int btnHeight = itemHeight + Layout.OFFSET_Y + Layout.OFFSET_Y;
        int btnX = Layout.centerOffset(
                btnWidth,
                0,
                ScreenCanvas.getMaxX()
        );
        searchButton.setBounds(btnX, ys[4], btnWidth, btnHeight);
        searchButton.setStyle(Button.STYLE_ROUND);

        // Add to form
        form.addItem(headerItem);
        form.addItem(typeChoice);
        form.addItem(dateChoice);
        form.addItem(monthChoice);
        form.addItem(yearChoice);
        form.addItem(searchButton);
        form.setChildActiveColors(0xFFFFFF, 0x0000FF);
        form.setChildInactiveColors(0x000000, 0xFFFFFF);

        searchButton.setActiveColors(0xFFFFFF, 0xFF0000);
        searchButton.setInactiveColors(0x000000, 0xC0C0C0);
        typeChoice.activate();
    }

    // Handle Softkey commands
    public void commandAction(Command cmd, Displayable displayable) {
        // EXIT returns to whichever screen was set as previous; OK repeats the FIRE branch of
        // keyPressed and builds a fresh ResultSearchScreen only when the search button has focus.
        switch (cmd.getCommandType()) {
            case Command.EXIT:
                AppContext.getDisplay().setCurrent(previous);
                break;
            case Command.OK:
                if (form.getFocusedName().equals("Search")) {

                    resultScreen = new ResultSearchScreen();

                    // Type, day and month are passed as selected indices, but the year as the
                    // number parsed from the option text itself.
                    resultScreen.setQuery(
                            typeChoice.getSelectedIndex(), // lottery type index
                            dateChoice.getSelectedIndex(), // day index
                            monthChoice.getSelectedIndex(), // month index
                            Integer.parseInt(yearChoice.getSelectedOption()) // year
                    );
                    // Linking back to this form lets the result screen return here, where
                    // showNotify then releases the reference.
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    // The search starts only after the result screen has been made current.
                    resultScreen.startSearch();
                }
                break;
        }
    }
    // Handle Key pressed

    protected void keyPressed(int keyCode) {
        // Keys are first translated to game actions; UP and DOWN move focus between widgets and
        // LEFT and RIGHT change the option of the focused selector.
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
            case Canvas.UP:
                form.navigate(Layout.NAV_PREV);
                break;
            case Canvas.DOWN:
                form.navigate(Layout.NAV_NEXT);
                break;
            case Canvas.LEFT:
                form.navigate(Layout.NAV_PREV_OPTION);
                break;
            case Canvas.RIGHT:
                form.navigate(Layout.NAV_NEXT_OPTION);
                break;

            case Canvas.FIRE:
                if (form.getFocusedName().equals("Search")) {
                    resultScreen = new ResultSearchScreen();

                    resultScreen.setQuery(
                            typeChoice.getSelectedIndex(), // lottery type index
                            dateChoice.getSelectedIndex(), // day index
                            monthChoice.getSelectedIndex(), // month index
                            Integer.parseInt(yearChoice.getSelectedOption()) // year
                    );
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startSearch();
                }
                break;
        }

        // Show the select command only while the search button has focus
        if (form.getFocusedName().equals("Search")) {
            // The flag prevents adding the same command twice or removing one that is not present.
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
        // Runs after every key, including unmapped ones, so focus and option changes appear at
        // once.
        repaint();
    }

    public boolean isSearchable() {
        return false;
    }

    protected void paint(Graphics g) {
        form.paint(g);
    }

    /**
     * Called each time the canvas becomes visible, including on return from a result screen;
     * clearing resultScreen lets the old screen be collected, and relayoutAll recomputes the
     * layout before repainting.
     */
    protected void showNotify() {
        resultScreen = null;
        form.relayoutAll();
        repaint();
    }

    protected void hideNotify() {
    }
}
