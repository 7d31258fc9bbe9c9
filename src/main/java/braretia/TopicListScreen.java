/*
 * Fetches the server's list of information topics on a worker thread and opens a LotteryListScreen
 * with them, or a MessageCanvas when anything fails. The constructor builds a panel holding an
 * indicator and a progress bar. showNotify starts a ProgressTicker that blinks the bar's label and
 * turns the loader's byte count into a percentage that paint draws. resume starts the worker,
 * which reads the key, expiry and message id from ScreenCanvas or the "config" store, reads the
 * image id from "coverimage", sends them as a query and parses the tagged reply. The worker, the
 * ticker and paint share httpRequest, loading, percentText and ErrorState, and setRecordCount must
 * come before resume for its value to be sent.
 */
package braretia;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.support.text.ByteDecoder;
import braretia.protocol.MessageTags;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ContentLoader;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

public class TopicListScreen extends BaseCanvas implements CommandListener, Runnable {

    private Command cancelCommand;
    private Command nextCommand;
    private Panel panel;
    private Layout layout;
    private Indicator indicator;
    private ProgressBar progressBar;
    /**
     * Text passed to ErrorState when the server's status reply carries a message or reports no
     * data.
     */
    private String statusMessage;
    private int lineHeight;
    /**
     * These two colors are copied into each ProgressTicker when it is constructed, so the
     * constructor sets them before showNotify makes one.
     */
    private int barTextColor;
    private int barBackgroundColor;
    /**
     * Assigned in run before loading becomes true, so paint and the ticker only dereference it
     * after it exists.
     */
    private ContentLoader httpRequest;
    private String accessKey;
    private String pendingText;
    private String configValue;
    private String messageId;
    private String imageId;
    /**
     * Sent as the rec query parameter; it stays 0 if setRecordCount is not called before resume.
     */
    private int recordCount;
    /**
     * Set only when the server answers RST or DEL and the stores have been deleted; it makes run
     * show the error screen even after a cancel, and offer a retry there.
     */
    private boolean configLoaded = false;
    private boolean finished = false;
    private int counter = 0;
    /**
     * A Thread can be started only once, so resume works only once per instance.
     */
    public Thread worker = new Thread(this);
    public boolean stopped = false;
    /**
     * Written by the command handler on the UI thread and read by the worker after its loop, so
     * run returns without showing a screen.
     */
    private volatile boolean cancelled = false;
    private ProgressTicker ticker;

    /**
     * Parallel arrays indexed by topic number, filled from the H blocks of the reply.
     */
    private String[] codes = null;
    private String[] details = null;
    private String[] types = null;

    /**
     * Used when the server reports no topics, giving the list a single placeholder entry; types is
     * not replaced, so it may still be null.
     */
    private String[] defaultCodes = {"0000000000"};
    private String[] defaultDetails = {"ยังไม่มีหัวข้อใหม่"};

    private int count;
    /**
     * Total byte count taken from the loader's header, used as the divisor for the percentage; 0
     * is replaced by 100.
     */
    private int totalValue = 0;
    private String totalText = "0";
    private String percentText = "0";
    private boolean loading = false;
    /**
     * Ensures the header is read and the bar text changed only on the first frame that sees data.
     */
    private boolean totalFetched = false;

    /**
     * The progress bar runs 0..100 in steps of 20 and is started here; the blink animation itself
     * only begins in showNotify.
     */
    public TopicListScreen() {
        setCommandListener(this);
        cancelCommand = new Command("ยกเลิก", Command.EXIT, 1);
        addCommand(cancelCommand);

        panel = new Panel();
        layout = new Layout();
        lineHeight = Layout.getFontHeight();
        indicator = new Indicator(10, layout, "View", "ดูหัวข้อข้อมูล");
        progressBar = new ProgressBar(45, layout, "Waiting", "กำลังติดต่อแม่ข่าย...");
        indicator.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        int centerX = Layout.centerOffset(progressBar.getTextWidth(), 0, ScreenCanvas.getMaxX());
        int centerY = Layout.centerOffset(2 * lineHeight, 0, ScreenCanvas.getMaxY());
        progressBar.setBounds(centerX, centerY, progressBar.getTextWidth(), 2 * lineHeight);
        barTextColor = progressBar.getTextColor();
        barBackgroundColor = progressBar.getBackgroundColor();
        progressBar.setRange(0, 100);
        progressBar.setValue(0);
        progressBar.setStep(20);
        progressBar.start();
        panel.addItem(indicator);
        panel.addItem(progressBar);
    }

    /**
     * Both branches mark the request cancelled, drop the loader and topic arrays, and return to
     * the previous screen. stop only sets a flag, so a worker already inside loadUrl runs on, and
     * cancelled then makes it return quietly.
     */
    public void commandAction(Command cmd, Displayable screen) {
        switch (cmd.getCommandType()) {
            case Command.OK:
                cancelled = true;
                if (httpRequest != null) {
                    httpRequest = null;
                }
                codes = null;
                details = null;
                types = null;
                System.gc();
                stop();
                // ticker exists only after showNotify, so commands assume the screen has been
                // shown.
                ticker.stop();
                AppContext.getDisplay().setCurrent(previous);
                break;

            case Command.EXIT:
                cancelled = true;
                stop();
                ticker.stop();
                if (httpRequest != null) {
                    httpRequest = null;
                }
                codes = null;
                details = null;
                types = null;
                System.gc();
                AppContext.getDisplay().setCurrent(previous);
                break;
        }//case
    }

    /**
     * The switch has no cases, so key presses have no effect.
     */
    protected void keyPressed(int keyCode) {
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
        }
    }

    /**
     * Once the loader has received bytes, a white strip one line high is drawn just above the
     * bottom edge with the ticker's latest percentage.
     */
    protected void paint(Graphics g) {
        panel.paint(g);
        if (loading && httpRequest.getDataLength() > 0) {
            String info = percentText + "% จาก 100%";
            g.setColor(0xFFFFFF);
            g.fillRect(1, ScreenCanvas.getMaxY() - lineHeight - 2, ScreenCanvas.getScreenWidth() - 2, lineHeight);
            g.setColor(0x000000);
            g.drawString(info, 3, ScreenCanvas.getMaxY() - lineHeight - 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A new ticker is made on each show because its thread can be started only once.
     */
    protected void showNotify() {
        ticker = new ProgressTicker(700);
        ticker.start();
        panel.relayoutAll();
        repaint();
    }

    /**
     * Deletes the config, lottery and agreement stores when configLoaded is set but finished is
     * not, then stops and drops the ticker.
     */
    protected void hideNotify() {
        if (configLoaded && !finished) {
            RecordStoreHelper.delete("config");
            RecordStoreHelper.delete("lottery");
            RecordStoreHelper.delete("agreement");
        }
        ticker.stop();
        ticker = null;
    }

    public void setRecordCount(int numRecords) {
        recordCount = numRecords;
    }

    /**
     * Every path through the loop body ends with stop(), then either continue or the loop end, so
     * the body makes a single pass and the stopped flag is only checked at its top.
     */
    public void run() {

        String url = "http://wap.lottery-server.example/cgi/browsetopic.php";

        statusMessage = "";

        while (!stopped) {

            // Values cached in ScreenCanvas win; the config store is read only when no key is
            // cached.
            accessKey = ScreenCanvas.getFirstText();
            configValue = ScreenCanvas.getThirdText();
            messageId = ScreenCanvas.getSecondText();
            if (accessKey == null) {
                RecordStoreHelper recordStore = new RecordStoreHelper();
                recordStore.open("config", 4);
                // The store error is replaced by a config file message, and continue leaves the
                // loop because stop() has set the flag.
                if (ErrorState.isError()) {
                    ProgressTicker running = ticker; if (running != null) running.stop();
                    stop();
                    ErrorState.setError(0, "แฟ้ม CONFIG ผิดพลาด");
                    continue; //หยุด
                }

                // get key value from config
                byte[] keyBytes = new byte[recordStore.getRecordSize(3)];
                // Config records are read by id: 3 holds the key, 7 the expiry value and 6 the
                // welcome text that carries the MID tag.
                recordStore.readRecord(3, keyBytes);
                accessKey = new String(keyBytes);

                byte[] expBytes = new byte[recordStore.getRecordSize(7)];
                recordStore.readRecord(7, expBytes);
                configValue = new String(expBytes);

                byte[] welcomeBytes = new byte[recordStore.getRecordSize(6)];
                recordStore.readRecord(6, welcomeBytes);
                String welcomeText;
                try {
                    // Decodes as UTF-8 and falls back to ByteDecoder when the platform lacks that
                    // encoding.
                    welcomeText = new String(welcomeBytes, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    welcomeText = ByteDecoder.decode(welcomeBytes, 0, welcomeBytes.length);
                }

                String mid = MessageTags.extractBetween(welcomeText, "<MID>", "</MID>");
                if (mid == null) {
                    mid = "MS9999999999";
                }
                messageId = mid;
                // References are dropped and gc requested to free memory before the network
                // request.
                recordStore.close();
                recordStore = null;
                keyBytes = null;
                expBytes = null;
                welcomeBytes = null;
                welcomeText = null;
                System.gc();
            }

            // get image id from coverimage ภาพ
            RecordStoreHelper imageStore = new RecordStoreHelper();
            imageStore.open("coverimage", 4);
            if (ErrorState.isError()) {
                // Without a stored cover image a placeholder id is sent instead.
                imageId = "IM9999999999";
                imageStore = null;
            } else {
                byte[] imageIdBytes = new byte[imageStore.getRecordSize(1)];
                imageStore.readRecord(1, imageIdBytes);
                imageId = new String(imageIdBytes);
                imageStore.close();
                imageStore = null;
                imageIdBytes = null;
            }

            // gen http url

            ContentLoader request = httpRequest = new ContentLoader();

            //1.app
            url = url + "?app=browsetopic";

            //2.key
            url += "&key=" + accessKey;

            //3.mid
            url += "&mid=" + messageId;

            //4.max record
            url += "&rec=" + String.valueOf(recordCount);

            //5.imgid
            url += "&iid=" + imageId;

            loading = true;
            try {
                // Any exception from the load becomes the error message with a "<-1>" suffix.
                request.loadUrl(url);
            } catch (Exception ex) {
                ProgressTicker running = ticker; if (running != null) running.stop();
                stop();
                ErrorState.setError(0, ex.toString() + "<-1>");
                continue;
            }

            if (ErrorState.isError()) {
                ProgressTicker running = ticker; if (running != null) running.stop();
                stop();
                ErrorState.setError(0, "การสื่อสารขัดข้อง [http failed , -1]");
                continue; //หยุด
            }

            String response = request.getText();
            if (response == null) {
                ProgressTicker running = ticker; if (running != null) running.stop();
                stop();
                ErrorState.setError(0, "การสื่อสารขัดข้อง [null response, -1]");
                continue; //หยุด
            }

            int statusCode = MessageTags.parseStatusCode(response);
            switch (statusCode) {
                // No data is reported as an error, but the expiry update below still runs before
                // the loop ends.
                case MessageTags.NONE_CODE: // แจ้ง no data
                    statusMessage = "การสื่อสารขัดข้อง [nodata]\n";
                    ErrorState.setError(0, statusMessage);
                    break;

                // The server's message becomes the error and the local stores are deleted;
                // continue skips the expiry update because config no longer exists.
                case MessageTags.RST_CODE:
                case MessageTags.DEL_CODE:
                    //แสดงข้อผิดพลาด
                    statusMessage = MessageTags.extractBetween(response, "<MSG>", "</MSG>") + "\n";
                    ErrorState.setError(0, statusMessage);

                    //ลบการตั้งค่า
                    configLoaded = true;
                    RecordStoreHelper.delete("config");
                    RecordStoreHelper.delete("lottery");
                    RecordStoreHelper.delete("agreement");
                    finished = true;

                    ProgressTicker running = ticker; if (running != null) running.stop();
                    stop();
                    continue; // หยุด

                case MessageTags.HDR_CODE: // ได้รับข้อมูลสำเร็จ

                    // NOH gives the number of topic blocks that follow.
                    count = Integer.parseInt(MessageTags.extractBetween(response, "<NOH>", "</NOH>"));

                    // ไม่มีข้อมูลเพิ่มเติม
                    if (count <= 0) {
                        codes = null;
                        details = null;
                    } else if (count > response.length() / "<H00></H00>".length()) {
                        // ข้อมูลไม่ครบตามจำนวนหัวข้อ
                        codes = null;
                        details = null;
                        ErrorState.setError(0, "null");
                    } else{
                        codes = new String[count];
                        details = new String[count];
                        types = new String[count];

                        String[] sHead = new String[count];
                        String[] eHead = new String[count];
                        for (int i = 0; i < count; i++) {
                            // Indices below 10 are zero-padded: 3 gives "<H03>", 12 gives "<H12>".
                            if (i < 10) {
                                sHead[i] = "<H0" + String.valueOf(i) + ">";
                                eHead[i] = "</H0" + String.valueOf(i) + ">";
                            } else {
                                sHead[i] = "<H" + String.valueOf(i) + ">";
                                eHead[i] = "</H" + String.valueOf(i) + ">";
                            }
                        }
                        for (int i = 0; i < count; i++) {
                            String record = MessageTags.extractBetween(response, sHead[i], eHead[i]);
                            // A missing block sets the error and stops parsing, leaving later
                            // entries null.
                            if (record == null) {
                                ErrorState.setError(0, "null");
                                break;
                            }
                            codes[i] = MessageTags.extractBetween(record, "<COD>", "</COD>");
                            details[i] = MessageTags.extractBetween(record, "<DET>", "</DET>");
                            types[i] = MessageTags.extractBetween(record, "<TYP>", "</TYP>");
                        }
                        sHead = null;
                        eHead = null;

                        // The image is stored only when all topics parsed and the loader carries
                        // one; the reset makes a later store error come only from this save.
                        if (!ErrorState.isError() && request.hasImage()) {
                            String newImageId = request.getImageId();
                            String imageTimeStamp = request.getImageEp();
                            String imageSize = String.valueOf(request.getImageLength());
                            ErrorState.reset();

                            RecordStoreHelper rsImage = new RecordStoreHelper();
                            rsImage.open("coverimage", 4);
                            // Failing to open the store drops the image and clears the error so
                            // the topics are still shown; break leaves the switch.
                            if (ErrorState.isError()) {
                                //ไม่สามารถบันทึกภาพได้
                                request.clearImage();
                                RecordStoreHelper.delete("coverimage");
                                rsImage = null;
                                ErrorState.reset();
                                System.gc();
                                break;

                            }
                            // Record 1 holds the image id read back at the next request, 2 the
                            // size, 3 the timestamp and 4 the image bytes.
                            rsImage.setRecord(1, newImageId.getBytes());
                            rsImage.setRecord(2, imageSize.getBytes());
                            rsImage.setRecord(3, imageTimeStamp.getBytes());
                            rsImage.setRecord(4, request.getImageBytes());
                            // A failed write gets the same cleanup as a failed open, so a partial
                            // image is not kept.
                            if (ErrorState.isError()) {
                                //ไม่สามารถบันทึกภาพได้
                                rsImage.close();
                                RecordStoreHelper.delete("coverimage");
                                rsImage = null;
                                request.clearImage();
                                ErrorState.reset();
                                System.gc();
                                break;
                            }
                            request.clearImage();
                            rsImage.close();
                            rsImage = null;
                            System.gc();
                        }// has image
                    }// count > 0
                    break;

                // The error shows a fixed prefix followed by the server's MSG text.
                case MessageTags.ERR_CODE: //ไม่สามารถดำเนินการได้
                    statusMessage = "ไม่สามารถดำเนินการได้ ->\n";
                    statusMessage = statusMessage + MessageTags.extractBetween(response, "<MSG>", "</MSG>") + "\n";
                    ErrorState.setError(0, statusMessage);
                    break;
            }//case

            //อัพเดทเวลาถ้าไม่ตรงกัน
            String newExp = MessageTags.extractBetween(response, "<EXP>", "</EXP>");

            if (newExp == null) {
                newExp = configValue;
            }

            if (!configValue.equals(newExp)) {
                RecordStoreHelper storeConfig = new RecordStoreHelper();
                storeConfig.open("config", 4);
                if (ErrorState.isError()) {
                    ErrorState.reset();
                } else {
                    ScreenCanvas.setThirdText(newExp);
                    storeConfig.setRecord(7, newExp.getBytes());
                    storeConfig.close();
                }//fi
            }//fi
            // Normal end of the pass: the ticker is stopped and the loop exits.
            ProgressTicker running = ticker; if (running != null) running.stop();
            stop();
        }// while
        // A cancelled request shows nothing, save the notice that the stores were deleted.
        if (cancelled && !configLoaded) {
            return;
        }

        // Retry is offered only after the server has caused the config to be deleted.
        if (ErrorState.isError()) {
            if (httpRequest != null) {
                httpRequest = null;
            }
            System.gc();
            MessageCanvas errorScreen = new MessageCanvas("มีข้อผิดพลาด", ErrorState.getErrorMessage());
            if (configLoaded) {
                errorScreen.enableRetry();
            }
            errorScreen.setPrevious(previous);
            AppContext.getDisplay().setCurrent(errorScreen);
        } else {

            // A reply with no topics shows the placeholder entry instead of an empty list.
            if (codes == null || details == null) {
                codes = defaultCodes;
                details = defaultDetails;
            }
            // The waiting widgets are released only once the ticker thread has ended, since a
            // running ticker still paints them.
            ProgressTicker running = ticker;
            if (running != null && running.finished) {
                panel = null;
                layout = null;
                indicator = null;
                progressBar = null;
                System.gc();
            }
            BaseCanvas resultList = new LotteryListScreen("หัวข้อข้อมูล", codes, details, types);
            resultList.setPrevious(previous);
            AppContext.getDisplay().setCurrent(resultList);
        }// else
        return;
    }// run

    /**
     * A second call throws IllegalThreadStateException because the thread was already started.
     */
    public void resume() {
        stopped = false;
        worker.start();
    }

    /**
     * Only sets the flag read at the top of run's loop.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Blinks the progress bar label every delayMs by alternating its text color with the
     * background color, and keeps percentText current while data arrives.
     */
    class ProgressTicker implements Runnable {

        public Thread thread = new Thread(this);
        public boolean stopRequested = false;
        private boolean firstFrame = true;
        private int delayMs = 0;
        /**
         * Copied from the outer fields when constructed, so they reflect the bar's colors at that
         * time.
         */
        private int textColor = barTextColor;
        private int backgroundColor = barBackgroundColor;
        /**
         * Counts frames between percentage updates: it rises 0..8 and the ninth frame recomputes,
         * about every 6.3 s at 700 ms.
         */
        private int tick = 0;
        /**
         * Set when the thread ends; run reads it through the ticker to decide whether to release
         * the widgets.
         */
        private boolean finished = false;

        public ProgressTicker(int delayMs) {
            this.delayMs = delayMs;
        }

        public void start() {
            this.stopRequested = false;
            thread.start();
        }

        public void stop() {
            stopRequested = true;
        }

        public void run() {

            finished = false;

            while (!stopRequested) {
                try {
                    if (loading && httpRequest.getDataLength() > 0) {
                        if (!totalFetched) {
                            progressBar.setText("<<กำลังรับข้อมูล>>");
                            totalText = httpRequest.getHeaderString();
                            totalFetched = true;
                            // A header that is not a number throws here and the catch ends the
                            // ticker.
                            totalValue = Integer.parseInt(totalText);
                            if (totalValue == 0) {
                                // avoid division by zero
                                totalValue = 100;
                            }
                            totalFetched = true;
                        }
                        if (tick > 7) {
                            // Integer percentage of received bytes, e.g. 1000 of 4000 gives 25.
                            percentText = String.valueOf((httpRequest.getDataLength() * 100) / totalValue);
                            tick = 0;
                        } else {
                            tick++;
                        }
                    }
                    // Odd frames show the saved colors, even frames draw the text in the
                    // background color, so the label blinks.
                    if (firstFrame) {
                        progressBar.invalidate();
                        progressBar.setTextColors(textColor, backgroundColor);
                        firstFrame = false;
                    } else {
                        progressBar.invalidate();
                        progressBar.setTextColors(backgroundColor, backgroundColor);
                        firstFrame = true;
                    }
                    panel.invalidate();
                    repaint();
                    Thread.sleep(delayMs);
                    // The bar moves one step after each frame's pause.
                    progressBar.advance();

                } catch (Exception ex) {
                    // Any exception, including an interrupt, ends the animation.
                    stopRequested = true;
                }// try
            }// while
            finished = true;
        }// run
    }// class

}//TopicListScreen
