/*
 * Runs a search over the records of the "lottery" record store and turns the matches into a text
 * report. The caller sets the criteria with setSearch, then calls startSearch, which starts the
 * worker thread whose run method reads each record. Each record goes through filterRecord and
 * formatRecord, and run also gathers the statistic chosen by resultMode. While the screen is
 * shown, a WaitingAnimator blinks the progress box as the scan advances its value. The stopped and
 * cancelled flags are shared between the UI thread and the worker, and a set cancelled flag keeps
 * run from switching to its report.
 */
package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.common.text.StringSplitter;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;
import braretia.util.ThaiDate;

/**
 * Screen that scans the "lottery" record store on its own worker thread, shows a blinking waiting
 * box with progress, then replaces itself with a MessageCanvas holding the report.
 */
public class SearchResultScreen extends BaseCanvas implements CommandListener, Runnable {
    private Command backCommand;
    private Command altCommand;
    private int canvasHeight;
    private Panel panel;
    private Layout layout;
    private Indicator searchBox;
    private ProgressBar waitingBox;
    private WaitingAnimator animator;
    private String resultText;
    private int searchMode;
    private String searchNumber;
    private int resultMode;
    /**
     * Built once with this screen as its target, and a Java Thread can be started only once, so
     * startSearch can succeed only once per instance.
     */
    public Thread worker = new Thread(this);
    /**
     * The outer loop in run sets this flag itself at the end of its first pass, so that loop body
     * normally runs once; commandAction may also set it from the UI thread.
     */
    public boolean stopped = false;
    /**
     * Written on the UI thread and read by the worker after its loop, so it is volatile so the
     * worker sees the change.
     */
    private volatile boolean cancelled = false;

    
    public SearchResultScreen() {
        // One body-font line; the waiting box is sized to two of these lines.
        canvasHeight = FontHolder.getBodyFont().getHeight();
        
        setCommandListener(this);  // ให้รู้ว่าใครเป็นผู้lisenter
        
        // คำสั่ง
        backCommand = new Command( "\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01", Command.EXIT, 1);
        addCommand(backCommand);
        // หน้าจอ
        panel = new Panel();
        layout = new Layout();
        searchBox = new Indicator(0, layout, "Search", "\u0e15\u0e32\u0e21\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02");
        waitingBox = new ProgressBar(1, layout, "Waiting",
                "\u0e01\u0e33\u0e25\u0e31\u0e07\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25...");
        
        // Init Props
        searchBox.setBounds(0, 0, ScreenCanvas.getScreenWidth()-1, ScreenCanvas.getScreenHeight()-1);
        waitingBox.setBounds(
            Layout.centerOffset(waitingBox.getTextWidth(), 0, ScreenCanvas.getMaxX()),
            Layout.centerOffset(canvasHeight*2, 0, ScreenCanvas.getMaxY()),
            waitingBox.getTextWidth(),
            canvasHeight*2);
        // The two colours are kept in these BaseCanvas fields because WaitingAnimator copies them
        // into its textColor and backgroundColor when it is built. They must be set before
        // showNotify creates an animator.
        waitingTextColor = waitingBox.getTextColor();
        waitingBackgroundColor = waitingBox.getBackgroundColor();
        // A provisional range; run replaces it with 0 to the record count before scanning.
        waitingBox.setRange(0, 720);
        waitingBox.setValue(0);
    }

    /**
     * The stop flag is checked only before each pass of the outer loop, so a scan already under
     * way still runs to its end, but its result is not shown.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only the OK branch stops the animator here; on EXIT, hideNotify stops it once the
        // previous screen replaces this canvas.
        switch (command.getCommandType()) {
            case Command.OK:
                cancelled = true;
                stopSearch();
                animator.stop();
                AppContext.getDisplay().setCurrent(previous);
                break;
            case Command.EXIT:
                cancelled = true;
                stopSearch();
                AppContext.getDisplay().setCurrent(previous);
                
                break;
        }
    }

    /**
     * Keys are translated but every value falls to default, so key presses have no effect on this
     * screen.
     */
    protected void keyPressed(int keyCode) {
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
            default:
                break;
        }
    }

    protected void paint(Graphics g) {
        searchBox.paint(g);
        waitingBox.paint(g);
    }
    
    /**
     * A new animator is made on each show because its thread, once ended by hideNotify, cannot be
     * restarted.
     */
    protected void showNotify(){
        
        animator = new WaitingAnimator(700);
        animator.start();
        
        searchBox.invalidate();
        waitingBox.invalidate();
        
        repaint();
    }
    
    protected void hideNotify(){
        animator.stop();
        animator = null;
    }
    
    /**
     * Must be called before startSearch: type 0, 1 or 2 selects record field 4, 5 or 6 for
     * matching, and mode selects which report run builds.
     */
    public void setSearch(int type, String number, int mode){
        searchMode = type;
        searchNumber = number;
        resultMode = mode;
    }
    
    /**
     * The record is split on spaces and returns null when the selected field differs from
     * searchNumber. For a searchMode outside 0 to 2 no field is checked, but formatRecord then
     * returns null, so the record still counts as unmatched.
     */
    public String filterRecord(String record){
        String match = null;
        String[] r = StringSplitter.split(record, ' ');
        
        switch(searchMode){
            case 0:
                if(!r[4].equals(searchNumber)){
                    return match;
                }
                break;
            case 1:
                if(!r[5].equals(searchNumber)){
                    return match;
                }
                break;
            case 2:
                if(!r[6].equals(searchNumber)){
                    return match;
                }
                break;
        }
        
        return formatRecord(r);
    }
    
    /**
     * Field 0 is read as year, month and day at character positions 0–3, 5–6 and 8 onward, giving
     * text such as "day monthName yy -> field". For example, year 2010 becomes 2553 and is shown
     * as 53.
     */
    public String formatRecord(String[] record){
        String result = null;
        
        // record[0] - Date
        String day = record[0].substring(8);
        // Subtracting one turns the month into a zero-based index into the short month-name array.
        int month = Integer.parseInt(record[0].substring(5,7)) - 1;
        int yearTH = Integer.parseInt(record[0].substring(0,4)) + 543;
        // Subtracting 2500 from the year plus 543 leaves a two-digit year for results from 2500 to
        // 2599.
        int year = yearTH - 2500;
        String dateStr = day + " " + ThaiDate.getMonthNamesThShort()[month] + " " + String.valueOf(year) + " -> ";
        
        switch(searchMode){
            case 0:
                result = dateStr + " " + record[4];
                break;
            case 1:
                result = dateStr + " " + record[5];
                break;
            case 2:
                result = dateStr + " " + record[6];
                break;
        }
        
        return result;
    }

    public void run() {
        String numbers = "";
        int followingCount = 0;
        int row = 0;
        // Eight counters indexed by record field 1; the report loop starts at index 1, so slot 0
        // is never shown, and a field value above 7 would throw.
        int[] stat = new int[] {0,0,0,0,0,0,0,0};
        int day = 1;
        int matchedItems = 0;
        int totalItems = 0;
        
        resultText = "";
        String header = "\u0e2a\u0e16\u0e34\u0e15\u0e34\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\n";
        header += MenuRegistry.digitLabels[searchMode] + "\n";
        header += "\u0e14\u0e39\u0e1c\u0e25\u0e41\u0e1a\u0e1a " + MenuRegistry.filterLabels[resultMode] + "\n";
        header += "\u0e40\u0e25\u0e02 [" + searchNumber + "]\n";
        header += "----------------\n";
        
        // เริ่มการทำงาน
        while( !stopped ){
            /* เริ่มอ่านข้อมูลจาก RecordStore */
            RecordStoreHelper recordStore = new RecordStoreHelper();
            recordStore.open("lottery", 4);
            
            // On an open failure, the animator is stopped and stopped is set; continue then ends
            // the loop, and the error branch after it shows the message.
            if(ErrorState.isError()){
                // The reference is copied first because hideNotify on the UI thread can set
                // animator to null between the check and the call.
                WaitingAnimator running = animator; if (running != null) running.stop();
                stopSearch();
                continue;
            }
            
            totalItems = recordStore.getNumRecords();
            // Resetting the range to the record count lets setValue(row) reach the end exactly on
            // the last record.
            waitingBox.setRange(0, totalItems);
            waitingBox.setValue(0);
            matchedItems = 0;
            // ค้นหาจาก RS
            
            /* Scan all records */
            for(row = 1; row <= totalItems; row++){
                byte[] dataRS = new byte[recordStore.getRecordSize(row)];
                recordStore.readRecord(row, dataRS);
                String record = new String(dataRS);
                String matchedRecord = filterRecord(record);
                
                /* Record is found! */
                if(matchedRecord != null){
                    resultText += matchedRecord + "\n";
                    matchedItems++;
                    
                    // Mode 0 reads the record after each match and appends its selected field; a
                    // match on the last record adds nothing because there is no next record.
                    if(resultMode == 0){
                        // collect the number drawn in the following record
                        if(row != totalItems){
                            byte[] data = new byte[recordStore.getRecordSize(row+1)];
                            recordStore.readRecord(row+1, data);
                            String[] r = StringSplitter.split(new String(data), ' ');
                            
                            switch(searchMode){
                                case 0:
                                    numbers += r[4] + " ";
                                    followingCount++;
                                    break;
                                case 1:
                                    numbers += r[5] + " ";
                                    followingCount++;
                                    break;
                                case 2:
                                    numbers += r[6] + " ";
                                    followingCount++;
                                    break;
                            }
                            
                        }
                    } else if (resultMode == 1) {
                        // Count matches per day of week
                        String[] r = StringSplitter.split(record, ' ');
                        // Field 1 of the matched record is used directly as the day index into
                        // stat.
                        day = Integer.parseInt(r[1]);
                        stat[day]++;
                    }
                }
                
                waitingBox.setValue(row);
            }
            
            // The store is closed only after a full pass; the outer loop then ends because
            // stopSearch sets stopped.
            recordStore.close();
            
            WaitingAnimator running = animator; if (running != null) running.stop();
            
            stopSearch();
        } // while
        // After a cancel, the user has already been sent back to the previous screen, so no result
        // screen is shown.
        if(cancelled) return;
        
        if(ErrorState.isError()){
            BaseCanvas result = new MessageCanvas("\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14",
                    ErrorState.getErrorMessage());
            result.setPrevious(previous);
            AppContext.getDisplay().setCurrent(result);
        } else {
            // An empty resultText means nothing matched; the report is then the header followed by
            // a fixed message.
            if(resultText == null || resultText == ""){
                resultText = header + "\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
            } else {
                
                switch(resultMode){
                    case 0:
                        header += "เลขงวดถัดไป แต่ละงวดหลังจาก [" + searchNumber + "]\n----------------\n";
                        header += numbers;
                        header += "\n";
                        header += "----------------\n";
                        break;
                    case 1:
                        String statStr = "";
                        int dayCount = 0;

                        // Days with a zero count are left out, so only days that had matches are
                        // listed.
                        for(int i = 1; i < stat.length; i++){
                            if(stat[i] == 0){
                                // nothing;
                            } else {
                                statStr += "วัน" + ThaiDate.getDayNamesTh()[i] + " " + stat[i] + " \u0e04\u0e23\u0e31\u0e49\u0e07\n";
                            }
                        }
                        
                        header += "จำแนกตามวัน\n";
                        header += "จาก " + matchedItems + " \u0e04\u0e23\u0e31\u0e49\u0e07\n";
                        header += "----------------\n";
                        header += statStr;
                        header += "----------------\n";
                        break;
                    case 2:
                        // Mode 2 reports how many records matched out of all the records scanned.
                        header += "ออกมา " + matchedItems + " \u0e04\u0e23\u0e31\u0e49\u0e07\n";
                        header += "จาก " + totalItems + " งวด\n";
                        header += "----------------\n";
                }
                
                // The header and statistics go above the list of matched lines built during the
                // scan.
                resultText = header + resultText;
            }

            
            // The result canvas gets this screen's previous, so leaving it returns past this
            // screen.
            BaseCanvas resultScreen = new MessageCanvas("\u0e1c\u0e25\u0e25\u0e31\u0e1e\u0e18\u0e4c", resultText);
            resultScreen.setPrevious(previous);
            AppContext.getDisplay().setCurrent(resultScreen);
        }
    }

    public void startSearch() {
        stopped = false;
        worker.start();
    }

    public void stopSearch() {
        stopped = true;
    }
    
    /**
     * Blinks the waiting box by swapping its text colour between the normal text colour and the
     * background colour on each tick. Each colour state lasts delay milliseconds, and each state
     * change invalidates the box and repaints the outer canvas.
     */
    class WaitingAnimator implements Runnable {

        /**
         * One thread per animator, which is why showNotify builds a fresh animator instead of
         * restarting this one.
         */
        public Thread thread = new Thread(this);
        /**
         * This field hides the outer screen's stopped inside this class, so stop() here affects
         * only the animation.
         */
        public boolean stopped = false;
        private boolean atFirstPosition = true;
        private int delay = 0;
        /**
         * The colours are copied when the animator is built, so they come from the BaseCanvas
         * fields as they were set by then.
         */
        private int textColor = waitingTextColor;
        private int backgroundColor = waitingBackgroundColor;
        private int position = 0;

        public WaitingAnimator(int delay){
            this.delay = delay;
        }
        
        public void start(){
            stopped = false;
            thread.start();
        }
        
        public void stop() {
            stopped = true;
        }
        
        public void run() {
            while(!stopped){
                try {
                    // Drawing text in the background colour hides it, so alternating the two
                    // branches makes the text blink.
                    if(atFirstPosition){
                        waitingBox.invalidate();
                        waitingBox.setTextColors(textColor, backgroundColor);
                        atFirstPosition = false;
                    } else {
                        waitingBox.invalidate();
                        waitingBox.setTextColors(backgroundColor, backgroundColor);
                        atFirstPosition = true;
                    }
                    repaint();
                    // Any exception, such as an interrupt, ends the loop.
                    Thread.sleep(delay);
                } catch (Exception e){
                    stopped = true;
                }
            }
        }
    }
    
} // class
