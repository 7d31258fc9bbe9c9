/*
 * A canvas screen where the user types a six-digit number and asks to check it. Up and down keys
 * move focus among a label, the input field and a confirm button, and digit keys add to the input
 * while it has focus. Confirming, by FIRE on the button or by the OK command, checks the length.
 * Too few digits opens a MessageCanvas that comes back here; six digits open a ViewNumberScreen
 * with that number. The OK command is present only while the button has focus, and a RefreshTimer
 * thread redraws the input while the screen is shown.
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
import braretia.ui.Label;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.util.AppContext;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class MyViewByNumber extends
    BaseCanvas implements CommandListener {

  /**
   * Length a valid entry must have; both confirm paths compare the input length with it, and the
   * label text shows it, but the field's maximum length is set from a separate literal 6.
   */
  private final int requiredDigits = 6;
  private final String title = "มีข้อผิดพลาด";
  private final String instructions =
      "ใส่ตัวเลขสลาก ไม่ครบ 6 หลัก โปรดใส่ใหม่อีกครั้ง";
  /**
   * Records whether okCommand is currently attached, so keyPressed calls addCommand or
   * removeCommand only when focus actually crosses onto or off the Confirm button.
   */
  private boolean confirmShown = false;
  private Command backCommand, okCommand;
  private Panel container;
  private Layout layout;
  private Indicator titleItem;
  private Label    numberLabel;
  private InputField numberInput;
  private int rowHeight;
  private Button confirmButton;
  private RefreshTimer refreshTimer;
  /**
   * Last result screen opened from here; showNotify clears it when this screen is shown again.
   */
  private ViewNumberScreen resultScreen = null;

  public MyViewByNumber() {
    super();

    setCommandListener(this);
    backCommand = new Command("กลับ", Command.EXIT, 1);
    okCommand = new Command("เลือก", Command.OK, 1);
    // Only the back command is attached at first; okCommand is added later by keyPressed once
    // Confirm gains focus.
    addCommand(backCommand);

    // layout the form
    this.container = new Panel();
    this.layout = new Layout();
    this.rowHeight = Layout.getFontHeight();

    // The first argument of each item is its numeric id; the input's 12 is the value keyPressed
    // compares with getFocusedId for the -8 and LEFT keys.
    titleItem = new Indicator(
		        10,
		        layout,
		        "ViewByNumber",
		        "ตรวจผลสลาก");

    numberLabel = new Label(
                15,
                layout,
                "LabelNumber",
               "<ใส่ตัวเลข "+requiredDigits+" หลัก>");

    numberInput =
        new InputField(
            12,
            layout,
            "InputNumber",
            "");

    confirmButton = new Button(
        0,
        layout,
        "Confirm",
        "ตรวจผล");

    // setup the layout
    titleItem.setBounds(
            0, 0,
            ScreenCanvas.getScreenWidth() - 1,
            ScreenCanvas.getScreenHeight() - 1);

    // Yields the vertical positions of the three rows, used as items[0] for the label, items[1]
    // for the input and items[2] for the button.
    int[] items = Layout.distributeItems(
		    3,
		    1 + this.rowHeight + 1,
		    1 + this.rowHeight + 1 + 2,
		    ScreenCanvas.getMaxY() - 1);

    int titleItemHeight = 1 + this.rowHeight + 1;
    int x = Layout.centerOffset(
		    numberLabel.getTextWidth(),
		    0,
		    ScreenCanvas.getMaxX());

    int y = items[0];
    numberLabel.setBounds(
                x, y,
	        numberLabel.getTextWidth(),
		titleItemHeight);
    numberLabel.setTextColors(0x0ff, 0x00FFFFFF);

    // The field width is measured from a seven-digit string, one digit wider than an entry, and x
    // centres that width on the screen.
    int maxWidth = Layout.measureText("0123456");
    x = (ScreenCanvas.getScreenWidth() - maxWidth) / 2;
    y = items[1];
    this.numberInput.setBounds(
        x, y,
        maxWidth,
        this.rowHeight + 4);
    // Caps the field at six characters, the same count as requiredDigits.
    numberInput.setMaxLength(6);

    int inset = 0;
    titleItemHeight = 1 + this.rowHeight + 1;
    x = Layout.centerOffset(
            confirmButton.getTextWidth() + 2 * inset,
            0,
            ScreenCanvas.getMaxX());
    y = items[2];
    confirmButton.setBounds(
        x, y,
        confirmButton.getTextWidth() + 2 * inset,
        titleItemHeight);
    confirmButton.setStyle(Button.STYLE_ROUND);

    container.addItem(titleItem);
    container.addItem(numberLabel);
    container.addItem(numberInput);
    container.addItem(confirmButton);
    // Focus starts on the input so digit keys work without navigating first.
    container.focusByName("InputNumber");

    // setup container look
    container.setChildBoxColors(
            0x808080,
            0xFFFFFF);

    container.setChildActiveColors(
                0xFFFFFF,
                0x0000FF);


    container.setChildInactiveColors(0, 0xFFFFFF);
    confirmButton.setActiveColors(0xFFFFFF, 0xFF0000);
    confirmButton.setInactiveColors(0, 0xC0C0C0);
    numberInput.activate();
}

  /**
   * OK can only arrive while Confirm is focused and runs the same check as FIRE; EXIT returns to
   * the screen stored in previous.
   */
  public void commandAction(Command c, Displayable d) {
    switch (c.getCommandType()) {
      case Command.OK:
	// For example "12345" has length 5, not 6, so the error screen opens; its previous is this
	// screen, so leaving it returns here with the entry kept.
	if (numberInput.getInputText().length() != this.requiredDigits) {
          BaseCanvas screen = new MessageCanvas(this.title, this.instructions);
	  screen.setPrevious(this);
	  AppContext.getDisplay().setCurrent(screen);
	} else {
          resultScreen = new ViewNumberScreen();
          resultScreen.setNumber(numberInput.getInputText());
          resultScreen.setPrevious(this);
	  AppContext.getDisplay().setCurrent(resultScreen);
	  // The result screen is made current before start is called on it.
	  resultScreen.start();
	}
        break;

      case Command.EXIT:
        AppContext.getDisplay().setCurrent(previous);
        break;
    }
  }

  /**
   * Works on the translated key code; after any key, including unhandled ones, it syncs okCommand
   * with the current focus and repaints.
   */
  protected void keyPressed(int key) {
    int input = GameCanvas.getInstance().translateKey(key);
    switch (input)
    {
      case Canvas.UP:
	container.navigate(Layout.NAV_PREV);
	break;

      case Canvas.DOWN:
	container.navigate(Layout.NAV_NEXT);
	break;

      case Canvas.FIRE:
	if (container.getFocusedName().equals("Confirm")) {
	  if (numberInput.getInputText().length() != this.requiredDigits) {
            BaseCanvas screen =
		       new MessageCanvas(this.title, this.instructions);
	    screen.setPrevious(this);
	    AppContext.getDisplay().setCurrent(screen);
	  } else {
            resultScreen = new ViewNumberScreen();
            resultScreen.setNumber(numberInput.getInputText());
            resultScreen.setPrevious(this);
	    AppContext.getDisplay().setCurrent(resultScreen);
	    resultScreen.start();
	  }
	}
	break;

      // Handled like LEFT: when the input (id 12) has focus, LEFT is passed to the field's
      // processKey.
      case -8:
        if (container.getFocusedId() == 12) {
          container.invalidate();
          numberInput.invalidate();
          numberInput.processKey(Canvas.LEFT);
        }
        break;

      case Canvas.LEFT:
        if (container.getFocusedId() == 12) {
          container.invalidate();
          numberInput.invalidate();
          numberInput.processKey(Canvas.LEFT);
        }
        break;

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
        if (container.getFocusedName().equals("InputNumber")) {
          container.invalidate();
          numberInput.invalidate();
          // The translated key value itself is appended, and only while the input has focus.
          numberInput.appendChar(input);
	  repaint();
        }
        break;
    }

    // check button selection
    if (container.getFocusedName().equals("Confirm")) {
      if (!confirmShown) {
	this.addCommand(okCommand);
	confirmShown = true;
      }
    } else {
      if (confirmShown) {
	this.removeCommand(okCommand);
	confirmShown = false;
      }
    }
    repaint();
  }

  protected void paint(Graphics g) {
    container.paint(g);
  }

  /**
   * A new RefreshTimer is built on every show because a Java Thread can be started only once.
   */
  protected void showNotify() {
    resultScreen = null;
    refreshTimer = new RefreshTimer(500);
    refreshTimer.start();
    container.relayoutAll();
    repaint();
  }

  /**
   * Only sets the stop flag; the timer thread ends after its current sleep.
   */
  protected void hideNotify() {
    refreshTimer.stop();
    refreshTimer = null;
  }

  /**
   * Every interval, while the input has focus, invalidates it and the panel and repaints; the loop
   * ends when stop is called or any exception is thrown, including an interrupted sleep.
   */
  class RefreshTimer implements Runnable {
    public Thread thread = new Thread(this);
    public boolean stopped = false;
    private int intervalMs;

    public RefreshTimer(int interval) {
      this.intervalMs = interval;
    }

    public void start() {
      stopped = false;
      thread.start();
    }

    public void stop() {
      stopped = true;
    }

    public void run() {
      while (!stopped) {
        try {
          if (container.getFocusedName().equals("InputNumber")) {
	    container.invalidate();
            numberInput.invalidate();
	    repaint();
	  }
          Thread.sleep(intervalMs);
        } catch (Exception e) {
          stopped = true;
        }
      }
    }
  }
}
