/*
 * Fetches a short lottery result from a web service on a background thread while blinking progress
 * text is shown, then replaces itself with a MessageCanvas holding either the result or an error.
 * The worker's run builds a query from a key and a message id, which come from ScreenCanvas or,
 * failing that, from records 3, 6 and 7 of the config store. It fetches the query with HttpClient
 * and branches on the status code that MessageTags parses from the reply. A changed message id or
 * expiry in the reply is written back to the config store, and ErrorState carries failures from
 * each step to the final error screen. startWorker must be called after construction; a
 * WaitingAnimator is created in each showNotify and stopped in hideNotify or when the worker ends.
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
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

public class ResultFetchScreen extends BaseCanvas implements CommandListener,
        Runnable {
    private Command exitCommand, backCommand;
    private Panel widgets;
    private Layout layout;
    private Indicator resultView;
    private ProgressBar progressView;
    private String resultMessage;
    private int spacing;
    private int progressTextColor, progressBackgroundColor;
    private WaitingAnimator animator;

    private HttpClient http;
    /**
     * key, expiry and messageId are reloaded at the start of each pass of run, and expiry is later
     * compared with the reply's EXP tag.
     */
    private String key, pendingText, expiry, messageId;
    /**
     * showedMessage marks that a DEL or RST notice was produced; configCleared marks that the
     * worker has already deleted the three record stores, which hideNotify checks before deleting
     * them itself.
     */
    private boolean showedMessage = false, configCleared = false;
    private int counter = 0;

    /**
     * A Java Thread can be started only once, so startWorker may be called at most once per
     * screen; a second call throws IllegalThreadStateException.
     */
    public Thread worker = new Thread(this);
    public boolean stopped = false;
    /**
     * Volatile because commandAction sets it on the UI thread while run reads it on the worker
     * thread after its loop.
     */
    private volatile boolean cancelled = false;

    public ResultFetchScreen() {
        setCommandListener(this);
        exitCommand = new Command("ยกเลิก", Command.EXIT, 1);
        addCommand(exitCommand);
        widgets = new Panel();
        layout = new Layout();
        spacing = Layout.getFontHeight();
        
        resultView = new Indicator(10, layout, "View", "ดูผลสลาก");
        progressView = new ProgressBar(45, layout, "Waiting", "กำลังติดต่อแม่ข่าย...");
        
        resultView.setBounds(0,0,ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() -1);
        // The progress box is as wide as its text and two font lines high, and both offsets are
        // computed by Layout.centerOffset against the screen's maximum coordinates.
        int px = Layout.centerOffset(progressView.getTextWidth(), 0, ScreenCanvas.getMaxX());
        int py = Layout.centerOffset(spacing*2, 0, ScreenCanvas.getMaxY());
        progressView.setBounds(px, py, progressView.getTextWidth(), spacing*2);
        // The original colors are saved before any blinking, so each WaitingAnimator built later
        // in showNotify starts from the real text and background pair rather than a blinked one.
        progressTextColor = progressView.getTextColor();
        progressBackgroundColor = progressView.getBackgroundColor();
        progressView.setRange(0, 100);
        progressView.setValue(0);
        progressView.setStep(20);
        progressView.start();
        
        widgets.addItem(resultView);
        widgets.addItem(progressView);
    }

    /**
     * OK and EXIT act alike: cancelled is set before the worker is stopped, so that when run
     * leaves its loop it returns without showing a screen unless a DEL or RST notice was produced.
     */
    public void commandAction(Command c, Displayable d) {
        switch (c.getCommandType()) {
        case Command.OK:
            cancelled = true;
            stopWorker();
            animator.stop();
            AppContext.getDisplay().setCurrent(previous);
            break;
        case Command.EXIT:
            cancelled = true;
            stopWorker();
            animator.stop();
            AppContext.getDisplay().setCurrent(previous);
            break;
        }
    }

    /**
     * No key is handled here; every translated key falls to the default case.
     */
    protected void keyPressed(int k) {
        switch (GameCanvas.getInstance().translateKey(k)) {
        default:
            break;
        }
    }

    protected void paint(Graphics g) {
        widgets.paint(g);
    }
    
    protected void showNotify() {
        // A new animator is made each time the screen is shown, because its Thread cannot be
        // started again once it has run.
        animator = new WaitingAnimator(700); //show 700 milli seconds        
        animator.start();  //start wait cursor
        widgets.relayoutAll();
        repaint();
    }

    protected void hideNotify() {
        // Deletes the three stores only if a DEL or RST notice was flagged but the worker has not
        // yet finished deleting them.
        if(showedMessage && !configCleared){ // process exit before receiving a message
            RecordStoreHelper.delete("config");
            RecordStoreHelper.delete("lottery");
            RecordStoreHelper.delete("agreement");
        }
        animator.stop();  //stop waiting cursors
        // Because this field can become null here, run copies animator into a local variable
        // before stopping it.
        animator=null; //free memory
    }

    /**
     * Every path through the loop body ends in stopWorker, so run makes a single pass unless an
     * exception escapes it; after the loop, ErrorState decides whether the error screen or the
     * result screen is shown.
     */
    public void run() {
        String url = "http://wap.lottery-results.example/cgi/shortresult.php";
        resultMessage ="";
        while(!stopped){
            //create query statement
            key = ScreenCanvas.getFirstText(); 
            expiry = ScreenCanvas.getThirdText();
            messageId = ScreenCanvas.getSecondText();
            
            // Without an in-memory key, the key, expiry and message text come from records 3, 7
            // and 6 of the config store; key and expiry use the platform default encoding, and the
            // message uses UTF-8 with ByteDecoder as the fallback.
            if (key == null) {
                //read config
                RecordStoreHelper recordStore = new RecordStoreHelper();
                recordStore.open("config", 4);
                // If opening the store fails, the animator is stopped and the error text replaced;
                // continue then reaches the loop test, which exits because stopped is now set.
                if(ErrorState.isError()){
                    WaitingAnimator running = animator; if (running != null) running.stop();
                    stopWorker();
                    ErrorState.setError(0, "แฟ้ม CONFIG ผิดพลาด");
                    continue;
                }
                //-------Find KEY------------------------
                int idx = 3;
                byte[] temp = new byte[recordStore.getRecordSize(idx)];
                recordStore.readRecord(idx, temp);
                key = new String(temp);
                
                //-----------Read Period---------------------
                idx = 7;
                temp = new byte[recordStore.getRecordSize(idx)];
                recordStore.readRecord(idx, temp);
                expiry = new String(temp);
                //-------Find Message ---------------------
                idx = 6; //Message Item
                temp = new byte[recordStore.getRecordSize(idx)];
                recordStore.readRecord(idx, temp);
                String text;
                try{
                    text = new String(temp, "UTF-8");
                }
                catch(UnsupportedEncodingException uex){
                    text = ByteDecoder.decode(temp,0,temp.length );
                }
                //--------FIND MID ------------------------
                messageId = MessageTags.extractBetween(text, "<MID>", "</MID>");
                // In this branch a message text without a MID tag yields the fixed placeholder id,
                // so both the query and the later comparison get a non-null id.
                if(messageId==null){
                    messageId = "MS9999999999";
                }
                recordStore.close();
                recordStore=null;
                text =null;
                temp = null;
            }

            http = new HttpClient();
            url += "?app=shortresult";
            url += "&key=" + key;
            url += "&mid=" + messageId;
            http.fetch(url);
            if (ErrorState.isError()) {
                WaitingAnimator running = animator; if (running != null) running.stop();
                stopWorker();
                ErrorState.setError(0, "การสื่อสารขัดข้อง [http failed , -1]");
                continue;
            }

            String restext = http.getResponse();
            //check return tag valid XML document and parse him
            
            switch(MessageTags.parseStatusCode(restext)){
                // NONE and ERR set an error but still fall through to the MID and EXP handling
                // below, while DEL and RST end the pass at once after deleting the stores.
                case MessageTags.NONE_CODE:
                    resultMessage = "การสื่อสารขัดข้อง [nodata]\n";
                    ErrorState.setError(0 ,resultMessage);
                    break;
                case MessageTags.DEL_CODE:
                case MessageTags.RST_CODE:
                    resultMessage = MessageTags.extractBetween(restext,"<MSG>","</MSG>")+"\n";
                    ErrorState.setError(0,resultMessage);
                    // This flag makes the error screen offer retry, and it makes run show that
                    // screen even after a cancel.
                    showedMessage = true; // bacause we use it as a result message box;
                    
                    RecordStoreHelper.delete("config");
                    RecordStoreHelper.delete("lottery");
                    RecordStoreHelper.delete("agreement");
                    configCleared = true;
                    
                    WaitingAnimator running = animator; if (running != null) running.stop();
                    stopWorker();
                    continue;
                case MessageTags.ERR_CODE:
                    resultMessage = "ไม่สามารถดำเนินการได้ ->\n";
                    //add <MSG> tag
                    resultMessage+= MessageTags.extractBetween(restext,"<MSG>","</MSG>")+"\n";
                    
                    ErrorState.setError(0,resultMessage);
                    break;
                case MessageTags.SCS_CODE:
                    resultMessage = MessageTags.extractBetween(restext,"<MSG>","</MSG>")+"\n";
                    break;
                default:
                    
                    break;
            }
            
            //--------------FIND MESSAGE ID and Compare its-----------------------
            String newmid = MessageTags.extractBetween(restext,"<MID>","</MID>");
            // Only a reply whose MID differs from the one sent is saved: its TXT part replaces
            // record 6, and if extracting or encoding that part throws, a fixed default text is
            // stored instead. A failed open is cleared with ErrorState.reset so that it does not
            // turn the reply into an error screen.
            if(newmid!=null &&  !messageId.equals(newmid)){
                //save message to memory
                RecordStoreHelper recordStore = new RecordStoreHelper();
                recordStore.open("config", 4);
                if(ErrorState.isError()){
                    ErrorState.reset();
                    recordStore = null;
                }else{
                    String mm = MessageTags.extractBetween(restext,"<TXT>","</TXT>"); //save <MID><MEP><MMG></MMG> to store
                    byte [] dat ;
                    try{
                        dat = mm.getBytes("UTF-8");
                    }
                    catch(Exception utf8){
                        dat = new String("<MID>MS9999999999</MID><MEP>9999-99-99</MEP><MMG>NO MESSAGE</MMG>").getBytes();
                    }
                    //store it
                    recordStore.setRecord(6,dat);
                    recordStore.close();
                    
                }
                recordStore = null;
            }
            
            //-------------FIND PERIOD and compare-----------------------
            String exp = MessageTags.extractBetween(restext,"<EXP>","</EXP>");
            // A reply without EXP keeps the current expiry, so nothing is written. If the values
            // differ, for example stored A and reply B, then B goes into ScreenCanvas's third text
            // and into record 7, so a later fetch reads B from memory without opening the store.
            if (exp == null) {
                exp = expiry;
            }
            if (!expiry.equals(exp)) { //There is new period
                //save to memory if differ
                RecordStoreHelper recordStore = new RecordStoreHelper();
                recordStore.open("config", 4);
                if(ErrorState.isError()){
                    ErrorState.reset();
                    recordStore = null;
                }else{
                    ScreenCanvas.setThirdText(exp); //save in memory
                    recordStore.setRecord(7,exp.getBytes());
                    recordStore.close();
                    recordStore = null;
                }
            }

            // Stops the blinking and ends the loop on the normal path.
            WaitingAnimator running = animator; if (running != null) running.stop();
            stopWorker();            
        }
        // A cancelled request shows nothing, save the notice that the stores were deleted.
        if (cancelled && !showedMessage) {
            return;
        }
 
        // An error from any step, including a NONE or ERR reply and the DEL or RST notice, shows a
        // MessageCanvas with the ErrorState text; retry is enabled only for the DEL or RST notice.
        if (ErrorState.isError()) {
            if (http != null) {
                http=null;
            }
                        
            MessageCanvas mb = new MessageCanvas(
                "มีข้อผิดพลาด", ErrorState.getErrorMessage());
            if(showedMessage){
                mb.enableRetry();
            }
            mb.setPrevious(previous);
            AppContext.getDisplay().setCurrent(mb);
            
        }else{
            if (http != null) {
                http = null;
            }

            // On success this shows the MSG text of an SCS reply, or the empty string set at the
            // start of run when the status code is not one of the listed ones.
            BaseCanvas mb = new MessageCanvas("ผลลัพธ์",
                    resultMessage);
            mb.setPrevious(previous);
            AppContext.getDisplay().setCurrent (mb);
        }
    }
    
    public void startWorker() {
        stopped = false;
        worker.start();
    }

    public void stopWorker() {
        stopped = true;
    }
    
    /**
     * Makes the progress text blink by swapping between the saved text color and the background
     * color every delay milliseconds, advancing the bar after each sleep; any exception, such as
     * an interrupt during sleep, stops it.
     */
    class WaitingAnimator implements Runnable{
        public Thread thread = new Thread(this);
        public boolean stopped = false;
        private boolean toggle = true;
        private int delay = 0;
        private int textColor;
        private int backgroundColor;
        
        public WaitingAnimator(int delay){
            this.delay = delay;
            textColor = progressTextColor;
            backgroundColor = progressBackgroundColor;
        }
        public void start(){
            stopped = false;
            thread.start();
        }
        public void stop(){
            stopped = true;
        }
        public void run(){
            while(!stopped){
                try{
                    if(toggle){                                                              
                        progressView.invalidate();
                        progressView.setTextColors(textColor,backgroundColor);
                        toggle = false;
                    }else{
                        progressView.invalidate();
                        progressView.setTextColors(backgroundColor,backgroundColor);
                        toggle = true;
                    }
                    widgets.invalidate();
                    repaint();
                    Thread.sleep(delay);
                    progressView.advance();
                }
                catch(Exception ex){
                    stopped = true;
                }
            }
        }
    }
}
