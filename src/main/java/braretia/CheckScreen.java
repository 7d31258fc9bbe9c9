/*
 * Checks the "lottery" record store on a worker thread. The pass reads records 3 and 7 from
 * "config", parses the date in record 7, then reads every lottery record in ID order while the
 * progress bar follows along. A CheckAnimator thread blinks and advances the bar text at the same
 * time. The worker and the animator each stop on their own `stopped` flag, and `cancelled` tells
 * the worker whether to replace the screen when it ends. Unless cancelled, the worker shows a
 * MessageCanvas holding either the ErrorState message or a summary of the pass.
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
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.RecordStoreHelper;
import braretia.util.ThaiDate;

/**
 * Checks the "lottery" record store on a background worker while a separate animator thread blinks
 * the progress text. The outcome is shown on a MessageCanvas that returns to previous.
 */
public class CheckScreen extends BaseCanvas
    implements CommandListener, Runnable
{

    /**
     * Builds the panel from a title bar and a progress bar. The bar is as wide as its text, is
     * centred on the screen and is two body-font lines high, so a 12-pixel font gives a 24-pixel
     * bar. The initial 0..100 range is replaced by 1..numRecs in run.
     */
    public CheckScreen()
    {
        waitFlag = false;
        worker = new Thread(this);
        stopped = false;
        screenHeight = braretia.util.FontHolder.getBodyFont().getHeight();
        super.setCommandListener(this);
        cancelCommand = new Command("\u0E22\u0E01\u0E40\u0E25\u0E34\u0E01", Command.EXIT, 1);
        super.addCommand(cancelCommand);
        panel = new braretia.ui.Panel();
        layout = new braretia.ui.Layout();
        titleBar = new Indicator(10, layout, "Check", "\u0E15\u0E23\u0E27\u0E08\u0E2A\u0E2D\u0E1A\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25");
        pb = new ProgressBar(45, layout, "Waiting", "\u0E01\u0E33\u0E25\u0E31\u0E07\u0E15\u0E23\u0E27\u0E08\u0E2A\u0E2D\u0E1A\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25...");
        titleBar.setBounds(0, 0, braretia.util.ScreenCanvas.getScreenWidth() - 1, braretia.util.ScreenCanvas.getScreenHeight() - 1);
        pb.setBounds(Layout.centerOffsetCeil(pb.getTextWidth(), 0, braretia.util.ScreenCanvas.getMaxX()), Layout.centerOffset(2 * screenHeight, 0, braretia.util.ScreenCanvas.getMaxY()), pb.getTextWidth(), 2 * screenHeight);
        // The bar's colours are saved here, before any blinking, because the animator overwrites
        // the text colour to hide the text. Each new CheckAnimator copies these saved values, so
        // every animator starts from the original colours.
        savedTextColor = pb.getTextColor();
        savedBackgroundColor = pb.getBackgroundColor();
        pb.setRange(0, 100);
        pb.setValue(0);
        panel.addItem(titleBar);
        panel.addItem(pb);
    }

    /**
     * Every game key falls to the default branch and returns. Keys therefore do nothing, and
     * cancelling goes through the commands.
     */
    protected void keyPressed(int keyCode)
    {
        int gameKey = GameCanvas.getInstance().translateKey(keyCode);
        switch(gameKey)
        {
        default:
            return;
        }
    }

    /**
     * Both commands raise the worker's stop flag, so a pass already under way still runs to its
     * end, and mark the check cancelled, so it shows no result.
     */
    public void commandAction(Command c, Displayable d)
    {
        switch(c.getCommandType())
        {
        default:
            break;

        case Command.EXIT:
            cancelled = true;
            stopWorker();
            // The animator field is set by showNotify and cleared by hideNotify, so this call
            // assumes the screen is still shown.
            animator.stop();
            AppContext.getDisplay().setCurrent(previous);
            break;

        case Command.OK:
            cancelled = true;
            stopWorker();
            animator.stop();
            AppContext.getDisplay().setCurrent(previous);
            break;
        }
    }

    protected void paint(Graphics g)
    {
        panel.paint(g);
    }

    /**
     * A fresh animator is made on each show because a Thread can be started only once. The
     * animator ticks every 700 ms.
     */
    protected void showNotify()
    {
        animator = new CheckAnimator(700);
        animator.start();
        panel.relayoutAll();
        repaint();
    }

    /**
     * Dropping the animator here makes the next showNotify build a new thread rather than restart
     * a finished one.
     */
    protected void hideNotify()
    {
        animator.stop();
        animator = null;
    }

    /**
     * The do/while runs at most one pass. Every path through the body calls stopWorker before
     * `continue` or before falling through to the loop test, and the `stopped` test at the top
     * then breaks out.
     */
    public void run()
    {
        resultText = "";
        do
        {
            if(stopped)
                break;
            RecordStoreHelper configStore = new RecordStoreHelper();
            configStore.open("config", 4);
            if(ErrorState.isError())
            {
                // The field is copied to a local first because hideNotify on the UI thread can set
                // it to null between the check and the call.
                CheckAnimator running = animator; if (running != null) running.stop();
                stopWorker();
                // The message recorded here is what the error MessageCanvas shows after the loop
                // ends.
                ErrorState.setError(0, "\u0E41\u0E1F\u0E49\u0E21 Config \u0E1C\u0E34\u0E14\u0E1E\u0E25\u0E32\u0E14");
                continue;
            }
            // Record 3 is decoded with the platform default encoding, unlike record 7, which is
            // decoded as UTF-8.
            byte data[] = new byte[configStore.getRecordSize(3)];
            configStore.readRecord(3, data);
            configText = new String(data);
            byte dateBytes[] = new byte[configStore.getRecordSize(7)];
            configStore.readRecord(7, dateBytes);
            String dateText;
            try
            {
                dateText = new String(dateBytes, "UTF-8");
            }
            catch(UnsupportedEncodingException e)
            {
                // ByteDecoder is used only when this runtime rejects the UTF-8 encoding name.
                dateText = ByteDecoder.decode(dateBytes, 0, dateBytes.length);
            }
            // The date is read as yyyy-mm-dd. For "2009-03-16", the year is "2009", the month "03"
            // and the day "16". The text needs at least eight characters for substring(8) to
            // succeed.
            if(dateText.length() > 10)
                dateText = dateText.substring(0, 10);
            ThaiDate date = new ThaiDate(dateText.substring(0, 4), dateText.substring(5, 7), dateText.substring(8));
            // The config store is closed before the lottery store is opened, so only one store is
            // open at a time.
            configStore.close();
            RecordStoreHelper lotteryStore = new RecordStoreHelper();
            lotteryStore.open("lottery", 4);
            if(ErrorState.isError())
            {
                CheckAnimator running = animator; if (running != null) running.stop();
                stopWorker();
                ErrorState.setError(0, "\u0E41\u0E1F\u0E49\u0E21 \u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25 \u0E1C\u0E34\u0E14\u0E1E\u0E25\u0E32\u0E14");
                continue;
            }
            int numRecs = lotteryStore.getNumRecords();
            // The range starts at 1 because record store IDs begin at 1. The loop below reads IDs
            // 1..numRecs, which assumes the IDs have no gaps.
            pb.setRange(1, numRecs);
            pb.setValue(1);
            // last record index reached, reported in the summary
            int checked = 0;
            int r;
            for(r = 1; r <= numRecs; r++)
            {
                checked = r;
                byte recordBytes[] = new byte[lotteryStore.getRecordSize(r)];
                lotteryStore.readRecord(r, recordBytes);
                // The loop stops at the first failed read, and `checked` then holds the ID of the
                // record that failed.
                if(ErrorState.isError())
                    break;
                String lineText = new String(recordBytes);
                String splits[] = StringSplitter.split(lineText, ' ');
                pb.setValue(r);
            }

            // After a failed read no summary is built. The store is still closed, and the error
            // message from the read reaches the MessageCanvas.
            if(ErrorState.isError())
            {
                CheckAnimator running = animator; if (running != null) running.stop();
                stopWorker();
                lotteryStore.close();
                continue;
            }
            // The summary reports `checked` against `numRecs`. After a clean pass over 120
            // records, both numbers are 120.
            resultText = "\u0E15\u0E23\u0E27\u0E08\u0E2A\u0E2D\u0E1A\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25 ";
            resultText += checked + " \u0E07\u0E27\u0E14 \u0E08\u0E32\u0E01\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25\u0E17\u0E31\u0E49\u0E07\u0E2B\u0E21\u0E14\n";
            resultText += numRecs + " \u0E07\u0E27\u0E14";
            resultText += "\n----------------\n";
            resultText += "\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25\u0E17\u0E31\u0E49\u0E07\u0E2B\u0E21\u0E14\u0E44\u0E21\u0E48\u0E1E\u0E1A\u0E02\u0E49\u0E2D\u0E1C\u0E34\u0E14\u0E1E\u0E25\u0E32\u0E14";
            resultText += "\n----------------\n";
            CheckAnimator running = animator; if (running != null) running.stop();
            stopWorker();
            lotteryStore.close();
            continue;
        } while(true);
        // commandAction has already switched the display back to previous, so a cancelled pass
        // shows nothing.
        if(cancelled)
            return;
        if(ErrorState.isError())
        {
            MessageCanvas rs = new MessageCanvas("\u0E21\u0E35\u0E02\u0E49\u0E2D\u0E1C\u0E34\u0E14\u0E1E\u0E25\u0E32\u0E14", ErrorState.getErrorMessage());
            rs.setPrevious(previous);
            AppContext.getDisplay().setCurrent(rs);
        } else
        {
            MessageCanvas rs = new MessageCanvas("\u0E1C\u0E25\u0E25\u0E31\u0E1E\u0E18\u0E4C", resultText);
            rs.setPrevious(previous);
            AppContext.getDisplay().setCurrent(rs);
        }
    }

    /**
     * The worker thread is created in the constructor, so startWorker can succeed only once per
     * screen instance. A second Thread.start throws IllegalThreadStateException.
     */
    public void startWorker()
    {
        stopped = false;
        worker.start();
    }

    /**
     * This only raises the flag. run reads it at the top of its loop, so a pass in progress runs
     * to its end.
     */
    public void stopWorker()
    {
        stopped = true;
    }

    private Command cancelCommand;
    private Command backCommand;
    private braretia.ui.Panel panel;
    private Layout layout;
    private Indicator titleBar;
    private ProgressBar pb;
    private String resultText;
    private int savedTextColor;
    private int savedBackgroundColor;
    private boolean waitFlag;
    public Thread worker;
    public boolean stopped;
    /**
     * cancelled is written by the UI thread in commandAction and read by the worker after its
     * loop.
     */
    private volatile boolean cancelled;
    private int screenHeight;
    private CheckAnimator animator;
    private HttpClient myHttp;
    private String configText;
    private String title;

    /**
     * Inside this class, `stopped` names the animator's own field. It hides the screen's flag of
     * the same name, so stopping the animator never stops the worker.
     */
    class CheckAnimator
        implements Runnable
    {

        public void start()
        {
            stopped = false;
            thread.start();
        }

        public void stop()
        {
            stopped = true;
        }

        /**
         * Text drawn in textColor on backgroundColor is visible. Text drawn in backgroundColor on
         * backgroundColor disappears, so alternating the two blinks the text once per delay. The
         * bar also advances by one step after each sleep.
         */
        public void run()
        {
            while(!stopped) 
                try
                {
                    // blink the progress text by swapping its colours
                    if(toggle)
                    {
                        pb.invalidate();
                        pb.setTextColors(textColor, backgroundColor);
                        toggle = false;
                    } else
                    {
                        pb.invalidate();
                        pb.setTextColors(backgroundColor, backgroundColor);
                        toggle = true;
                    }
                    panel.invalidate();
                    repaint();
                    Thread.sleep(delay);
                    pb.advance();
                }
                catch(Exception e)
                {
                    stopped = true;
                }
        }

        public Thread thread;
        public boolean stopped;
        private boolean toggle;
        private int delay;
        private int textColor;
        private int backgroundColor;

        /**
         * delay is assigned twice, and its final value is intvl.
         */
        public CheckAnimator(int intvl)
        {
            thread = new Thread(this);
            stopped = false;
            toggle = true;
            delay = 0;
            textColor = CheckScreen.this.savedTextColor;
            backgroundColor = CheckScreen.this.savedBackgroundColor;
            delay = intvl;
        }
    }

}
