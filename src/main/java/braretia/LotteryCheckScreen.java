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
  public Thread workerThread = new Thread(this);
  public boolean stopped = false;
  private volatile boolean cancelled = false;
  private BarAnimator animator;

  public LotteryCheckScreen()
  {
    // One body-font line height. The waiting bar is two of these tall and is centred vertically on
    // that size.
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

    this.barTextColor = this.waitingBar.getTextColor();
    this.barBackgroundColor = this.waitingBar.getBackgroundColor();

    this.waitingBar.setRange(0, 100);
    this.waitingBar.setValue(0);
    this.waitingBar.setStep(20);
    this.waitingBar.start();

    this.view.addItem(this.statusBar);
    this.view.addItem(this.waitingBar); }

  /**
   * OK (4) and EXIT (7) both stop the worker and the animator and cancel its result, then return to
   * the previous screen. All other command types are ignored.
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
    // A new animator is built on every show because a Java Thread can be started only once.
    // hideNotify drops the old one.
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

  /**
   * The loop makes a single pass. Every path ends by calling stop(), including the error paths
   * whose continue then leaves the loop, so the code after the loop always decides which result
   * screen is shown.
   */
  public void run()
  {
    this.resultText = "";
    String fromDate, toDate;
    while (!this.stopped)
    {
      fromDate = "";
      RecordStoreHelper rs;
      byte[] data;
      String configDateStr;
      String lastDateStr;
      RecordStoreHelper lotteryStore;
    
      rs = new RecordStoreHelper();
      rs.open("config", 4);
      // An open failure sets the stopped flag and the error message. The branch after the loop
      // turns that message into a MessageCanvas.
      if (ErrorState.isError()) {
        BarAnimator running = this.animator; if (running != null) running.cancel();
        stop();
        ErrorState.setError(0, 
          "แฟ้ม Config ผิดพลาด");
        continue;
      }
      data = new byte[rs.getRecordSize(3)];
      rs.readRecord(3, data);
      this.configText = new String(data);
      data = new byte[rs.getRecordSize(7)];
      rs.readRecord(7, data);
      String lastUpdateStr;
      try {
        // Record 7 holds a date laid out as four year digits, a separator, two month digits, a
        // separator, then the day. ByteDecoder is the fallback if the platform has no UTF-8
        // support.
        lastUpdateStr = new String(data, "UTF-8");
      } catch (UnsupportedEncodingException e) {
        lastUpdateStr = ByteDecoder.decode(data, 0, data.length);
      }
      // Anything after the tenth character is dropped, so the day is taken from index 8 to 9 at
      // most.
      if (lastUpdateStr.length() > 10) {
        lastUpdateStr = lastUpdateStr.substring(0, 10);
      }
      configDateStr = lastUpdateStr.substring(0, 4);
      lastDateStr = lastUpdateStr.substring(5, 7);
      String day = lastUpdateStr.substring(8);
      ThaiDate lotteryDate = new ThaiDate(configDateStr, lastDateStr, day);
      rs.close();

      lotteryStore = new RecordStoreHelper();
      lotteryStore.open("lottery", 4);
      if (ErrorState.isError()) {
        BarAnimator running = this.animator; if (running != null) running.cancel();
        stop();
        ErrorState.setError(0, "แฟ้ม ข้อมูล ผิดพลาด");
        continue;
      }

      // Record IDs are read as running from 1 to count. Record 1 is taken as the first draw and
      // record count as the last, so the store must hold at least one record.
      int count = lotteryStore.getNumRecords();
    
      byte[] record = new byte[lotteryStore.getRecordSize(1)];
      lotteryStore.readRecord(1, record);
      String now = new String(record);
      // The first space-separated word of each record is its draw date, in the same year-month-day
      // layout as record 7.
      String[] words = StringSplitter.split(now, ' ');
      fromDate = words[0];
    
      record = new byte[lotteryStore.getRecordSize(count)];
      lotteryStore.readRecord(count, record);
      String latest = new String(record);
      words = StringSplitter.split(latest, ' ');

      toDate = words[0];
    
      this.resultText = "มีข้อมูล จำนวนทั้งสิ้น \n";
      this.resultText = (this.resultText + count + " งวด");

      this.resultText = (this.resultText + "\n----------------\n");
    
      String configDateStrB = fromDate.substring(0, 4);
      lastDateStr = fromDate.substring(5, 7);
      String day2 = fromDate.substring(8);
      ThaiDate testDate = new ThaiDate(
        configDateStrB, lastDateStr, day2);
      this.resultText = (this.resultText + "เริ่มจากงวด\n");
      this.resultText = (this.resultText + testDate.getDateString());
    
      this.resultText = (this.resultText + "\n----------------\n");
    
      configDateStrB = toDate.substring(0, 4);
      lastDateStr = toDate.substring(5, 7);
      day2 = toDate.substring(8);
      testDate = new ThaiDate(configDateStrB, lastDateStr, 
        day2);
    
      this.resultText = (this.resultText + "ไปจนถึงงวด\n");
      this.resultText = (this.resultText + testDate.getDateString());

      this.resultText = (this.resultText + "\n----------------\n");
    
      this.resultText = (this.resultText + 
        "สามารถใช้บริการ ออนไลน์ เพื่อปรับปรุงข้อมูลและอื่น ๆ ได้ จนถึง ");
      this.resultText = (this.resultText + "[" + lotteryDate.getDateString() + "]");
      this.resultText = (this.resultText + "\n----------------\n");

      // Ends the loop after this one pass. The summary in resultText is then shown.
      BarAnimator running = this.animator; if (running != null) running.cancel();
      stop();
    
      lotteryStore.close();
    }
    if (this.cancelled) return;
    
    if (ErrorState.isError()) {
      BaseCanvas s = new MessageCanvas("มีข้อผิดพลาด", 
        ErrorState.getErrorMessage());
      s.setPrevious(this.previous);
      AppContext.getDisplay().setCurrent(s);
    } else {
      if ((this.resultText != null) && 
        (this.resultText == "")) {
      }
      
      if (this.cachedTask != null) {
        this.cachedTask = null;
      }
      String m = this.resultText;
      BaseCanvas s = new MessageCanvas("ผลลัพธ์", m);
      s.setPrevious(this.previous);
      AppContext.getDisplay().setCurrent(s);
    }
  }

  /**
   * Starts workerThread, which can be started only once per screen instance.
   */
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
   * Makes the waiting bar blink. It switches between the full span and an empty span every delay
   * milliseconds until cancelled.
   */
  class BarAnimator
    implements Runnable
  {
    public Thread animThread = new Thread(this);
    public boolean cancelled = false;
    private boolean toggle = true;
    private int delay = 0;
    /**
     * The ends are copied from the screen when the animator is built. The screen constructor has
     * already set them by then.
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
