/*
 * Builds a form where the user picks a type and a year, then starts a search. The constructor
 * places a full-screen title indicator, two option selectors and a button in one Panel, using row
 * tops from Layout. Key presses either move focus or step the focused selector's option. OK or
 * FIRE on the button opens a new SearchScreen with the chosen type index and year string. The
 * select command is present only while the button has focus.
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

public class MySearchByYear extends BaseCanvas implements CommandListener {

	private boolean commandAdded = false;
	private Command backCommand;
	private Command selectCommand;
    private Displayable previousScreen;
	private Panel container;
	private Layout itemLayout;
	private Indicator titleField;
	private OptionSelector typeChoice;
	private OptionSelector yearChoice;
	private Button searchButton;
    // Calculate row height once
    private int rowHeight = FontHolder.getBodyFont().getHeight();
	/**
	 * Holds the screen opened by the latest search. showNotify clears it.
	 */
	private SearchScreen resultScreen;

	public MySearchByYear()
	{
		setCommandListener(this);
		backCommand = new Command("กลับ", Command.EXIT, 1);
		selectCommand = new Command("เลือก", Command.OK, 1);
		
		addCommand(backCommand);

		container = new Panel();
		itemLayout = new Layout();

		titleField = new Indicator(10, itemLayout, "SearchByDate", "ระบุปี พ.ศ.");
		String[] viewItemLabels = MenuRegistry.viewItemLabels;
		ThaiDate.getRange("2000", "2007");
		typeChoice = new OptionSelector(20, itemLayout, "Type", viewItemLabels);
		// The stored first and last years are expanded by ThaiDate.getRange into the selector's
		// options. The search receives the selected option string, not its index.
		String[] range = new YearRange().loadYearRange();
		String[] years = ThaiDate.getRange(range[0], range[1]);
		yearChoice = new OptionSelector(21, itemLayout, "Year", years);
		
		searchButton = new Button(0, itemLayout, "Search", "ค้นหา");

        // Re-layout
        // 1. Date indicator covers the whole screen
        titleField.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        // Vertical positions of the three rows below the indicator
        int choiceHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        // Splits the space between the indicator's height and the bottom limit into three rows of
        // choiceHeight. Entry i is used as the top y of row i: type, year, then button. For
        // example, with OFFSET_Y 2 and a 16-pixel font, each row is 2 + 16 + 2 = 20 pixels tall.
        int prevBottom[] = Layout.distributeItems(3, choiceHeight, titleField.getTotalHeight(), ScreenCanvas.getMaxY() - 1);
        // 2. Type choice
        int totalWidth = Layout.maxLineWidthOf(viewItemLabels) + Layout.OFFSET_X + Layout.OFFSET_X;
        // The selector is as wide as its widest label plus padding on both sides. centerOffset
        // supplies the left x that centres that width between 0 and getMaxX.
        int startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        typeChoice.setBounds(startX, prevBottom[0], totalWidth, choiceHeight);
        // 3. Year choice
        totalWidth = Layout.maxLineWidthOf(years) + Layout.OFFSET_X + Layout.OFFSET_X;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        yearChoice.setBounds(startX, prevBottom[1], totalWidth, choiceHeight);
        // 4. Button
        totalWidth = ScreenCanvas.getScreenWidth() / 3;
        int totalHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        searchButton.setBounds(startX, prevBottom[2], totalWidth, totalHeight);
        searchButton.setStyle(Button.STYLE_ROUND);
        container.addItem(titleField);
		container.addItem(typeChoice);
		container.addItem(yearChoice);
		container.addItem(searchButton);
		// Set colors for each item
		container.setChildActiveColors(0xFFFFFF, 0xFF);
		container.setChildInactiveColors(0, 0xFFFFFF);

		// Search button has highlight colors
		searchButton.setActiveColors(0xFFFFFF, 0xFF0000);
		searchButton.setInactiveColors(0, 0xC0C0C0);
		
		// Focus to type choice group
		typeChoice.activate();
	}

	/**
	 * OK is acted on only while the item named Search has focus, which matches when selectCommand
	 * is shown. EXIT returns to the screen held in the base class's previous field.
	 */
	public void commandAction(Command c, Displayable displayable) {
			switch (c.getCommandType()) {
			case Command.OK:
                if (container.getFocusedName().equals("Search")) {
                    // A new result screen is made for every search. It is shown before its worker
                    // starts, and setPrevious lets it come back here.
                    resultScreen = new SearchScreen();
                    resultScreen.setSearch(typeChoice.getSelectedIndex(), yearChoice.getSelectedOption());
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startWorker();
                }
				break;
			case Command.EXIT:
				AppContext.getDisplay().setCurrent(super.previous);
				break;
			}
	}

	/**
	 * The raw key goes through GameCanvas.translateKey first. UP and DOWN move focus, LEFT and
	 * RIGHT change the focused item's option, and FIRE starts the same search as the OK command.
	 */
	protected void keyPressed(int key) {
        int action = GameCanvas.getInstance().translateKey(key);
        switch (action) {
            case Canvas.UP:
                container.navigate(Layout.NAV_PREV);
                break;
            case Canvas.LEFT:
                container.navigate(Layout.NAV_PREV_OPTION);
                break;
            case Canvas.RIGHT:
                container.navigate(Layout.NAV_NEXT_OPTION);
                break;
            case Canvas.DOWN:
                container.navigate(Layout.NAV_NEXT);
                break;
            case Canvas.FIRE:
                if (container.getFocusedName().equals("Search")) {
                    resultScreen = new SearchScreen();
                    resultScreen.setSearch(typeChoice.getSelectedIndex(), yearChoice.getSelectedOption());
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startWorker();
                }
                break;
        }

        // Register/unregister command
        if (container.getFocusedName().equals("Search")) {
            if (!commandAdded) {
                addCommand(selectCommand);
                commandAdded = true;
            }
        } else if (commandAdded) {
            removeCommand(selectCommand);
            commandAdded = false;
        }

        repaint();
	}

	protected void paint(Graphics g) {
		container.paint(g);
	}
	
	/**
	 * Runs each time the canvas is shown, including on return from a result screen. The panel is
	 * laid out again before repainting.
	 */
	protected void showNotify() {
        resultScreen = null;
        container.relayoutAll();
        repaint();
	}

	protected void hideNotify() {
	}
	
	public boolean isReady()
	{
		return (false);
	}
}
