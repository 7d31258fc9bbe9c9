package braretia;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.protocol.MessageTags;
import braretia.support.text.ByteDecoder;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

/**
 * Waiting screen for checking a lottery number.
 * <p>
 * Works like {@link UpdateScreen} but requests {@code cgi/checknum.php}.
 * The number set via setNumber is included in the request.
 */
public class ViewNumberScreen
        extends BaseCanvas implements CommandListener, Runnable {
    private Command cancelCommand;
    private Command spareCommand;
    private Panel screenPanel;
    private Layout layout;
    private Indicator viewLabel;
    private ProgressBar waitingGauge;
    private String resultText;
    private int rowSpacing;
    private int frameOn;
    private int frameOff;
    private HttpClient httpClient;
    private String appKey;
    private String numberText;
    private String lastDate;
    private String messageId;
    private boolean updated = false;
    private boolean finished = false;
    private int count = 0;
    public Thread worker = new Thread(this);
    public boolean stopped = false;
    private volatile boolean cancelled = false;
    private BlinkTask blinker;

    public ViewNumberScreen() {
        setCommandListener(this);
        cancelCommand = new Command("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01", Command.EXIT,
                                    1);
        addCommand(cancelCommand);
        screenPanel = new Panel();
        layout = new Layout();

        rowSpacing = Layout.getFontHeight();
        viewLabel = new Indicator(10, layout,
                                  "ViewNumber",
                                  "\u0e15\u0e23\u0e27\u0e08\u0e1c\u0e25\u0e2a\u0e25\u0e32\u0e01");
        waitingGauge = new ProgressBar(45, layout,
                                       "Waiting", "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e41\u0e21\u0e48\u0e02\u0e48\u0e32\u0e22...");
        viewLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1,
                            ScreenCanvas.getScreenHeight() - 1);
        int barX = Layout.centerOffset(waitingGauge.getTextWidth(), 0,
                                      ScreenCanvas.getMaxX());
        int barY = Layout.centerOffset(2 * rowSpacing, 0,
                                       ScreenCanvas.getMaxY());
        waitingGauge.setBounds(barX, barY, waitingGauge.getTextWidth(),
                               2 * rowSpacing);
        this.frameOn = waitingGauge.getTextColor();
        this.frameOff = waitingGauge.getBackgroundColor();
        waitingGauge.setRange(0, 100);
        waitingGauge.setValue(0);
        waitingGauge.setStep(20);
        waitingGauge.start();
        screenPanel.addItem(viewLabel);
        screenPanel.addItem(waitingGauge);
    }

    /**
     * Handles commands on the "View Numbers" screen.
     * <p>
     * On OK / EXIT stops the worker and blinker and returns to the previous
     * screen.
     *
     * @param c the command invoked by the user
     * @param d the originating Displayable
     */
    public void commandAction(Command c, Displayable d) {
        switch (c.getCommandType()) {
        case Command.OK:
            cancelled = true;
            stop();
            blinker.stop();
            AppContext.getDisplay().setCurrent(previous);
            break;

        case Command.EXIT:
            cancelled = true;
            stop();
            blinker.stop();
            AppContext.getDisplay().setCurrent(previous);
            break;

        default:
        }
    }

    /**
     * Translates key events on this screen but does nothing with them.
     *
     * @param keyCode the raw key code
     */
    protected void keyPressed(int keyCode) {
        int key = GameCanvas.getInstance().translateKey(keyCode);
        switch (key) {
        default:
        }
    }

    /**
     * Paints the indicator and progress bar via the embedded {@link Panel}.
     * <p>
     * The {@link ProgressBar} animation is driven by {@link BlinkTask}.
     *
     * @param g the target graphics context
     */
    protected void paint(Graphics g) {
        screenPanel.paint(g);
    }

    /**
     * Starts the {@link BlinkTask} animation and relayouts the panel.
     */
    protected void showNotify() {
        blinker = new BlinkTask(700);
        blinker.start();
        screenPanel.relayoutAll();
        repaint();
    }

    /**
     * Stops the {@link BlinkTask} and releases its reference.
     * <p>
     * If {@link #updated} is set but {@link #finished} is not, this also
     * deletes the config, lottery and agreement stores.
     */
    protected void hideNotify() {
        if (updated && !finished) {
            RecordStoreHelper.delete("config");
            RecordStoreHelper.delete("lottery");
            RecordStoreHelper.delete("agreement");
        }
        blinker.stop();
        blinker = null;
    }

    /**
     * Sets the lottery number to be checked.
     *
     * @param num the lottery number string
     */
    public void setNumber(String num) {
        this.numberText = num;
    }

    /**
     * Background driver that sends the checknum request and handles the
     * response.
     * <p>
     * Loop body, in order:
     * 1. Read config (appKey, expiry, messageId), from the config store if
     * not cached.
     * 2. Request checknum with key, number and message id.
     * 3. Status switch:
     * - 0 -> no data (error).
     * - 1 / 7 -> server message (error); stored records are deleted.
     * - 3 -> operation not possible, with server message (error).
     * - 8 -> server message as result.
     * 4. Store a changed EXP date.
     * 5. stop(), then show the result screen, unless the user cancelled.
     *
     * If {@link ErrorState} is set, an error {@link MessageCanvas} is shown.
     */
    public void run() {
        String url = "http://wap.lotteryservice.example/cgi/checknum.php";
        this.resultText = "";
        while (!this.stopped) {
            this.appKey = ScreenCanvas.getFirstText();
            this.lastDate = ScreenCanvas.getThirdText();
            this.messageId = ScreenCanvas.getSecondText();
            if (this.appKey == null) {
                RecordStoreHelper config = new RecordStoreHelper();
                config.open("config", 4);
                if (ErrorState.isError()) {
                    BlinkTask running = blinker; if (running != null) running.stop();
                    stop();
                    ErrorState.setError(0,
                             "\u0e41\u0e1f\u0e49\u0e21 CONFIG \u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14");
                    continue;
                }
                byte[] key = new byte[config.getRecordSize(3)];
                config.readRecord(3, key);
                this.appKey = new String(key);
                byte[] exp = new byte[config.getRecordSize(7)];
                config.readRecord(7, exp);
                this.lastDate = new String(exp);
                byte[] mid = new byte[config.getRecordSize(6)];
                config.readRecord(6, mid);
                String midStr;
                try {
                    midStr = new String(mid, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    midStr = ByteDecoder.decode(mid, 0, mid.length);
                }
                String id = MessageTags.extractBetween(midStr, "<MID>", "</MID>");
                if (id == null) {
                    id = "MS9999999999";
                }
                this.messageId = id;
                config.close();
                config = null;
            }
            this.httpClient = new HttpClient();
            url = new StringBuffer().append(url)
                             .append("?app=checknum").toString();
            url = new StringBuffer().append(url)
                             .append("&key=").append(this.appKey).toString();
            url = new StringBuffer().append(url)
                             .append("&num=").append(this.numberText).toString();
            url = new StringBuffer().append(url)
                    .append("&mid=").append(this.messageId).toString();
            this.httpClient.fetch(url);
            if (ErrorState.isError()) {
                BlinkTask running = blinker; if (running != null) running.stop();
                stop();
                ErrorState.setError(0,
                         "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [http failed , -1]");
                continue;
            }
            String body = this.httpClient.getResponse();
            int status = MessageTags.parseStatusCode(body);
            switch (status) {
            case MessageTags.NONE_CODE:
                this.resultText = "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [nodata] \n";
                ErrorState.setError(0, this.resultText);
                break;
            case MessageTags.DEL_CODE:
            case MessageTags.RST_CODE:
                this.resultText = new StringBuffer().append(MessageTags.extractBetween(body,
                                                                      "<MSG>",
                                                                      "</MSG>"))
                               .append("\n")
                               .toString();
                ErrorState.setError(0, this.resultText);
                updated = true;
                RecordStoreHelper.delete("config");
                RecordStoreHelper.delete("lottery");
                RecordStoreHelper.delete("agreement");
                this.finished = true;
                BlinkTask running = blinker; if (running != null) running.stop();
                stop();
                continue;
            case MessageTags.ERR_CODE:
                this.resultText = "\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e44\u0e14\u0e49 ->\n";
                this.resultText = new StringBuffer().append(this.resultText)
                         .append(MessageTags.extractBetween(body,
                                            "<MSG>",
                                            "</MSG>"))
                         .append("\n")
                         .toString();
                ErrorState.setError(0, this.resultText);
                break;
            case MessageTags.SCS_CODE:
                this.resultText = new StringBuffer().append(MessageTags.extractBetween(body,
                                                                      "<MSG>",
                                                                      "</MSG>"))
                               .append("\n")
                               .toString();
                break;
            default:
                break;
            }
            String newExpiry = MessageTags.extractBetween(body,
                                   "<EXP>",
                                   "</EXP>");
            if (newExpiry == null) {
                newExpiry = this.lastDate;
            }
            if (!this.lastDate.equals(newExpiry)) {
                RecordStoreHelper updDate = new RecordStoreHelper();
                updDate.open("config", 4);
                if (!ErrorState.isError()) {
                    ScreenCanvas.setThirdText(newExpiry);
                    updDate.setRecord(7, newExpiry.getBytes());
                    updDate.close();
                } else {
                    ErrorState.reset();
                }
            }
            BlinkTask running = blinker; if (running != null) running.stop();
            stop();
        }
        // A cancelled request shows nothing, save the notice that the stores were deleted.
        if (cancelled && !updated) {
            return;
        }
        if (ErrorState.isError()) {
            if (this.httpClient != null) {
                this.httpClient = null;
            }
            MessageCanvas result = new MessageCanvas("\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14",
                                              ErrorState.getErrorMessage());
            if (updated) {
                result.enableRetry();
            }
            result.setPrevious(previous);
            AppContext.getDisplay().setCurrent(result);
        } else {
            if (this.httpClient != null) {
                this.httpClient = null;
            }
            String message = this.resultText;
            MessageCanvas result = new MessageCanvas("\u0e1c\u0e25\u0e25\u0e31\u0e1e\u0e18\u0e4c", message);
            result.setPrevious(previous);
            AppContext.getDisplay().setCurrent(result);
        }
    }

    /**
     * Launches the background worker thread that performs the HTTP fetch.
     */
    public void start() {
        stopped = false;
        worker.start();
    }

    /**
     * Sets the stopped flag so the worker loop exits.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Internal {@link Runnable} that animates the {@link ProgressBar}
     * on/off frames and calls {@link ProgressBar#advance()} on each tick.
     * <p>
     * Exits the loop when {@link BlinkTask#stop()} is called.
     */
    class BlinkTask
            implements Runnable {
        public Thread thread = new Thread(this);
        public boolean stopRequested = false;
        private boolean phaseOn = true;
        private int delayMs = 0;
        private int onFrame = frameOn;
        private int offFrame = frameOff;

        /**
         * Initializes a blink task with specified delay.
         *
         * @param ms delay in milliseconds between blink frames
         */
        public BlinkTask(int ms) {
            this.delayMs = ms;
        }

        /**
         * Starts the blink animation task on its own thread.
         * <p>
         * Called by ViewNumberScreen.showNotify().
         */
        public void start() {
            this.stopRequested = false;
            this.thread.start();
        }

        /**
         * Signals the blink task to terminate.
         * <p>
         * Called by ViewNumberScreen.hideNotify() and commandAction().
         */
        public void stop() {
            this.stopRequested = true;
        }

        /**
         * Main animation loop that toggles progress bar colors for blink effect.
         * <p>
         * Alternates between onFrame and offFrame color values, invalidates
         * the progress bar and panel, repaints, waits delayMs milliseconds,
         * then advances the progress bar. Runs until stop() is called or an
         * exception occurs.
         */
        public void run() {
            int count = 0;
            while (!this.stopRequested) {
                try {
                    if (phaseOn) {
                        waitingGauge.invalidate();
                        waitingGauge.setTextColors(onFrame, offFrame);
                        phaseOn = false;
                    } else {
                        waitingGauge.invalidate();
                        waitingGauge.setTextColors(offFrame, offFrame);
                        phaseOn = true;
                    }
                    screenPanel.invalidate();
                    repaint();
                    Thread.sleep(this.delayMs);
                    waitingGauge.advance();
                } catch (Exception e) {
                    stopRequested = true;
                }
            }
        }
    }
}
