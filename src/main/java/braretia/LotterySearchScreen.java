/*
 * Counts, on a background thread, how often each number appears in the "lottery" record store and
 * shows the tally as text on a new screen. The canvas paints a full-screen indicator with a
 * centred progress bar, and while it is shown a ProgressAnimator thread blinks the bar. The caller
 * picks the type, mode and range indices with setOptions before startWorker runs run() on the
 * worker thread. That thread reads every record and counts matches from a start year on. It then
 * builds its text and opens a MessageCanvas, unless a command has set cancelled first.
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

public class LotterySearchScreen extends BaseCanvas implements CommandListener,Runnable{
    
    /**
     * Holds the body font's line height, used to give the waiting bar two lines of height.
     */
    private int 	screenHeight;
    private Command 	cancelCommand;
    private Command  	backCommand;
    private Panel 	panel;
    private Layout 	layoutHelper;
    private Indicator  searchPanel;
    private ProgressBar waitingBar;
    private int typeIndex,modeIndex,rangeIndex;
    private String resultText;
    private ProgressAnimator animator;
    /**
     * Built with the screen and started by startWorker; a Java Thread can be started only once, so
     * each instance can run one search.
     */
    public Thread worker	= new Thread(this);
    /**
     * Checked only at the top of the worker loop, so setting it does not break off a count already
     * under way.
     */
    public boolean stopped	= false;
    /**
     * Written by the command thread and read by the worker after its loop; when true, run()
     * returns without changing the displayed screen.
     */
    private volatile boolean cancelled = false;
    
    public LotterySearchScreen(){
        super();
        // This is the line height of the body font, not the screen height; the bar uses twice this
        // value.
        screenHeight = FontHolder.getBodyFont().getHeight();
        this.setCommandListener(this);
        cancelCommand = new Command("ยกเลิก", Command.EXIT, 1);
        addCommand(cancelCommand);
        panel = new Panel();
        layoutHelper = new Layout();
        searchPanel = new Indicator(0, layoutHelper, "Search", "ตามหลักตัวเลข");
        waitingBar = new ProgressBar(1,layoutHelper, "Waiting", "กำลังค้นหาข้อมูล...");
        // The indicator covers the whole screen, from (0,0) to one pixel short of the width and
        // height.
        searchPanel.setBounds(0,0,ScreenCanvas.getScreenWidth()-1,ScreenCanvas.getScreenHeight()-1);
        int offsetX,offsetY;
        // Centres the bar horizontally on its text width and vertically on two lines of text.
        offsetX = Layout.centerOffset(waitingBar.getTextWidth(), 0,ScreenCanvas.getMaxX());
        offsetY = Layout.centerOffset(2*screenHeight, 0, ScreenCanvas.getMaxY());
        waitingBar.setBounds(offsetX,offsetY,waitingBar.getTextWidth(),2*screenHeight);
        // The bar's text and background colours are saved here because ProgressAnimator copies
        // them into textColor and backgroundColor when it is built.
        waitingTextColor = waitingBar.getTextColor();
        waitingBackgroundColor = waitingBar.getBackgroundColor();
        // A placeholder range; run() resets it to the record count plus the size of the tally
        // table.
        waitingBar.setRange(0,720);
        waitingBar.setValue(0);
    }
    
    /**
     * Both commands set the worker's flag, cancel its result and return to the previous screen. OK
     * also stops the animator.
     */
    public void commandAction(Command c, Displayable d) {
        switch(c.getCommandType()){
            case Command.EXIT:
                // Set before stopWorker so that the worker, once its loop ends, sees the cancel
                // and returns without opening a result screen.
                cancelled = true;
                stopWorker();
                AppContext.getDisplay().setCurrent(previous);
                break;
            case Command.OK:
                cancelled = true;
                stopWorker();
                animator.stop();
                AppContext.getDisplay().setCurrent(previous);
                break;
        }//end switch
    }

    protected void keyPressed(int key) {
        // The translated key matches no case, so key presses have no effect on this screen.
        int buttonKey = GameCanvas.getInstance().translateKey(key);
        switch(buttonKey){
            
        }//end switch
    }

    protected void paint(Graphics g) {
        // The indicator is painted first so the waiting bar is drawn on top of it.
        searchPanel.paint(g);
        waitingBar.paint(g);
    }

    protected void showNotify() {
        // A fresh animator is built on each show because its thread can be started only once;
        // hideNotify stops it and clears the field.
        animator = new ProgressAnimator(700);//delay 700 ms.
        animator.start();
        searchPanel.invalidate();
        waitingBar.invalidate();
        repaint();
    }

    protected void hideNotify() {
        // Stopping only sets the animator's flag; its thread ends after its current sleep.
        animator.stop();
        animator = null;
    }
    
    //=======================================
    public void setOptions(int typeIndex,int modeIndex,int rangeIndex){
        // run() indexes the label arrays and switches with these values, so they must be set
        // before startWorker.
        this.typeIndex  = typeIndex;
        this.modeIndex  = modeIndex;
        this.rangeIndex = rangeIndex;
    }
    public String resolveText(String message){
        return null;
    }
    public String formatLines(String[] recordItems){
        return null;
    }//end formatLines
    //----------- worker thread -------------------
    public void run() {
        // Holds the heading: three labels from MenuRegistry, then the year span, a separator line
        // and, for mode 0, the count of numbers found.
        String message = "";
        byte 	bIndexData[] = null;
        int     	startYear = 0;
        int 	endYear = 0;

        resultText ="";
        //prepare message
        message = "สถิติสำหรับ "+MenuRegistry.digitLabels[typeIndex]+" ";
        message += MenuRegistry.frequencyLabels[modeIndex]+" ";
        message +=MenuRegistry.rangeLabels[rangeIndex]+"\n";
        message += "จากปี ";
        //analyse record store
        while(!stopped){
            String items[] = new YearRange().loadYearRange();
            // Both years are shifted down by 543 here and shifted back up when printed, so the
            // comparison with each record's year works on the shifted scale.
            startYear = Integer.parseInt(items[0]) - 543;
            endYear = Integer.parseInt(items[1]) - 543;
            RecordStoreHelper   recStore = new RecordStoreHelper();
                recStore.open("lottery", 4);
                // On an open error the animator is stopped through a local copy, since hideNotify
                // may clear the field at the same time; the loop then ends and the error is shown.
                if(ErrorState.isError()){
                    ProgressAnimator running = animator; if (running != null) running.stop();
                    stopWorker();
                    continue;
                }else{
                    int recordCount = recStore.getNumRecords();
                    // The range is set again once the table size is known, covering both the
                    // record scan and the result pass.
                    waitingBar.setRange(0, recordCount);
                    waitingBar.setValue(0);
                    int fromYear = startYear;
                    // With end year E, range indices 0 to 3 start the count at E-3, E-5, E-10 and
                    // E-20, index 4 uses the store's first year, and any other value keeps the
                    // first year.
                    switch(rangeIndex){
                    case 0:
                        fromYear = endYear - 3;
                        break;
                    case 1:
                        fromYear = endYear - 5;
                        break;
                    case 2:
                        fromYear = endYear - 10;
                        break;
                    case 3:
                        fromYear = endYear - 20;
                        break;
                    case 4:
                        fromYear = startYear;
                        break;
                    }//end switch
                    message +=String.valueOf(fromYear+ 543)+"-"+ String.valueOf(endYear+ 543)+"\n";

                    message+="----------------\n";
                    //create array;
                    switch(typeIndex){
                    case 0:
                        bIndexData = new byte[1000];
                        waitingBar.setRange(0, recordCount+1000);
                        break;
                    case 1:
                        bIndexData = new byte[100];
                        waitingBar.setRange(0, recordCount+100);
                        break;
                    case 2:
                        bIndexData = new byte[100];
                        waitingBar.setRange(0, recordCount+100);
                        break;
                    }//end switch
                    for(int b = 0;b<bIndexData.length;b++){
                        bIndexData[b] = 0;//set to zero
                    }//end for
                    // Reads record ids 1 to recordCount in turn, one buffer per record sized to
                    // that record.
                    for(int r = 1;r<=recordCount;r++){
                        byte    recbuffer[] = new byte[recStore.getRecordSize(r)];
                            recStore.readRecord(r, recbuffer);
                            // The record is split on spaces; the first four characters of field 0
                            // give its year, and field 4, 5 or 6 gives the number counted for type
                            // 0, 1 or 2.
                            String staticBuffer[] = StringSplitter.split(new String(recbuffer),' ');
                            // Only records whose year is at or after fromYear add to the tally;
                            // older ones still advance the bar.
                            if(Integer.parseInt(staticBuffer[0].substring(0, 4)) >= fromYear)
								switch(typeIndex){
                                    case 0:bIndexData[Integer.parseInt(staticBuffer[4])] += 1;
                                        break;
                                    case 1:bIndexData[Integer.parseInt(staticBuffer[5])] += 1;
                                        break;
                                    case 2:bIndexData[Integer.parseInt(staticBuffer[6])] += 1;
                                        break;
                                }
                            // The scan moves the bar from 1 to recordCount; the result pass then
                            // moves it on from recordCount.
                            waitingBar.setValue(r);
                    }//end for
                            int count = 0;
                        //make result
                        switch(modeIndex){
                            // Mode 0 lists every number whose count is zero. For type 0, 7 becomes
                            // "007" and 42 becomes "042", and count ends as the number of entries
                            // listed.
                            case 0://ตัวเลขไม่ออกรางวัล
                                switch(typeIndex){
                                    case 0:
                                        for(int k = 0;k<bIndexData.length;k++){
                                            if(bIndexData[k] ==0){
                                                String buf = String.valueOf(k);
                                                switch(buf.length()){
                                                case 1:buf = "00"+buf;break;
                                                case 2:buf = "0"+buf;break;
                                                }//end switch
                                                resultText += buf;
                                                resultText += " ";
                                                count += 1;
                                                
                                            }//end if
                                            waitingBar.setValue(recordCount+k);
                                        }//end for
                                        break;
                                    case 1:
                                    case 2:
                                        for(int k = 0;k<bIndexData.length;k++){
                                            if(bIndexData[k] ==0){
                                                String buf = String.valueOf(k);
                                                // Two-digit types pad only single digits, so 7
                                                // becomes "07".
                                                if(buf.length() ==1){
                                                        buf = "0"+buf;
                                                }
                                                resultText += buf;
                                                resultText += " ";
                                                count += 1;
                                            }//end if
                                            waitingBar.setValue(recordCount+k);
                                        }//end for
                                        break;
                                }//end switch
                                    message +="มี "+count +" ตัวเลข\n";
                                    message+="----------------\n";
                                break;
                            // Mode 1 groups numbers by how many times they occurred. bufferList[c]
                            // collects the numbers seen c times and numberList[c] their total, and
                            // groups print from the highest count down.
                            case 1://ตัวเลขออกมากสุด
                                switch(typeIndex){
                                    case 0:
                                        byte maxResult = 0x00;
                                        for(int  h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] > maxResult){
                                                maxResult = bIndexData[h];
                                            }
                                        }//end for
                                        // Sized maxResult+1 so each count from 1 to maxResult can
                                        // index its own slot; slot 0 stays empty because zero
                                        // counts are skipped.
                                        String bufferList[] = new String[maxResult+1];
                                        int numberList[] = new int[maxResult+1];
                                        for(int p=0;p<bufferList.length;p++){
                                            bufferList[p] = "";
                                            numberList[p] = 0;
                                        }//end for
                                        for(int h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] != 0){
                                                String buf = String.valueOf(h);
                                                switch(buf.length()){
                                                case 1:buf = "00"+buf;break;
                                                case 2:buf = "0"+buf;break;
                                                }//end switch
                                                // For example, if numbers 5 and 12 each occurred
                                                // twice, slot 2 ends as "005 012 " with a total of
                                                // 2.
                                                bufferList[bIndexData[h]] += buf + " ";
                                                numberList[bIndexData[h]] += 1;
                                                
                                            }//end if
                                            waitingBar.setValue(recordCount+h);
                                        }//end for
                                        // Counts with no numbers still print a heading with a
                                        // total of 0 and an empty list.
                                        for(int k = maxResult;k>=1;k--){
                                            resultText += "ออก "+k+" ครั้ง มี ";
                                            resultText += numberList[k]+" ตัวเลข\n";
                                            resultText+="----------------\n";
                                            resultText += bufferList[k]+"\n\n";
                                        }//end for
                                        break;
                                    case 1:
                                    case 2:
                                        // Same grouping as type 0, with two-digit padding and the
                                        // 100-slot table.
                                        byte maxResultX = 0x00;
                                        for(int  h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] > maxResultX){
                                                maxResultX = bIndexData[h];
                                            }
                                        }//end for
                                        String bufferList2[] = new String[maxResultX+1];
                                        int numberList2[] = new int[maxResultX+1];
                                        for(int p=0;p<bufferList2.length;p++){
                                            bufferList2[p] = "";
                                            numberList2[p] = 0;
                                        }//end for
                                        for(int h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] != 0){
                                                String buf = String.valueOf(h);
                                                if(buf.length() ==1){
                                                        buf = "0"+buf;
                                                }
                                                bufferList2[bIndexData[h]] += buf + " ";
                                                numberList2[bIndexData[h]] += 1;
                                            }//end if
                                            waitingBar.setValue(recordCount+h);
                                        }//end for
                                        for(int k = maxResultX;k>=1;k--){
                                            resultText += "ออก "+k+" ครั้ง มี ";
                                            resultText += numberList2[k]+" ตัวเลข\n";
                                            resultText+="----------------\n";
                                            resultText += bufferList2[k]+"\n\n";
                                        }//end for
                                        break;
                                }//end switch
                                break;
                            // Mode 2 builds the same groups as mode 1 but prints them from count 1
                            // upward. Numbers never seen are left out, unlike mode 0.
                            case 2://ตัวเลขออกน้อยสุด
                                switch(typeIndex){
                                    case 0:
                                        byte maxResult = 0x00;
                                        for(int  h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] > maxResult){
                                                maxResult = bIndexData[h];
                                            }
                                        }//end for
                                        String bufferList[] = new String[maxResult+1];
                                        int numberList[] = new int[maxResult+1];
                                        for(int p=0;p<bufferList.length;p++){
                                            bufferList[p] = "";
                                            numberList[p] = 0;
                                        }//end for
                                        for(int h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] != 0){
                                                String buf = String.valueOf(h);
                                                switch(buf.length()){
                                                case 1:buf = "00"+buf;break;
                                                case 2:buf = "0"+buf;break;
                                                }//end switch
                                                bufferList[bIndexData[h]] += buf + " ";
                                                numberList[bIndexData[h]] += 1;
                                                
                                            }//end if
                                            waitingBar.setValue(recordCount+h);
                                        }//end for
                                        // Ascending order puts the least frequent numbers that did
                                        // occur first.
                                        for(int k = 1;k<=maxResult;k++){
                                            resultText += "ออก "+k+" ครั้ง มี ";
                                            resultText += numberList[k]+" ตัวเลข\n";
                                            resultText+="----------------\n";
                                            resultText += bufferList[k]+"\n\n";
                                        }//end for
                                        break;
                                    case 1:
                                    case 2:
                                        byte maxResultX = 0x00;
                                        for(int  h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] > maxResultX){
                                                maxResultX = bIndexData[h];
                                            }
                                        }//end for
                                        String bufferList2[] = new String[maxResultX+1];
                                        int numberList2[] = new int[maxResultX+1];
                                        for(int p=0;p<bufferList2.length;p++){
                                            bufferList2[p] = "";
                                            numberList2[p] = 0;
                                        }//end for
                                        for(int h=0;h<bIndexData.length;h++){
                                            if(bIndexData[h] != 0){
                                                String buf = String.valueOf(h);
                                                if(buf.length() ==1){
                                                        buf = "0"+buf;
                                                }
                                                bufferList2[bIndexData[h]] += buf + " ";
                                                numberList2[bIndexData[h]] += 1;
                                            }//end if
                                            waitingBar.setValue(recordCount+h);
                                        }//end for
                                        // Ascending output for the two-digit types, matching the
                                        // three-digit case above.
                                        for(int k = 1;k<=maxResultX;k++){
                                            resultText += "ออก "+k+" ครั้ง มี ";
                                            resultText += numberList2[k]+" ตัวเลข\n";
                                            resultText+="----------------\n";
                                            resultText += bufferList2[k]+"\n\n";
                                        }//end for
                                        break;
                                }//end switch
                                break;
                        }//end switch
                    //stop animator
                        recStore.close();
                        ProgressAnimator running = animator; if (running != null) running.stop();
                        stopWorker();
                }//end else
        }//end while
        // A cancelled search shows nothing, because the command has already returned to the
        // previous screen.
        if(cancelled) return;
        //get result screen
        if(ErrorState.isError()){
            BaseCanvas resultScreen =  new MessageCanvas("มีข้อผิดพลาด", ErrorState.getErrorMessage());
            resultScreen.setPrevious(previous);
            AppContext.getDisplay().setCurrent(resultScreen);
        }else{
            // The heading is put in front of the body only on success; the result screen goes back
            // to this screen's previous screen, not to this search screen.
            resultText = message+resultText;
            BaseCanvas resultScreen =  new MessageCanvas("ผลลัพธ์", resultText);
            resultScreen.setPrevious(previous);
            AppContext.getDisplay().setCurrent(resultScreen);
        }
    }//end run
    //------------------------------
    public void startWorker(){
        // Clears the flag before starting; a second call on the same instance would try to start
        // the thread again.
        this.stopped = false;
        this.worker.start();
    }//end startWorker
    
    public void stopWorker(){
        // Only raises the flag; the worker ends after its current pass finishes.
        this.stopped = true;
    }//end stopWorker
    
    /**
     * Blinks the waiting bar on its own thread by switching its inactive text colour between the
     * saved text colour and the background colour every delay milliseconds.
     */
    class ProgressAnimator implements Runnable{
        /**
         * Built with the animator, so each animator can be started once; showNotify makes a new
         * one for each show.
         */
        public Thread thread =new Thread(this);
        public boolean finished = false;
        private boolean toggle = true;
        private int delay = 0;
        /**
         * These are read when the animator is built, so they hold whatever values waitingTextColor
         * and waitingBackgroundColor had at that moment.
         */
        private int textColor = waitingTextColor;
        private int backgroundColor = waitingBackgroundColor;
        /**
         * Not read by any code in the animator.
         */
        private int phase = 0;
        
        public ProgressAnimator(int delay){
            super();
            this.delay = delay;
        }//end constructor
        public void start(){
            this.finished = false;
            this.thread.start();
        }//end start
        public void stop(){
            this.finished = true;
        }//end stop

        public void run() {
            // alternates the bar's look on every tick until stopped
            while(!finished){
                try{
                    // When the text colour matches the background, the label is hidden, which
                    // gives the blink; invalidate comes first so the bar is redrawn on the next
                    // repaint.
                    if(toggle){
                        waitingBar.invalidate();
                        waitingBar.setInactiveColors(textColor,backgroundColor);
                       toggle = false;
                     }else{
                        waitingBar.invalidate();
                        waitingBar.setInactiveColors(backgroundColor,backgroundColor);
                        toggle = true;
                     }//end if
                     repaint();
                     Thread.sleep(delay);
                 }catch(Exception ex){
                     finished = true;
                 }
            }//end while
        }

    }//end ProgressAnimator
}
