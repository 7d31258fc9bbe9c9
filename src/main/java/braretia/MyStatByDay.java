/*
 * Builds a form for a statistics query with a type and three optional filters (day, part of month
 * and month), plus a search button. The constructor stacks a full-screen title indicator, four
 * option selectors and the button in one Panel, each centred in a row whose top comes from Layout.
 * Keys move focus or change the focused selector's option. OK or FIRE on the button passes the
 * four selected indices to a new ResultScreen, shows it, and then starts it. The select command is
 * added only while the button has focus.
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

public class MyStatByDay extends BaseCanvas implements CommandListener {

	/**
	 * True while selectCommand is on the canvas, so it is never added twice or removed when
	 * absent.
	 */
	private boolean commandAdded = false;
	private Command backCommand;
	private Command selectCommand;
	private Panel container;
	private Layout itemLayout;
	private Indicator titleField;
	private OptionSelector typeChoice;
	private OptionSelector dayChoice;
	private OptionSelector begMidChoice;
	private OptionSelector monthChoice;
	private Button searchButton;
    // Calculate row height once
    private int rowHeight = FontHolder.getBodyFont().getHeight();
	/**
	 * The screen opened by the latest query. showNotify drops it when this form is shown again.
	 */
	private ResultScreen resultScreen;

	public MyStatByDay() {

		setCommandListener(this);
		backCommand = new Command("กลับ", Command.EXIT, 1);
		selectCommand = new Command("เลือก", Command.OK, 1);

		addCommand(backCommand);

		container = new Panel();
		itemLayout = new Layout();

		titleField = new Indicator(10, itemLayout, "StatByDate", "ตามวันเดือน");
		String[]viewItemLabels = MenuRegistry.digitLabels;
		// The day, part-of-month and month lists all start with a "----" entry at index 0. So the
		// first real entry has index 1, and the months run from 1 to 12 in list order.
		String[] days = {"----", "วันอาทิตย์", "วันจันทร์", "วันอังคาร", "วันพุธ",
				"วันพฤหัสบดี", "วันศุกร์", "วันเสาร์"};
		String[] begMids = {"----", "ต้นเดือน", "กลางเดือน"};
		String[] months = {"----", "มกราคม", "กุมภาพันธ์", "มีนาคม",
				"เมษายน", "พฤษภาคม", "มิถุนายน", "กรกฏาคม", "สิงหาคม", "กันยายน", "ตุลาคม",
				"พฤศจิกายน", "ธันวาคม"};
		typeChoice = new OptionSelector(20, itemLayout, "Type", viewItemLabels);
		dayChoice = new OptionSelector(21, itemLayout, "Day", days);
		begMidChoice = new OptionSelector(22, itemLayout, "BegMid", begMids);
		monthChoice = new OptionSelector(23, itemLayout, "Month", months);
		searchButton = new Button(0, itemLayout, "Search", "ค้นหา");

        // Re-layout
        // 1. Date indicator covers the whole screen
        titleField.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        // Vertical positions of the five rows below the indicator
        int choiceHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        // Five rows of choiceHeight fit between the indicator's total height and the bottom limit.
        // Entries 0 to 3 are the tops of the four selectors and entry 4 is the top of the button.
        // With OFFSET_Y 2 and a 16-pixel font, each row is 20 pixels tall.
        int prevBottom[] = Layout.distributeItems(5, choiceHeight, titleField.getTotalHeight(), ScreenCanvas.getMaxY() - 1);
        // 2. type select
        int totalWidth = Layout.maxLineWidthOf(viewItemLabels) + Layout.OFFSET_X + Layout.OFFSET_X;
        int startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        typeChoice.setBounds(startX, prevBottom[0], totalWidth, choiceHeight);
        // 3. day
        totalWidth = Layout.maxLineWidthOf(days) + Layout.OFFSET_X + Layout.OFFSET_X;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        dayChoice.setBounds(startX, prevBottom[1], totalWidth, choiceHeight);
        // 4. ต้นเดือน/กลางเดือน
        totalWidth = Layout.maxLineWidthOf(begMids) + Layout.OFFSET_X + Layout.OFFSET_X;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        begMidChoice.setBounds(startX, prevBottom[2], totalWidth, choiceHeight);
        // 5. เดือน (มกราคม-ธันวาคม)
        totalWidth = Layout.maxLineWidthOf(months) + Layout.OFFSET_X + Layout.OFFSET_X;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        monthChoice.setBounds(startX, prevBottom[3], totalWidth, choiceHeight);
        // 6. Button
        totalWidth = ScreenCanvas.getScreenWidth() / 3;
        int totalHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        searchButton.setBounds(startX, prevBottom[4], totalWidth, totalHeight);
        searchButton.setStyle(Button.STYLE_ROUND);
        container.addItem(titleField);
        container.addItem(typeChoice);
        container.addItem(dayChoice);
        container.addItem(begMidChoice);
        container.addItem(monthChoice);
        container.addItem(searchButton);
		// Set colors for each item
		container.setChildActiveColors(0xFFFFFF, 0xFF);
		container.setChildInactiveColors(0, 0xFFFFFF);
		// Search button has highlight colors
		searchButton.setActiveColors(0xFFFFFF, 0xFF0000);
		searchButton.setInactiveColors(0, 0xC0C0C0);
		typeChoice.activate();
	}

	/**
	 * OK matters only while the item named Search has focus. EXIT shows the screen stored in the
	 * base class's previous field.
	 */
	public void commandAction(Command c, Displayable displayable) {
		switch (c.getCommandType()) {
		case Command.OK:
            if (container.getFocusedName().equals("Search")) {
                resultScreen = new ResultScreen();
                // Passes indices, not labels. With the placeholder at 0 in three of the lists,
                // index 0 picks the "----" entry. The screen is made current before start is
                // called.
                resultScreen.setFilters(typeChoice.getSelectedIndex(), dayChoice.getSelectedIndex(), begMidChoice.getSelectedIndex(), monthChoice.getSelectedIndex());
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.start();
            }
			break;
		case Command.EXIT:
			AppContext.getDisplay().setCurrent(super.previous);
			break;
		}
	}

	/**
	 * @see Canvas#keyPressed(int)
	 */
	protected void keyPressed(int keyCode) {
		// Works on the game action, not the raw key code. UP and DOWN move focus, LEFT and RIGHT
		// change the focused selector's option, and FIRE repeats the OK search.
		int action = GameCanvas.getInstance().translateKey(keyCode);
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
                resultScreen = new ResultScreen();
                resultScreen.setFilters(typeChoice.getSelectedIndex(), dayChoice.getSelectedIndex(), begMidChoice.getSelectedIndex(), monthChoice.getSelectedIndex());
                resultScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(resultScreen);
                resultScreen.start();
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
	 * Runs whenever the form becomes visible again, for instance after the result screen hands
	 * control back. The panel is re-laid out before repainting.
	 */
	protected void showNotify() {
        resultScreen = null;
        container.relayoutAll();
        repaint();
	}

	protected void hideNotify() {
	}
	
	/**
	 * Always returns false.
	 */
	public boolean isBusy() {
		return (false);
	}

}
