package braretia;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.protocol.MessageTags;
import braretia.support.text.ByteDecoder;
import braretia.common.text.StringSplitter;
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
import braretia.util.ThaiDate;

/**
 * Waiting screen shown while the app fetches lottery data updates.
 * <p>
 * Shows an indicator and a {@link ProgressBar} whose text colors are toggled
 * by a {@link BlinkTask}. The request runs on this screen's worker thread:
 * it reads the app key, expiry and message id from the config store, takes
 * the date of the last stored lottery record and requests
 * {@code cgi/updatedata.php?app=updatedata}. With status 9 the response
 * carries NOR (number of rows) and R01..R&lt;nor&gt; rows, which are added to
 * the lottery store. The outcome is shown on a {@link MessageCanvas}.
 */
public class UpdateScreen
        extends BaseCanvas implements CommandListener, Runnable {
    private Command cancelCommand;
    private Command spareCommand;
    private Panel screenPanel;
    private Layout layout;
    private Indicator updateLabel;
    private ProgressBar waitingGauge;
    private String resultText;
    private int rowSpacing;
    private int frameOn;
    private int frameOff;
    private HttpClient httpClient;
    private String appKey;
    private String lastDate;
    private String messageId;
    private String expiry;
    private boolean updated = false;
    private boolean finished = false;
    private int newCount = 0;
    public Thread worker = new Thread(this);
    public boolean stopped = false;
    private volatile boolean cancelled = false;
    private BlinkTask blinker;

    public UpdateScreen() {
        setCommandListener(this);
        cancelCommand = new Command("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01", Command.EXIT,
                                    1);
        addCommand(cancelCommand);
        screenPanel = new Panel();
        layout = new Layout();

        rowSpacing = Layout.getFontHeight();
        updateLabel = new Indicator(10,
                                    layout, "Update",
                                    "\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e41\u0e21\u0e48\u0e02\u0e48\u0e32\u0e22");
        waitingGauge = new ProgressBar(45,
                                       layout, "Waiting",
                                       "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e41\u0e21\u0e48\u0e02\u0e48\u0e32\u0e22...");
        updateLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1,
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
        screenPanel.addItem(updateLabel);
        screenPanel.addItem(waitingGauge);
    }

    /**
     * Handle UpdateScreen commands:
     * - OK / EXIT: stop the update worker and blinker, return to the previous
     * screen.
     *
     * @param c the command selected
     * @param d the displayable (this screen)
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
            // No-op for unrecognized commands.
        }
    }

    /**
     * Handle keyboard input on the update screen.
     * <p>
     * All input is ignored.
     *
     * @param keyCode the key code pressed
     */
    protected void keyPressed(int keyCode) {
        int key = GameCanvas.getInstance().translateKey(keyCode);
        switch (key) {
        default:
            // Ignore all keypresses; screen is read-only.
        }
    }

    /**
     * Paint the update screen.
     * <p>
     * Delegates to the screen panel, which renders the indicator and the
     * progress bar.
     *
     * @param g the graphics context to draw on
     */
    protected void paint(Graphics g) {
        screenPanel.paint(g);
    }

    /**
     * Called when the update screen becomes visible.
     * <p>
     * Starts the BlinkTask animator and relayouts the panel.
     */
    protected void showNotify() {
        blinker = new BlinkTask(700);
        blinker.start();
        screenPanel.relayoutAll();
        repaint();
    }

    /**
     * Called when the update screen is hidden from view.
     * <p>
     * If the updated flag is set but the finished flag is not, clears the
     * stored config, lottery data and agreement records. Stops and clears
     * the blink animator.
     */
    protected void hideNotify() {
        if ((updated) && (!finished)) {
            RecordStoreHelper.delete("config");
            RecordStoreHelper.delete("lottery");
            RecordStoreHelper.delete("agreement");
        }
        blinker.stop();
        blinker = null;
    }

    /**
     * Worker thread that checks for and stores lottery data updates.
     * <p>
     * Workflow:
     * 1. Load app config (app key, expiry date, message id) from the config
     * store if it is not cached.
     * 2. Read the date of the last lottery record.
     * 3. Request cgi/updatedata.php with app key, last date and message id.
     * 4. Handle the response status:
     * - 0: no data (error).
     * - 1 or 7: server message (error); stored records are deleted.
     * - 3: operation not possible, with server message (error).
     * - 9: parse NOR rows and add those with a new date to the store.
     * 5. Store a changed expiry date from the EXP tag.
     * <p>
     * Every path stops the loop; the result or error is then shown on a
     * {@link MessageCanvas}, unless the user cancelled.
     */
    public void run() {
        String url = "http://wap.lotteryservice.example/cgi/updatedata.php";
        resultText = "";
        while (!this.stopped) {
            appKey = ScreenCanvas.getFirstText();
            expiry = ScreenCanvas.getThirdText();
            messageId = ScreenCanvas.getSecondText();
            if (appKey == null) {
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
                appKey = new String(key);
                byte[] exp = new byte[config.getRecordSize(7)];
                config.readRecord(7, exp);
                expiry = new String(exp);
                byte[] mid = new byte[config.getRecordSize(6)];
                config.readRecord(6, mid);
                String midStr;
                try {
                    midStr = new String(mid, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    midStr = ByteDecoder.decode(mid, 0, mid.length);
                }
                String id = MessageTags.extractBetween(midStr,
                                "<MID>",
                                "</MID>");
                if (id == null) {
                    id = "MS9999999999";
                }
                messageId = id;
                config.close();
                config = null;
                mid = null;
            }
            RecordStoreHelper lotteryStore = new RecordStoreHelper();
            lotteryStore.open("lottery", 4);
            if (ErrorState.isError()) {
                BlinkTask running = blinker; if (running != null) running.stop();
                stop();
                ErrorState.setError(0,
                         "\u0e41\u0e1f\u0e49\u0e21 data \u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14");
                continue;
            }
            int lastId = lotteryStore.getNumRecords();
            byte[] lastRecord = new byte[lotteryStore.getRecordSize(lastId)];
            lotteryStore.readRecord(lastId, lastRecord);
            String latest = new String(lastRecord);
            String[] parts = StringSplitter.split(latest, ' ');
            lastDate = parts[0];
            httpClient = new HttpClient();
            url = new StringBuffer().append(url)
                                    .append("?app=updatedata")
                                    .toString();
            url = new StringBuffer().append(url)
                                    .append("&key=")
                                    .append(appKey)
                                    .toString();
            url = new StringBuffer().append(url)
                                    .append("&date=")
                                    .append(lastDate)
                                    .toString();
            url = new StringBuffer().append(url)
                                    .append("&mid=")
                                    .append(messageId)
                                    .toString();
            httpClient.fetch(url);
            if (ErrorState.isError()) {
                lotteryStore.close();
                BlinkTask running = blinker; if (running != null) running.stop();
                stop();
                ErrorState.setError(0,
                         "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [http failed , -1]");
                continue;
            }
            String body = httpClient.getResponse();
            int status = MessageTags.parseStatusCode(body);
            switch (status) {
            case 0:
                resultText = "\u0e01\u0e32\u0e23\u0e2a\u0e37\u0e48\u0e2d\u0e2a\u0e32\u0e23\u0e02\u0e31\u0e14\u0e02\u0e49\u0e2d\u0e07 [nodata] \n";
                ErrorState.setError(0, resultText);
                break;
            case 1:
            case 7:
                resultText = new StringBuffer().append(MessageTags.extractBetween(body,
                                                                 "<MSG>",
                                                                 "</MSG>"))
                          .append("\n")
                          .toString();
                ErrorState.setError(0, resultText);
                lotteryStore.close();
                updated = true;
                RecordStoreHelper.delete("config");
                RecordStoreHelper.delete("lottery");
                RecordStoreHelper.delete("agreement");
                finished = true;
                BlinkTask running = blinker; if (running != null) running.stop();
                stop();
                continue;
            case 3:
                resultText = "\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e14\u0e33\u0e40\u0e19\u0e34\u0e19\u0e01\u0e32\u0e23\u0e44\u0e14\u0e49 ->\n";
                resultText = new StringBuffer().append(resultText)
                          .append(MessageTags.extractBetween(body,
                                             "<MSG>",
                                             "</MSG>"))
                          .append("\n")
                          .toString();
                ErrorState.setError(0, resultText);
                break;
            case 9: {
                String countStr = MessageTags.extractBetween(body,
                                     "<NOR>",
                                     "</NOR>");
                int nor = Integer.parseInt(countStr);
                // Every row needs its own tags in the body, so the body
                // length bounds the number of rows it can carry.
                if ((nor <= 0) || (nor > body.length())) {
                    resultText = "\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e40\u0e01\u0e34\u0e14\u0e02\u0e36\u0e49\u0e19 [UPD]\n";
                    ErrorState.setError(0, resultText);
                    break;
                }
                // Row tags are <R01>..<R09>, then <R10> and up.
                String[] rOpen = new String[nor + 1];
                String[] rClose = new String[nor + 1];
                for (int i = 1; i <= nor; i++) {
                    if (i < 10) {
                        rOpen[i] = new StringBuffer().append("<R0")
                                                     .append(String.valueOf(i))
                                                     .append(">")
                                                     .toString();
                        rClose[i] = new StringBuffer().append("</R0")
                                                      .append(String.valueOf(i))
                                                      .append(">")
                                                      .toString();
                    } else {
                        rOpen[i] = new StringBuffer().append("<R")
                                                     .append(String.valueOf(i))
                                                     .append(">")
                                                     .toString();
                        rClose[i] = new StringBuffer().append("</R")
                                                      .append(String.valueOf(i))
                                                      .append(">")
                                                      .toString();
                    }
                }
                String[] records = new String[nor + 1];
                for (int i = 1; i <= nor; i++) {
                    records[i] = MessageTags.extractBetween(body,
                                  rOpen[i],
                                  rClose[i]);
                    if (records[i] == null) {
                        ErrorState.setError(0, "null");
                        break;
                    }
                }
                if (ErrorState.isError()) {
                    resultText = "\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e40\u0e01\u0e34\u0e14\u0e02\u0e36\u0e49\u0e19 [INFO]\n";
                    ErrorState.setError(0, resultText);
                    break;
                }
                newCount = 0;
                for (int i = 1; i <= nor; i++) {
                    String[] parsed = StringSplitter.split(records[i],
                                                           ' ');
                    if (!lastDate.equals(parsed[0])) {
                        lotteryStore.addRecord(records[i].getBytes());
                        newCount++;
                    }
                }
                if (ErrorState.isError()) {
                    resultText = "\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14\u0e40\u0e01\u0e34\u0e14\u0e02\u0e36\u0e49\u0e19 [WRITE]\n";
                    ErrorState.setError(0, resultText);
                    break;
                }
                if (newCount == 0) {
                    resultText = "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e43\u0e2b\u0e21\u0e48\u0e17\u0e35\u0e48\u0e15\u0e49\u0e2d\u0e07\u0e16\u0e39\u0e16\u0e1b\u0e23\u0e31\u0e1a\u0e1b\u0e23\u0e38\u0e07 \u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e1b\u0e31\u0e08\u0e08\u0e38\u0e1a\u0e31\u0e19\u0e40\u0e1b\u0e47\u0e19\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14\u0e41\u0e25\u0e49\u0e27";
                    break;
                }
                resultText = "\u0e1b\u0e23\u0e31\u0e1a\u0e1b\u0e23\u0e38\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e2a\u0e21\u0e1a\u0e39\u0e23\u0e13\u0e4c \n-----------\n";
                resultText = new StringBuffer().append(resultText)
                     .append("\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e43\u0e2b\u0e21\u0e48 ")
                     .append(String.valueOf(newCount))
                     .append(" \u0e07\u0e27\u0e14\u0e14\u0e31\u0e07\u0e19\u0e35\u0e49\n-----------\n")
                     .toString();
                for (int i = 1; i <= nor; i++) {
                    String[] parsed = StringSplitter.split(records[i],
                                                           ' ');
                    if (!lastDate.equals(parsed[0])) {
                        String raw = parsed[0];
                        ThaiDate thaiDate = new ThaiDate(raw.substring(0, 4),
                                                         raw.substring(5, 7),
                                                         raw.substring(8));
                        resultText = new StringBuffer().append(resultText)
                             .append(thaiDate.getDateString())
                             .append("\n")
                             .toString();
                    }
                }
                break;
            }
            default:
                break;
            }
            lotteryStore.close();
            String newExpiry = MessageTags.extractBetween(body,
                                    "<EXP>",
                                    "</EXP>");
            if (newExpiry == null) {
                newExpiry = expiry;
            }
            if (!expiry.equals(newExpiry)) {
                RecordStoreHelper updDate = new RecordStoreHelper();
                updDate.open("config", 4);
                if (ErrorState.isError()) {
                    ErrorState.reset();
                } else {
                    ScreenCanvas.setThirdText(newExpiry);
                    updDate.setRecord(7, newExpiry.getBytes());
                    updDate.close();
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
            if (httpClient != null) {
                httpClient = null;
            }
            MessageCanvas result = new MessageCanvas("\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14",
                                              ErrorState.getErrorMessage());
            if (updated) {
                result.enableRetry();
            }
            result.setPrevious(previous);
            AppContext.getDisplay().setCurrent(result);
        } else {
            if ((resultText != null) && (resultText == "")) {
                ;
            }
            if (httpClient != null) {
                httpClient = null;
            }
            String message = resultText;
            MessageCanvas result = new MessageCanvas("\u0e1c\u0e25\u0e25\u0e31\u0e1e\u0e18\u0e4c",
                                              message);
            result.setPrevious(previous);
            AppContext.getDisplay().setCurrent(result);
        }
    }

    /**
     * Start the background update worker thread.
     * <p>
     * Sets the stopped flag to false and starts the worker thread.
     */
    public void start() {
        stopped = false;
        worker.start();
    }

    /**
     * Stop the background update worker thread.
     * <p>
     * Sets the stopped flag to true so the worker loop exits. The blink
     * animator is stopped separately.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Inner class that animates the progress bar blink effect.
     * <p>
     * Toggles the progress bar's text colors at intervals on its own thread
     * and advances the progress bar after each frame.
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
         * Create a new blink task with the given delay between frames.
         *
         * @param ms delay in milliseconds between each animation frame
         */
        public BlinkTask(int ms) {
            this.delayMs = ms;
        }

        /**
         * Start the blink animator thread.
         */
        public void start() {
            this.stopRequested = false;
            this.thread.start();
        }

        /**
         * Stop the blink animator thread.
         */
        public void stop() {
            this.stopRequested = true;
        }

        /**
         * Main animation loop.
         * <p>
         * Alternates the progress bar's text colors, repaints, sleeps for
         * delayMs, then advances the progress bar. Exits when stopRequested
         * is set or an exception occurs.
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
                    Thread.sleep(delayMs);
                    waitingGauge.advance();
                } catch (Exception e) {
                    stopRequested = true;
                }
            }
        }
    }
}
