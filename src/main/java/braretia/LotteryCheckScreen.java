/*
 * Shows a blinking progress bar while a worker reads two record stores, then hands the display to
 * a result or error screen. showNotify creates a BarAnimator thread, and resume starts the worker
 * thread that runs run. The worker reports failures through the shared ErrorState, and the OK and
 * EXIT commands set cancelled so that a finished worker leaves the display alone. The worker
 * thread is created once per instance, so resume can start it only once.
 */
package braretia;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.support.text.ByteDecoder;
import braretia.common.text.StringSplitter;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;
import braretia.util.ThaiDate;

/**
 * Shows a "please wait" screen while a worker thread reads the config and lottery record stores,
 * then replaces itself with a MessageCanvas that holds either an error message or a summary of the
 * stored draws.
 */
public class LotteryCheckScreen extends BaseCanvas
  implements CommandListener, Runnable
{
  private Command cancelCommand;
  private Command backCommand;
  private Panel view;
  private Layout layout;
  private Indicator statusBar;
  private ProgressBar waitingBar;
  private String resultText;
  private int screenHeight;
  private int barTextColor;
  private int barBackgroundColor;
  private HttpClient cachedTask;
  private String configText;
  private String statusMessage;
  private boolean ready = false;
  private boolean paused = false;
  private int retryCount = 0;
  /**
   * Created with the screen, so a second resume call would call start on a thread that was already
   * started, which Thread rejects.
   */
  public Thread workerThread = new Thread(this);
  public boolean stopped = false;
  /**
   * Written by the command thread and read by the worker after its loop, which is why the field is
   * volatile.
   */
  private volatile boolean cancelled = false;
  private BarAnimator animator;

  public LotteryCheckScreen()
  {
    // Holds the body font's line height, not the screen's. The waiting bar is sized to two of
    // these lines.
    this.screenHeight = FontHolder.getBodyFont().getHeight();

    setCommandListener(this);

    // ใช้ข้อความภาษาไทยแบบ Unicode
    this.cancelCommand = new Command("ยกเลิก", Command.EXIT, 1);
    addCommand(this.cancelCommand);

    this.view = new Panel();
    this.layout = new Layout();

    this.statusBar = new Indicator(10, this.layout, "Status", "สถ่านะข้อมูล");

    this.waitingBar = new ProgressBar(45, this.layout, "Waiting", "กำลังตรวจสอบข้อมูล...");

    this.statusBar.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, 
      ScreenCanvas.getScreenHeight() - 1);

    int centerX = Layout.centerOffset(this.waitingBar.getTextWidth(), 0, 
      ScreenCanvas.getMaxX());
    int centerY = Layout.centerOffset(2 * this.screenHeight, 0, 
      ScreenCanvas.getMaxY());
    this.waitingBar.setBounds(centerX, centerY, this.waitingBar.getTextWidth(), 
      2 * this.screenHeight);

    // Saved before any BarAnimator exists, because the animator's field initializers copy these
    // two colors.
    this.barTextColor = this.waitingBar.getTextColor();
    this.barBackgroundColor = this.waitingBar.getBackgroundColor();

    // A step of 20 on a 0 to 100 range gives five advances from empty to full.
    this.waitingBar.setRange(0, 100);
    this.waitingBar.setValue(0);
    this.waitingBar.setStep(20);
    this.waitingBar.start();

    this.view.addItem(this.statusBar);
    this.view.addItem(this.waitingBar); }

  /**
   * OK and EXIT both stop the worker and the animator and cancel its result, then return to the
   * previous screen. All other command types are ignored.
   */
  public void commandAction(Command c, Displayable d) {
    switch (c.getCommandType()) {
    case Command.OK:
      this.cancelled = true;
      stop();
      this.animator.cancel();
      AppContext.getDisplay().setCurrent(this.previous);
      break;
    case Command.EXIT:
      // This case has no break and falls into the empty cases below, which does the same thing as
      // a break.
      this.cancelled = true;
      stop();
      this.animator.cancel();
      AppContext.getDisplay().setCurrent(this.previous);
    case Command.SCREEN:
    case Command.BACK:
    case Command.CANCEL:
    case Command.HELP:
    case Command.STOP:
    default:
    }
  }

  protected void keyPressed(int keyCode)
  {
    // No key does anything here. Only the commands act.
    switch (GameCanvas.getInstance().translateKey(keyCode)) {
    default:
    }
  }

  protected void paint(Graphics g)
  {
    this.view.paint(g);
  }

  protected void showNotify()
  {
    // A new animator is made on each showing, because hideNotify cancels the old one and its
    // thread cannot be restarted.
    this.animator = new BarAnimator(700);
    this.animator.startAnim();

    this.view.relayoutAll();
    repaint();
  }

  protected void hideNotify()
  {
    this.animator.cancel();
    this.animator = null;
  }

  public void run()
  {
    this.resultText = "";
    String fromDate, toDate;
    // On success the body runs once, because it ends with stop(). Each error path also calls
    // stop() before continue, so the loop ends in every case.
    while (!this.stopped)
    {
      fromDate = "";
      RecordStoreHelper rs;
      byte[] data;
      String year;
      String month;
      RecordStoreHelper lotteryStore;
    
      rs = new RecordStoreHelper();
      rs.open("config", 4);
      // An open failure sets the stopped flag and the error message. The branch after the loop
      // turns that message into a MessageCanvas.
      if (ErrorState.isError()) {
        // Copies the field first, because hideNotify can set it to null on another thread between
        // the check and the call.
        BarAnimator running = this.animator; if (running != null) running.cancel();
        stop();
        ErrorState.setError(0, 
          "แฟ้ม Config ผิดพลาด");
        continue;
      }
      // Record 3 holds the config text and record 7 holds the service end date. The date is
      // decoded as UTF-8, with ByteDecoder as the fallback when that encoding is missing.
      data = new byte[rs.getRecordSize(3)];
      rs.readRecord(3, data);
      this.configText = new String(data);
      data = new byte[rs.getRecordSize(7)];
      rs.readRecord(7, data);
      String serviceDateText;
      try {
        serviceDateText = new String(data, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        serviceDateText = ByteDecoder.decode(data, 0, data.length);
      }
      // Cut to ten characters in a yyyy-mm-dd layout: characters 0 to 3 are the year, 5 and 6 the
      // month, and 8 onward the day.
      if (serviceDateText.length() > 10) {
        serviceDateText = serviceDateText.substring(0, 10);
      }
      year = serviceDateText.substring(0, 4);
      month = serviceDateText.substring(5, 7);
      String day = serviceDateText.substring(8);
      ThaiDate serviceDate = new ThaiDate(year, month, day);
      rs.close();

      lotteryStore = new RecordStoreHelper();
      lotteryStore.open("lottery", 4);
      if (ErrorState.isError()) {
        BarAnimator running = this.animator; if (running != null) running.cancel();
        stop();
        ErrorState.setError(0, "แฟ้ม ข้อมูล ผิดพลาด");
        continue;
      }

      // The record count is also used as the id of the last draw, which holds only when the ids
      // run without gaps from 1.
      int count = lotteryStore.getNumRecords();
    
      byte[] record = new byte[lotteryStore.getRecordSize(1)];
      lotteryStore.readRecord(1, record);
      String firstRecord = new String(record);
      // The first space-separated word of a draw record is its date, in the same yyyy-mm-dd layout
      // as the service date.
      String[] words = StringSplitter.split(firstRecord, ' ');
      fromDate = words[0];
    
      record = new byte[lotteryStore.getRecordSize(count)];
      lotteryStore.readRecord(count, record);
      String lastRecord = new String(record);
      words = StringSplitter.split(lastRecord, ' ');

      toDate = words[0];
    
      // Builds the message as the draw count, the first and last draw dates, and the service end
      // date, with dashed lines between the parts.
      this.resultText = "มีข้อมูล จำนวนทั้งสิ้น \n";
      this.resultText = (this.resultText + count + " งวด");

      this.resultText = (this.resultText + "\n----------------\n");
    
      String drawYear = fromDate.substring(0, 4);
      month = fromDate.substring(5, 7);
      String drawDay = fromDate.substring(8);
      ThaiDate drawDate = new ThaiDate(
        drawYear, month, drawDay);
      this.resultText = (this.resultText + "เริ่มจากงวด\n");
      this.resultText = (this.resultText + drawDate.getDateString());
    
      this.resultText = (this.resultText + "\n----------------\n");
    
      drawYear = toDate.substring(0, 4);
      month = toDate.substring(5, 7);
      drawDay = toDate.substring(8);
      drawDate = new ThaiDate(drawYear, month, 
        drawDay);
    
      this.resultText = (this.resultText + "ไปจนถึงงวด\n");
      this.resultText = (this.resultText + drawDate.getDateString());

      this.resultText = (this.resultText + "\n----------------\n");
    
      this.resultText = (this.resultText + 
        "สามารถใช้บริการ ออนไลน์ เพื่อปรับปรุงข้อมูลและอื่น ๆ ได้ จนถึง ");
      this.resultText = (this.resultText + "[" + serviceDate.getDateString() + "]");
      this.resultText = (this.resultText + "\n----------------\n");

      BarAnimator running = this.animator; if (running != null) running.cancel();
      stop();
    
      lotteryStore.close();
    }
    // Once the user has left through a command, the finished worker shows neither result nor
    // error.
    if (this.cancelled) return;
    
    if (ErrorState.isError()) {
      // ErrorState is shared and static, so this shows the message set by whichever open call
      // failed.
      BaseCanvas s = new MessageCanvas("มีข้อผิดพลาด", 
        ErrorState.getErrorMessage());
      s.setPrevious(this.previous);
      AppContext.getDisplay().setCurrent(s);
    } else {
      if (this.cachedTask != null) {
        this.cachedTask = null;
      }
      BaseCanvas s = new MessageCanvas("ผลลัพธ์", this.resultText);
      // The result screen takes this screen's previous, so leaving it skips back past the waiting
      // screen.
      s.setPrevious(this.previous);
      AppContext.getDisplay().setCurrent(s);
    }
  }

  public void resume()
  {
    this.stopped = false;
    this.workerThread.start();
  }

  public void stop()
  {
    this.stopped = true;
  }

  /**
   * Blinks the waiting bar's text and advances the bar once per tick until it is cancelled or an
   * exception occurs.
   */
  class BarAnimator
    implements Runnable
  {
    public Thread animThread = new Thread(this);
    public boolean cancelled = false;
    private boolean toggle = true;
    private int delay = 0;
    /**
     * These are copied when the animator is built, so later color changes on the bar do not reach
     * it.
     */
    private int textColor = LotteryCheckScreen.this.barTextColor;
    private int backgroundColor = LotteryCheckScreen.this.barBackgroundColor;

    public BarAnimator(int delay) {
      this.delay = delay;
    }

    public void startAnim() {
      this.cancelled = false;
      this.animThread.start();
    }

    public void cancel() {
      this.cancelled = true;
    }

    public void run() {
      int i = 0;
      // alternate the bar between its two positions until cancelled
      while (!this.cancelled)
        try {
          // Ticks alternate between normal text and text drawn in the background color, which
          // hides it. At 700 ms a tick, the text blinks and the bar moves one step about every 0.7
          // seconds.
          if (this.toggle) {
            LotteryCheckScreen.this.waitingBar.invalidate();
            LotteryCheckScreen.this.waitingBar.setTextColors(this.textColor, this.backgroundColor);
            this.toggle = false;
          } else {
            LotteryCheckScreen.this.waitingBar.invalidate();
            LotteryCheckScreen.this.waitingBar.setTextColors(this.backgroundColor, this.backgroundColor);
            this.toggle = true;
          }
          LotteryCheckScreen.this.view.invalidate();
          LotteryCheckScreen.this.repaint();

          Thread.sleep(this.delay);
          LotteryCheckScreen.this.waitingBar.advance();
        } catch (Exception e) {
          this.cancelled = true;
        }
    }
  }
}
