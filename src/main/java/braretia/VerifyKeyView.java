/*
 * A waiting screen that checks a key with a server. The caller sets the key with setKey and then
 * calls start, which runs run on the worker thread. run makes one HTTP request, reads a status
 * code from the reply, and keeps a message or a session id. It then opens a CreditsScreen with the
 * key and session id, or a MessageCanvas with the message. While the screen is shown,
 * AnimationTimer flips the waiting item's colours and advances its progress.
 */
package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.protocol.MessageTags;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.ScreenCanvas;

public class VerifyKeyView extends BaseCanvas
  implements CommandListener, Runnable {
  private Command exitCommand, backCommand;
  private Panel container;
  private braretia.ui.Layout layout;
  private Indicator  titleItem;
  private ProgressBar waitingItem;
  private String message;
  public  Thread  worker = new Thread(this);
  public  boolean stopped = false;
  private AnimationTimer animationTimer;
  private String key;
  private int rowHeight;
  /**
   * Taken from the waiting item's initial text and background colours; AnimationTimer copies them
   * when it is created and uses them as its two colour states.
   */
  private int waitingStart, waitingEnd;
  private boolean verified = false;
  private HttpClient httpClient;
  private String sid;

  public VerifyKeyView() {
    super();
    setCommandListener(this);

    exitCommand = new Command("ยกเลิก", Command.EXIT, 1);
    addCommand(exitCommand);

    // layout the form
    container = new Panel();
    this.layout = new braretia.ui.Layout();
    this.rowHeight = layout.getFontHeight();

    titleItem = new Indicator(
                    10,
                    layout,
                    "Install",
                    "ตรวจสอบรหัส");

    waitingItem = new ProgressBar(
                    45,
                    layout,
                    "Waiting",
		    "กำลังติดต่อแม่ข่าย...");

    // setup the layout
    titleItem.setBounds(
                    0, 0,
                    ScreenCanvas.getScreenWidth() - 1,
                    ScreenCanvas.getScreenHeight() - 1);

    int x = layout.centerOffset(
                    waitingItem.getTextWidth(),
                    0,
                    ScreenCanvas.getMaxX());

    int y = layout.centerOffset(
                    2 * rowHeight,
                    0,
                    ScreenCanvas.getMaxY());

    waitingItem.setBounds(
                    x, y,
                    waitingItem.getTextWidth(),
                    2 * rowHeight);

    waitingStart = waitingItem.getTextColor();
    waitingEnd = waitingItem.getBackgroundColor();

    // With a range of 0 to 100 and a step of 20, the bar spans five steps.
    waitingItem.setRange(0, 100);
    waitingItem.setValue(0);
    waitingItem.setStep(20);
    waitingItem.start();

    // setup the screen items
    container.addItem(titleItem);
    container.addItem(waitingItem);
    verified = false;
  }

  /**
   * OK and EXIT do the same thing: set the worker's stop flag, stop the animation and go back to
   * previous.
   */
  public void commandAction(Command c, Displayable d) {
    switch (c.getCommandType()) {
      case Command.OK:
        this.stop();
        animationTimer.stop();
        AppContext.getDisplay().setCurrent(previous);
        break;

      case Command.EXIT:
        this.stop();
        animationTimer.stop();
        AppContext.getDisplay().setCurrent(previous);
        break;
    }
  }

  /**
   * The translated key is not used, so no key changes this screen.
   */
  protected void keyPressed(int keyCode) {
    // keys are ignored while waiting
    GameCanvas.getInstance().translateKey(keyCode);
  }

  protected void paint(Graphics g) {
    container.paint(g);
  }

  // when this view is shown, start animations
  protected void showNotify() {
    // A new timer is created on every show because a Java Thread can be started only once.
    animationTimer = new AnimationTimer(700);
    animationTimer.start();
    container.relayoutAll();
    repaint();
  }

  protected void hideNotify() {
    animationTimer.stop();
  }

  /**
   * Must be called before start; the value is appended as is to the request query string.
   */
  public void setKey(String key) {
    this.key = key;
  }

  public void run() {
    String url = "http://wap.lottery.example/cgi/verifykey.php";
    String msg = "";
    message = "";
        
    // The loop body runs once, because its end always calls stop, which sets stopped before the
    // loop test runs again.
    while (!stopped) {
      try {
        httpClient = new HttpClient();
        url += "?app=verifykey";
        url += "&key="+key;
        httpClient.fetch(url);
	// After fetch, ErrorState decides failure; in that case verified keeps its false value from
	// construction.
	if (ErrorState.isError()) {
          message = "การสื่อสารขัดข้อง [http failed]";
        } else {
          verified = false;
          String data = httpClient.getResponse();
          // Status 8 stores the text between the SID tags and sets verified; 3 appends the text
          // between the MSG tags to the message; 0 gives a no-data message; any other code leaves
          // the message empty for the MessageCanvas.
          switch (MessageTags.parseStatusCode(data)) {
	  case 0:
            message = "การสื่อสารขัดข้อง [nodata]\n";
	    break;

	  case 3:
            message = "ไม่สามารถดำเนินการได้ ->\n";
            msg = MessageTags.extractBetween(
			  data,
			  "<MSG>",
			  "</MSG>");

            message += msg + "\n";
	    break;

	  case 8:
            message = "รหัส ถูกต้อง\n";
	    msg = MessageTags.extractBetween(
			  data,
			  "<SID>",
			  "</SID>");

	    sid = msg;
	    verified = true;
	    break;

	  default:
            break;
          }
        }
      } catch (Exception e) {
      }
      // animationTimer is null if the view was never shown, so it is checked first.
      if (animationTimer != null) animationTimer.stop();
      this.stop();
    }

    if (verified) {
      CreditsScreen screen;
      if (httpClient != null)
        httpClient = null;

      screen = new CreditsScreen();
      screen.setCredentials(key, sid);
      // The result screen gets this view's previous, not this view, so going back from it skips
      // the waiting screen.
      screen.setPrevious(previous);
      AppContext.getDisplay().setCurrent(screen);
      // The credits screen's worker is started only after the screen is made current.
      screen.startWorker();
    } else {
      MessageCanvas screen;

      if (httpClient != null)
        httpClient = null;

      screen = new MessageCanvas(
                       "ข้อความ",
                       message);
      screen.setPrevious(previous);
      AppContext.getDisplay().setCurrent(screen);
    }
  }

  public void start() {
    stopped = false;
    worker.start();
  }

  public void stop() {
    stopped = true;
  }

  /**
   * On odd ticks it passes the start and end colours; on even ticks it passes the
   * background-derived colour for both arguments, so the text alternates every interval.
   */
  class AnimationTimer implements Runnable {
    public  Thread  thread = new Thread(this);
    public  boolean stopped = false;

    private boolean toggle = true;
    private int intervalMs = 0;
    private int topY = waitingStart;
    private int bottomY = waitingEnd;
    private int frame = 0;

    public AnimationTimer(int interval) {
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
	  if (toggle) {
            waitingItem.invalidate();
            waitingItem.setTextColors(topY, bottomY);
	    toggle = false;
          } else {
            waitingItem.invalidate();
            waitingItem.setTextColors(bottomY, bottomY);
	    toggle = true;
          }
          container.invalidate();
	  repaint();
          thread.sleep(intervalMs);
          // The progress bar advances once per tick, after the sleep, so the first advance comes
          // one interval after start.
          waitingItem.advance();
        } catch (Exception e) {
          stopped = true;
        }
      }
    }
  }

}
