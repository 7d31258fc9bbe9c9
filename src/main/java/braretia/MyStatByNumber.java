/*
 * Builds a statistics query form with a type selector, a view selector, a numeric input field and
 * a search button, all in one Panel. The number of digits the field accepts depends on the
 * selected type: changing the type resizes, re-centres and clears the field. Digit keys append to
 * the field only while it has focus. A background RefreshTimer repaints the form while the field
 * has focus; it runs between showNotify and hideNotify. OK or FIRE on the button opens a
 * SearchResultScreen with the type index, the typed text and the view index.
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

public class MyStatByNumber extends BaseCanvas implements CommandListener {

	/**
	 * Tracks whether selectCommand is currently added, so keyPressed adds or removes it only on a
	 * change.
	 */
	private boolean commandAdded = false;
	private Command backCommand;
	private Command selectCommand;
    private Displayable previousScreen;
    // select choices
    private Widget selectedChoice;
	private Panel container;
	private Layout itemLayout;
	private Indicator titleField;
	private OptionSelector typeChoice;
	private OptionSelector viewChoice;
	private Button searchButton;
    private InputField numberField;
    // Calculate row height once
    private int rowHeight = FontHolder.getBodyFont().getHeight();
	/**
	 * Created and started in showNotify, and stopped and dropped in hideNotify. Each showing gets
	 * a new timer, because a Java Thread can be started only once.
	 */
	private RefreshTimer refreshTimer;
	private SearchResultScreen resultScreen;

	public MyStatByNumber()
	{
		setCommandListener(this);
		backCommand = new Command("กลับ", Command.EXIT, 1);
		selectCommand = new Command("เลือก", Command.OK, 1);
		
		addCommand(backCommand);

		container = new Panel();
		itemLayout = new Layout();

		titleField = new Indicator(10, itemLayout, "StatByNumber", "ตามตัวเลข");
		String[]viewItemLabels = MenuRegistry.digitLabels;
		String[]filterLabels = MenuRegistry.filterLabels;
		typeChoice = new OptionSelector(20, itemLayout, "Type", viewItemLabels);
		viewChoice = new OptionSelector(21, itemLayout, "View", filterLabels);
		// Id 12 is what keyPressed compares with getFocusedId to route keys to this field.
		this.numberField = new InputField(12, itemLayout, "InputNumber", "");
		searchButton = new Button(0, itemLayout, "Search", "ค้นหา");

        // Re-layout
        // 1. Date indicator covers the whole screen
        titleField.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        // Vertical positions of the four rows below the indicator
        int choiceHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        // Four rows of choiceHeight are spread between the indicator's total height and the bottom
        // limit. Entries 0 to 3 become the tops of the type selector, view selector, input field
        // and button.
        int prevBottom[] = Layout.distributeItems(4, choiceHeight, titleField.getTotalHeight(), ScreenCanvas.getMaxY() - 1);
        // 2. Type choice
        int totalWidth = Layout.maxLineWidthOf(viewItemLabels) + Layout.OFFSET_X + Layout.OFFSET_X;
        int startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        typeChoice.setBounds(startX, prevBottom[0], totalWidth, choiceHeight);
        // 3. View choice
        totalWidth = Layout.maxLineWidthOf(filterLabels) + Layout.OFFSET_X + Layout.OFFSET_X;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        viewChoice.setBounds(startX, prevBottom[1], totalWidth, choiceHeight);
        // 4. Input digits, centered
        int inputHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        // Initial width is the text "000" centred on screen, with a limit of 2 characters. This
        // matches the (maxDigits + 1) digit widths used after a type change.
        totalWidth = Layout.measureText("000");
        startX = (ScreenCanvas.getScreenWidth() - totalWidth) / 2;
        numberField.setBounds(startX, prevBottom[2], totalWidth, inputHeight);
        numberField.setMaxLength(2);
        // 5. Button
        totalWidth = ScreenCanvas.getScreenWidth() / 3;
        int totalHeight = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
        startX = Layout.centerOffset(totalWidth, 0, ScreenCanvas.getMaxX());
        searchButton.setBounds(startX, prevBottom[3], totalWidth, totalHeight);
        searchButton.setStyle(Button.STYLE_ROUND);
        container.addItem(titleField);
        container.addItem(typeChoice);
        container.addItem(viewChoice);
        container.addItem(numberField);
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
	 * OK acts only while the item named Search has focus. EXIT returns to the screen in the base
	 * class's previous field.
	 */
	public void commandAction(Command c, Displayable displayable) {
			switch (c.getCommandType()) {
			case Command.OK:
                if (container.getFocusedName().equals("Search")) {
                    resultScreen = new SearchResultScreen();
                    // Sends the type index, the field's raw text and the view index. The result
                    // screen is shown before startSearch is called.
                    resultScreen.setSearch(typeChoice.getSelectedIndex(), this.numberField.getInputText(), viewChoice.getSelectedIndex());
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startSearch();
                }
				break;
			case Command.EXIT:
				AppContext.getDisplay().setCurrent(super.previous);
				break;
			}
	}

	/**
	 * The raw key is translated to a game action first. LEFT and RIGHT step the focused selector
	 * and also resize the input field when the type selector is focused. Digit actions feed the
	 * field. After the switch, the select command is re-synced with the focus and the canvas
	 * repaints.
	 */
	protected void keyPressed(int key) {
        int action = GameCanvas.getInstance().translateKey(key);
        switch (action) {
            // When the input field has focus, this action has the same effect on the field as
            // LEFT.
            case (-8):
                if (container.getFocusedId() == 12) {
                    container.invalidate();
                    this.numberField.invalidate();
                    this.numberField.processKey(Canvas.LEFT);
                }
                break;
            case Canvas.UP:
                container.navigate(Layout.NAV_PREV);
                break;
            case Canvas.LEFT:
            {
                // Navigation happens first, so the focus checks below see the item focused after
                // this step.
                container.navigate(Layout.NAV_PREV_OPTION);
                // When the input field has focus, LEFT goes to the field itself and the type check
                // below is skipped.
                if (container.getFocusedId() == 12) {
                    container.invalidate();
                    this.numberField.invalidate();
                    this.numberField.processKey(Canvas.LEFT);
                    break;
                }
                if (container.getFocusedId() != 20) {
                    break;
                }
                selectedChoice = container.findItem(20);
                if (selectedChoice == null) {
                    break;
                }
                // Re-layout the number field for the digit count of the selected type
                int height = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
                // The type's index picks its digit limit from MenuRegistry.digitCounts. Type index
                // 2, for example, uses digitCounts[2].
                int maxDigits = MenuRegistry.digitCounts[((OptionSelector) selectedChoice).getSelectedIndex()];
                this.numberField.setMaxLength(maxDigits);
                // One extra digit width is reserved. For example, 3 digits at 6 pixels each give
                // (3 + 1) * 6 = 24 pixels, and on a 240-pixel screen startX = (240 - 24) / 2 =
                // 108.
                int width = (maxDigits + 1) * Layout.measureText("0");
                int startX = (ScreenCanvas.getScreenWidth() - width) / 2;
                // Keeps the field's current top so that only its width and x change.
                int sy = this.numberField.getTop();
                this.numberField.setBounds(startX, sy, width, height);
                // Clears the text so an entry typed for the previous type cannot exceed the new
                // limit.
                this.numberField.clear();
                // Also reset background color to white
                this.numberField.resetBackground();
                break;
            }
            case Canvas.RIGHT:
            {
                // As with LEFT, the field is resized only when the type selector (id 20) has focus.
                container.navigate(Layout.NAV_NEXT_OPTION);
                // Focus is tested after navigation, as in LEFT. The input field gets no extra key
                // here.
                if (container.getFocusedId() != 20) {
                    break;
                }
                selectedChoice = container.findItem(20);
                if (selectedChoice == null) {
                    break;
                }
                // Re-layout the number field for the digit count of the selected type
                int height = Layout.OFFSET_Y + rowHeight + Layout.OFFSET_Y;
                int maxDigits = MenuRegistry.digitCounts[((OptionSelector) selectedChoice).getSelectedIndex()];
                this.numberField.setMaxLength(maxDigits);
                int width = (maxDigits + 1) * Layout.measureText("0");
                int startX = (ScreenCanvas.getScreenWidth() - width) / 2;
                int sy = this.numberField.getTop();
                this.numberField.setBounds(startX, sy, width, height);
                this.numberField.clear();
                // Also reset background color to white
                this.numberField.resetBackground();
                break;
            }
            case Canvas.DOWN:
                container.navigate(Layout.NAV_NEXT);
                break;
            case Canvas.FIRE:
                if (container.getFocusedName().equals("Search")) {
                    resultScreen = new SearchResultScreen();
                    resultScreen.setSearch(typeChoice.getSelectedIndex(), this.numberField.getInputText(), viewChoice.getSelectedIndex());
                    resultScreen.setPrevious(this);
                    AppContext.getDisplay().setCurrent(resultScreen);
                    resultScreen.startSearch();
                }
                break;
            // The action value itself, the digit's character code, is handed to appendChar.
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
                // Digits are appended only while the field named InputNumber has focus. Otherwise
                // they are ignored.
                if (container.getFocusedName().equals("InputNumber")) {
                    container.invalidate();
                    this.numberField.invalidate();
                    this.numberField.appendChar(action);
                    repaint();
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
	
	protected void showNotify() {
        resultScreen = null;
        // Repaints every 500 ms while the field has focus. It is started before relayout, so its
        // first repaint may come before the layout work finishes.
        refreshTimer = new RefreshTimer(500);
        refreshTimer.start();
        container.relayoutAll();
        repaint();
	}

	/**
	 * Hide Notify:
	 * When user navigates to other screen
	 */
	protected void hideNotify() {
		// Only sets the stop flag. The thread ends after its current sleep, so it can run for up
		// to one more interval.
		refreshTimer.stop();
		refreshTimer = null;
	}
	
	  /** Repaints periodically while the number field has focus. **/
		  class RefreshTimer implements Runnable {

		      /**
		       * Created together with the timer. start can therefore be called only once per
		       * RefreshTimer instance.
		       */
		      public Thread thread = new Thread(this);
			  /**
			   * Volatile so that a stop from the UI thread is seen by the loop in run.
			   */
			  public volatile boolean stopped = false;
		      private int intervalMs;
		      
		      public RefreshTimer(int msAfterBlink) {
		          this.intervalMs = msAfterBlink;
		      }
		      
		      public void start() {
		    	  stopped = false;
		    	  thread.start();
		      }
		      
		      public void stop() {
		    	  stopped = true;
		      }

		      /**
		       * Loops until stopped. On each pass it invalidates the panel and the field, then
		       * repaints if the field named InputNumber has focus. It sleeps intervalMs whether or
		       * not it repainted. Any exception, including an interrupt during the sleep, ends the
		       * loop by setting stopped.
		       */
		      public void run() {

		    	  int count = 0;
		          while (!stopped) {
		              try {
		                  if (container.getFocusedName().equals("InputNumber")) {
		                      container.invalidate();
		                      numberField.invalidate();
		                      MyStatByNumber.this.repaint();
		                  }
		                  Thread.sleep(intervalMs);
		              } catch (Exception e) {
		                  // Stop refreshing on any failure
		            	  stopped = true;
		              }
		          }
		      }
		  }
}
