/*
 * Shows a blinking progress screen while a worker thread fetches either an image or a text message
 * from a server for the ids given to setParams, then hands the display to an image viewer or a
 * MessageCanvas. Callers must call setParams before start(), and the canvas must have been shown
 * before a command arrives, because commandAction halts the ProgressThread that showNotify
 * creates. While the canvas is visible, ProgressThread blinks the bar text and, for image
 * downloads, turns the loader's received byte count into the percent string that paint draws. The
 * worker and the animation thread share loading, contentCode, percent and the static imageLoader
 * without locking.
 */
package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import braretia.protocol.MessageTags;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ContentLoader;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

public class MainCanvas extends BaseCanvas implements CommandListener, Runnable {
    private Command exitCommand;
    private Command altCommand;
    private Panel container;
    private Layout layout;
    private Indicator resultLabel;
    private ProgressBar progressBar;
    private String message;
    private int barHeight;
    private int barTextColor;
    private int barBackgroundColor;
    private HttpClient textLoader;
    /**
     * Static, and read by ProgressThread and paint while the worker fills it, so both see the
     * current download through this field rather than through the worker's local variable.
     */
    private static ContentLoader imageLoader;
    private String key;
    /**
     * Built once with the canvas, and a Java Thread can be started only once, so start() can
     * succeed only once per instance.
     */
    public Thread worker = new Thread(this);
    public boolean stopped = false;
    /**
     * Written on the UI thread by commandAction and read by the worker after its loop; volatile
     * makes that write visible across the two threads.
     */
    private volatile boolean cancelled = false;
    private ProgressThread progressThread;
    private String tid;
    private String appName;
    private String contentType;
    private char contentCode;
    /**
     * Becomes true just before an image request starts and is never reset, so paint and
     * ProgressThread keep reading imageLoader from then on.
     */
    private boolean loading = false;
    /**
     * Guards the one-time read of the total size from the loader's header; totalSize and totalText
     * hold that value, and percent holds the last computed share.
     */
    private boolean totalKnown = false;
    private int totalSize = 0;
    private String totalText = "0";
    private String percent = "0";

    public MainCanvas() {
        // Initialize commands
        this.setCommandListener(this);
        this.exitCommand = new Command("ยกเลิก", Command.EXIT, 1);
        this.addCommand(this.exitCommand);

        // Initialize UI
        this.container = new Panel();
        this.layout = new Layout();
        this.barHeight = Layout.getFontHeight();
        this.resultLabel = new Indicator(10, this.layout, "View", "ดูรายละเอียด");
        this.progressBar = new ProgressBar(45, this.layout, "Waiting",
                "กำลังติดต่อแม่ข่าย...");

        // Layout components
        this.resultLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
        int progressX = Layout.centerOffset(this.progressBar.getTextWidth(), 0, ScreenCanvas.getMaxX());
        int progressY = Layout.centerOffset(2 * this.barHeight, 0, ScreenCanvas.getMaxY());
        // The bar is as wide as its text and two font heights tall.
        this.progressBar.setBounds(progressX, progressY, this.progressBar.getTextWidth(), 2 * this.barHeight);
        // ProgressThread copies the bar's text and background colours when it is built, so they
        // must be set before the first showNotify().
        this.barTextColor = this.progressBar.getTextColor();
        this.barBackgroundColor = this.progressBar.getBackgroundColor();
        this.progressBar.setRange(0, 100);
        this.progressBar.setValue(0);
        this.progressBar.setStep(20);
        this.progressBar.start();

        // Add components to container
        this.container.addItem(this.resultLabel);
        this.container.addItem(this.progressBar);
    }

    /**
     * stop() and halt() only raise flags, so a request already in flight still runs to its end,
     * and cancelled keeps its result from being shown. Dropping the loaders here only lets them be
     * collected; the worker keeps its own references.
     */
    public void commandAction(Command cmd, Displayable cmdable) {
        switch (cmd.getCommandType()) {
            case Command.EXIT:
            // EXIT and OK both leave this screen.
            case Command.OK:
                // Set before anything else so that the worker, when its request returns, ends
                // without replacing the screen the user has just returned to.
                this.cancelled = true;
                this.stop();
                this.progressThread.halt();
                if (this.textLoader != null) {
                    this.textLoader = null;
                }

                if (imageLoader != null) {
                    imageLoader = null;
                }
                System.gc();
                AppContext.getDisplay().setCurrent(this.previous);
        }

    }

    protected void keyPressed(int keyCode) {
        int key = GameCanvas.getInstance().translateKey(keyCode);
        switch (key) {
            default:
        }
    }

    protected void paint(Graphics g) {
        this.container.paint(g);
        // The strip appears only after an image download has received bytes, and it sits one font
        // height plus two pixels above the bottom edge, over whatever the container painted.
        if (this.loading && imageLoader.getDataLength() > 0) {
            String info = this.percent + "% จาก 100%";
            // White strip, then black text.
            g.setColor(0xFFFFFF);
            g.fillRect(1, ScreenCanvas.getMaxY() - this.barHeight - 2, ScreenCanvas.getScreenWidth() - 2, this.barHeight);
            g.setColor(0);
            g.drawString(info, 3, ScreenCanvas.getMaxY() - this.barHeight - 2, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * The first character of type picks the request: 'I' fetches an image, 'T' fetches text, and
     * any other character makes run fetch nothing and leave the display unchanged.
     */
    public void setParams(String tid, String appName, String type) {
        this.tid = tid;
        this.appName = appName;
        this.contentType = type;
    }

    protected void showNotify() {
        // A fresh animation thread on every show, since a stopped Thread cannot be restarted; 700
        // is the delay in milliseconds between blink frames.
        this.progressThread = new ProgressThread(700);
        this.progressThread.start();
        this.container.relayoutAll();
        this.repaint();
    }

    protected void hideNotify() {
        this.progressThread.halt();
        this.progressThread = null;
    }

    public void run() {
        // The key comes from ScreenCanvas when it has one; otherwise record 3 of the config store
        // supplies it.
        this.key = ScreenCanvas.getFirstText();
        this.message = "";
        ContentLoader loader = null;
        // Every path through the body ends in stop(), and each continue follows a stop(), so the
        // body runs at most once and control falls through to the display code below.
        while (!this.stopped) {
            // Fetch key if not provided
            if (this.key == null) {
                RecordStoreHelper rsHelper = new RecordStoreHelper();
                rsHelper.open("config", 4);
                if (ErrorState.isError()) {
                    // config could not be read: the error is shown via MessageCanvas after the loop
                    ProgressThread running = progressThread; if (running != null) running.halt();
                    stop();
                    ErrorState.setError(0, "แฟ้ม CONFIG ผิดพลาด");
                    continue;
                }
                int recId = 3;
                int recSize = rsHelper.getRecordSize(recId);
                // The whole record is read into a buffer of its exact size and turned into the key
                // with the platform's default character encoding.
                byte[] buf = new byte[recSize];
                rsHelper.readRecord(recId, buf);
                this.key = new String(buf);
                rsHelper.close();
                buf = null;
                rsHelper = null;
                System.gc();

            }

            // Get content
            this.contentCode = this.contentType.charAt(0);
            switch (this.contentCode) {

                case 'I': {
                    String fetchURL = "http://wap.service.example/cgi/imgcont.php";
                    loader = imageLoader = new ContentLoader();
                    fetchURL = fetchURL + "?app=" + "imgcont";
                    fetchURL = fetchURL + "&key=" + key;
                    fetchURL = fetchURL + "&tid=" + tid;
                    // Set before the request starts, so the animation thread and paint can show
                    // progress while bytes are still arriving.
                    this.loading = true;
                    try {
                        loader.loadUrl(fetchURL);
                    } catch (Exception ex) {
                        ProgressThread running = progressThread; if (running != null) running.halt();
                        stop();
                        ErrorState.setError(0, ex.toString() + "<-1>");
                        continue;
                    }

                    if (ErrorState.isError()) {
                        ProgressThread running = progressThread; if (running != null) running.halt();
                        stop();
                        // Keeps the message already recorded by the failed load and only
                        // re-asserts the error flag.
                        ErrorState.setError(0, ErrorState.getErrorMessage());
                        continue;
                    }
                    if (loader.isLoaded()) {
                        String responseText = loader.getText();
                        // Only ERR_CODE counts as a failure here; any other status leaves the
                        // image check after the loop to decide whether the download is usable.
                        int statusTag = MessageTags.parseStatusCode(responseText);
                        switch (statusTag) {
                            case MessageTags.ERR_CODE:
                                message = "ไม่สามารถดำเนินการได้ ->\n";
                                message += MessageTags.extractBetween(responseText, "<MSG>", "</MSG>") + "\n";
                                ErrorState.setError(0, message);

                        }

                    }

                    break;
                }
                case 'T': {
                    String fetchURL = "http://wap.service.example/cgi/txtcont.php";
                    HttpClient client = this.textLoader = new HttpClient();
                    fetchURL = fetchURL + "?app=" + "txtcont";
                    fetchURL = fetchURL + "&key=" + key;
                    fetchURL = fetchURL + "&tid=" + tid;
                    client.fetch(fetchURL);
                    if (ErrorState.isError()) {
                        ProgressThread running = progressThread; if (running != null) running.halt();
                        stop();
                        ErrorState.setError(0, "การสื่อสารขัดข้อง [http failed , -1]");
                        continue;
                    }
                    String responseText = client.getResponse();

                    int statusTag = MessageTags.parseStatusCode(responseText);
                    // NONE_CODE and ERR_CODE become errors, CON_CODE carries the text to show, and
                    // any other status leaves message empty, so an empty MessageCanvas is shown.
                    switch (statusTag) {
                        case MessageTags.NONE_CODE:
                            message = "การสื่อสารขัดข้อง [nodata] \n";
                            ErrorState.setError(0, message);
                            break;
                        case MessageTags.ERR_CODE:
                            message = "ไม่สามารถดำเนินการได้ ->\n";
                            message += MessageTags.extractBetween(responseText, "<MSG>", "</MSG>") + "\n";
                            ErrorState.setError(0, message);
                            break;
                        case MessageTags.CON_CODE:
                            message = MessageTags.extractBetween(responseText, "<MSG>", "</MSG>") + "\n";
                            break;

                    }
                    break;
                }
            }
            ProgressThread running = progressThread; if (running != null) running.halt();
            this.stop();

        }
        // The user already left through commandAction, so no result or error screen is pushed over
        // the previous screen.
        if (this.cancelled) {
            return;
        }
        // display if error
        if (ErrorState.isError()) {
            if (this.textLoader != null) {
                this.textLoader = null;
            }

            if (imageLoader != null) {
                imageLoader = null;
            }
            MessageCanvas errDis = new MessageCanvas("มีข้อผิดพลาด", ErrorState.getErrorMessage());
            errDis.setPrevious(this.previous);
            AppContext.getDisplay().setCurrent(errDis);
        } else {
            switch (this.contentCode) {
                case 'I':
                    if (loader.hasImage()) {
                        try {

                            ProgressThread running = this.progressThread;
                            // The UI objects are dropped only after the animation loop has ended,
                            // because a running loop still calls progressBar and container on each
                            // frame.
                            if (running != null && running.finished) {
                                this.container = null;
                                this.layout = null;
                                this.resultLabel = null;
                                this.progressBar = null;

                            }
                            Runtime.getRuntime().gc();
                            Thread.sleep(200L);
                            // large images may not fit into free memory on some platforms
                            boolean res = false;
                            // Pixel count decides the memory check: 320 by 240 gives 76800, under
                            // the 90000 limit, so that image is always decoded; 400 by 300 gives
                            // 120000 and is checked against free memory.
                            int total = loader.getImageWidth() * loader.getImageHeight();
                            // Refusal starts as true when a large image meets under 400000 free
                            // bytes; on the Nokia platform code or platform code 14 it is then
                            // cleared again unless the MIDP level is 10.
                            if (total > 90000 && Runtime.getRuntime().freeMemory() < 400000L) {
                                res = true;
                                if (ScreenCanvas.getPlatformCode() == ScreenCanvas.PLATFORM_NOKIA) {
                                    res = false;
                                    if (ScreenCanvas.getMidpLevel() == 10) {
                                        res = true;
                                    }
                                }
                                if (ScreenCanvas.getPlatformCode() == 14) {
                                    res = false;
                                    if (ScreenCanvas.getMidpLevel() == 10) {
                                        res = true;
                                    }
                                }
                            }
                            if (res) {
                                loader.clearImage();
                                imageLoader = null;
                                Runtime.getRuntime().gc();
                                message = "หน่วยความจำไม่เพียงพอที่จะแสดงภาพได้";
                                MessageCanvas msgCanvas = new MessageCanvas("ข้อความ", message);
                                msgCanvas.setPrevious(this.previous);
                                AppContext.getDisplay().setCurrent(msgCanvas);
                            } else {
                                // A decoding failure from createImage lands in the catch below and
                                // is reported with the exception text.
                                ImageViewerScreen ivs = new ImageViewerScreen(Image.createImage(loader.getImageBytes(), 0,
                                        loader.getImageBytes().length));
                                ivs.setPrevious(this.previous);
                                AppContext.getDisplay().setCurrent(ivs);
                            }
                        } catch (Exception e) {
                            message = "ข้อมูลรูปภาพผิดพลาด -> " + e.toString();
                            MessageCanvas msgCanvas = new MessageCanvas("มีข้อผิดพลาด", message);
                            msgCanvas.setPrevious(this.previous);
                            AppContext.getDisplay().setCurrent(msgCanvas);
                        }

                    } else {
                        // Without image data the loader is cleared and a generic image error is
                        // shown instead.
                        loader.clearImage();
                        imageLoader = null;
                        System.gc();
                        message = "ข้อมูลรูปภาพผิดพลาด";
                        MessageCanvas msgCanvas = new MessageCanvas("มีข้อผิดพลาด", message);
                        msgCanvas.setPrevious(this.previous);
                        AppContext.getDisplay().setCurrent(msgCanvas);
                    }
                    break;
                case 'T':
                    // A text result never uses the image loader, so only the static reference is
                    // released before the message is shown.
                    imageLoader = null;
                    System.gc();
                    MessageCanvas msgCanvas = new MessageCanvas("ดูรายละเอียด", message);
                    msgCanvas.setPrevious(this.previous);
                    AppContext.getDisplay().setCurrent(msgCanvas);
                    break;
            }
        }

    }

    public void start() {
        this.stopped = false;
        this.worker.start();
    }

    public void stop() {
        this.stopped = true;
    }

    /**
     * Animation loop for the progress bar: each frame swaps the text colour, repaints the canvas,
     * sleeps delayMs and advances the bar until halt() or an exception stops it.
     */
    class ProgressThread implements Runnable {
        public Thread thread = new Thread(this);
        public boolean stopped = false;
        private boolean upPhase = true;
        private int delayMs = 0;
        private int textColor = MainCanvas.this.barTextColor;
        private int backgroundColor = MainCanvas.this.barBackgroundColor;
        private int frameCounter = 0;
        /**
         * Set only once the loop has exited, so the worker can tell whether the UI objects are
         * still in use.
         */
        private boolean finished = false;

        public ProgressThread(int delayMs) {
            this.delayMs = delayMs;
        }

        public void start() {
            this.stopped = false;
            this.thread.start();
        }

        public void halt() {
            this.stopped = true;
        }

        public void run() {
            this.frameCounter = 0;
            this.finished = false;
            while (!stopped) {
                try {
                    // This applies to image downloads only.
                    if (MainCanvas.this.loading && MainCanvas.this.contentCode == 'I'
                            && MainCanvas.imageLoader.getDataLength() > 0) {
                        if (!MainCanvas.this.totalKnown) {
                            MainCanvas.this.progressBar.setText("<<กำลังรับข้อมูล>>");
                            // The header value is parsed as the total byte count; a non-numeric
                            // value throws, which the catch below turns into the end of the
                            // animation.
                            MainCanvas.this.totalText = MainCanvas.imageLoader.getHeaderString();
                            MainCanvas.this.totalKnown = true;
                            MainCanvas.this.totalSize = Integer.parseInt(MainCanvas.this.totalText);
                            if (MainCanvas.this.totalSize == 0) {
                                // A zero total is replaced by 100 so the percent division below
                                // never divides by zero.
                                MainCanvas.this.totalSize = 100;
                            }

                            MainCanvas.this.totalKnown = true;
                        }

                        // The counter climbs from 0 to 8 across eight frames and the percent is
                        // computed on the ninth, so with a 700 ms delay it refreshes about every
                        // 6.3 seconds.
                        if (this.frameCounter > 7) {
                            MainCanvas.this.percent = String
                                    .valueOf(MainCanvas.imageLoader.getDataLength() * 100 / MainCanvas.this.totalSize);
                            this.frameCounter = 0;
                        } else {
                            ++this.frameCounter;
                        }
                    }

                    // Alternate frames draw the text in its own colour and in the background
                    // colour, so the label blinks on and off once per two frames.
                    if (this.upPhase) {
                        MainCanvas.this.progressBar.invalidate();
                        MainCanvas.this.progressBar.setTextColors(this.textColor, this.backgroundColor);
                        this.upPhase = false;
                    } else {
                        MainCanvas.this.progressBar.invalidate();
                        MainCanvas.this.progressBar.setTextColors(this.backgroundColor, this.backgroundColor);
                        this.upPhase = true;
                    }

                    MainCanvas.this.container.invalidate();
                    MainCanvas.this.repaint();
                    Thread.sleep(this.delayMs);
                    MainCanvas.this.progressBar.advance();
                } catch (Exception e) {
                    // Any exception ends the loop, after which finished is set.
                    this.stopped = true;
                }
            }
            this.finished = true;
        }
    }
}
