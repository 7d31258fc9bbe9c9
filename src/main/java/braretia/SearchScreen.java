/*
 * Searches the "lottery" records for draws in one year on a worker thread and formats each match
 * according to a display mode. setSearch must be called before startWorker, because run reads
 * `mode` and `gregorianYear`. run first probes five evenly spaced records to find where to begin,
 * then scans from there to the last record. The skip relies on the records being in ascending date
 * order. A SearchAnimator blinks the progress text meanwhile, and the outcome appears on a
 * MessageCanvas that returns to previous.
 */
package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.common.text.StringSplitter;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.RecordStoreHelper;
import braretia.util.ThaiDate;

public class SearchScreen extends BaseCanvas
    implements CommandListener, Runnable
{

    /**
     * Unlike CheckScreen, nothing is added to the panel, and paint draws the title bar and the bar
     * directly. The 0..720 range is replaced in run by 0..numRecs.
     */
    public SearchScreen()
    {
        worker = new Thread(this);
        stopped = false;
        screenHeight = braretia.util.FontHolder.getBodyFont().getHeight();
        super.setCommandListener(this);
        cancelCommand = new Command("\u0E22\u0E01\u0E40\u0E25\u0E34\u0E01", Command.EXIT, 1);
        super.addCommand(cancelCommand);
        panel = new braretia.ui.Panel();
        layout = new braretia.ui.Layout();
        titleBar = new Indicator(0, layout, "Search", "\u0E23\u0E30\u0E1A\u0E38\u0E1B\u0E35 \u0E1E.\u0E28.");
        pb = new ProgressBar(1, layout, "Waiting", "\u0E01\u0E33\u0E25\u0E31\u0E07\u0E04\u0E49\u0E19\u0E2B\u0E32\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25...");
        titleBar.setBounds(0, 0, braretia.util.ScreenCanvas.getScreenWidth() - 1, braretia.util.ScreenCanvas.getScreenHeight() - 1);
        pb.setBounds(Layout.centerOffsetCeil(pb.getTextWidth(), 0, braretia.util.ScreenCanvas.getMaxX()), Layout.centerOffset(2 * screenHeight, 0, braretia.util.ScreenCanvas.getMaxY()), pb.getTextWidth(), 2 * screenHeight);
        // The bar's text and background colours are stored in the inherited waitingTextColor and
        // waitingBackgroundColor. SearchAnimator reads them back as its blink colours.
        super.waitingTextColor = pb.getTextColor();
        super.waitingBackgroundColor = pb.getBackgroundColor();
        pb.setRange(0, 720);
        pb.setValue(0);
    }

    /**
     * Every game key falls to the default branch and returns, so key presses are ignored.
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
     * EXIT does not stop the animator here. The animator stops in hideNotify, which MIDP calls
     * when the canvas stops being shown after the display switches to previous.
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
        titleBar.paint(g);
        pb.paint(g);
    }

    /**
     * A new SearchAnimator is made on each show because its thread can be started only once.
     */
    protected void showNotify()
    {
        animator = new SearchAnimator(700);
        animator.start();
        titleBar.invalidate();
        pb.invalidate();
        repaint();
    }

    protected void hideNotify()
    {
        animator.stop();
        animator = null;
    }

    /**
     * Subtracts 543 to turn a Buddhist year into a Gregorian one, so "2552" gives "2009". A
     * non-numeric year throws NumberFormatException. m must index MenuRegistry.viewItemLabels.
     */
    public void setSearch(int m, String thaiYear)
    {
        mode = m;
        int iyear = Integer.parseInt(thaiYear) - 543;
        gregorianYear = String.valueOf(iyear);
    }

    /**
     * Matches when the first four characters of the first space-separated field equal
     * gregorianYear. "2009-03-16 ..." matches the year "2009". Otherwise the method returns null,
     * which run uses to skip the line.
     */
    public String matchLine(String line)
    {
        String tmp = null;
        String splits[] = StringSplitter.split(line, ' ');
        if(splits[0].substring(0, 4).equals(gregorianYear))
            tmp = formatResult(splits);
        return tmp;
    }

    /**
     * fields[0] is a yyyy-mm-dd date. For "2009-03-16", the day is "16", the month index is 2 into
     * the short month names, and the year is 2009 + 543 - 2500 = 52. The prefix is therefore "16
     * <month> 52 -> ".
     */
    public String formatResult(String fields[])
    {
        String tmp = null;
        String day = fields[0].substring(8);
        int month = Integer.parseInt(fields[0].substring(5, 7)) - 1;
        int year = Integer.parseInt(fields[0].substring(0, 4));
        // "day month yy -> " with a two-digit Buddhist-era year
        day += " " + ThaiDate.getMonthNamesThShort()[month] + " " + String.valueOf((year + 543) - 2500) + " -> ";
        // Mode 0 combines fields 3, 6 and 7 to 11. Modes 1 to 4 show only field 3, 4, 5 or 6. Mode
        // 5 shows fields 7 to 11. A fields[11] of "XXX" is left out. Any other mode returns null,
        // and modes 0 and 5 need at least 12 fields.
        switch(mode)
        {
        case 0:
            tmp = "\u0E07\u0E27\u0E14 " + day + "\n";
            tmp += "\u0E23\u0E32\u0E07\u0E27\u0E31\u0E25\u0E17\u0E35\u0E48 1\n" + fields[3] + "\n";
            tmp += "\u0E40\u0E25\u0E02\u0E17\u0E49\u0E32\u0E22 2 \u0E15\u0E31\u0E27\n" + fields[6] + "\n";
            tmp += "\u0E40\u0E25\u0E02\u0E17\u0E49\u0E32\u0E22 3 \u0E15\u0E31\u0E27\n" + fields[7] + " " + fields[8] + " " + fields[9] + " " + fields[10];
            if(fields[11].equals("XXX"))
                tmp += "\n";
            else
                tmp += " " + fields[11] + "\n";
            tmp += "-------------";
            break;

        case 1:
            tmp = day + " " + fields[3];
            break;

        case 2:
            tmp = day + " " + fields[4];
            break;

        case 3:
            tmp = day + " " + fields[5];
            break;

        case 4:
            tmp = day + " " + fields[6];
            break;

        case 5:
            tmp = "\u0E07\u0E27\u0E14 " + day + "\n";
            tmp += fields[7] + " " + fields[8] + " " + fields[9] + " " + fields[10];
            if(fields[11].equals("XXX"))
                tmp += "\n";
            else
                tmp += " " + fields[11] + "\n";
            tmp += "-------------";
            break;
        }
        return tmp;
    }

    public void run()
    {
        resultText = "";
        // The header converts the year back to the Buddhist era, so "2009" prints as 2552.
        String resultTitle = "\u0E04\u0E49\u0E19\u0E2B\u0E32\u0E2A\u0E33\u0E2B\u0E23\u0E31\u0E1A\n" + MenuRegistry.viewItemLabels[mode] + "\n";
        resultTitle += "\u0E1B\u0E35 \u0E1E.\u0E28. " + String.valueOf(Integer.parseInt(gregorianYear) + 543) + "\n";
        resultTitle += "----------------\n";
        do
        {
            if(stopped)
                break;
            RecordStoreHelper rh = new RecordStoreHelper();
            rh.open("lottery", 4);
            if(ErrorState.isError())
            {
                SearchAnimator running = animator; if (running != null) running.stop();
                stopWorker();
                continue;
            }
            int numRecs = rh.getNumRecords();
            // The range is 0..numRecs because the scan below reports record IDs, which run from 1
            // to numRecs.
            pb.setRange(0, numRecs);
            pb.setValue(0);
            // probe five evenly spaced records to skip years before the one searched
            int block = numRecs / 5;
            int r = 0;
            int lastOlderProbe = 0;
            // With 100 records, block is 20 and the probes read records 1, 21, 41, 61 and 81. With
            // fewer than 5 records, block is 0, every probe reads record 1, and the scan starts at
            // record 1.
            for(int i = 0; i <= 4; i++)
            {
                int recordId = i * block;
                byte data[] = new byte[rh.getRecordSize(recordId + 1)];
                rh.readRecord(recordId + 1, data);
                String lineText = new String(data);
                String splits[] = StringSplitter.split(lineText, ' ');
                int year = Integer.parseInt(splits[0].substring(0, 4));
                // Probes older than the target are passed over. The first probe in or after the
                // target year starts the scan one block earlier, because earlier records of that
                // year can lie before it. For the target 2009, if record 61 is the first probe
                // from 2009 or later, r is 2 and the scan starts at record 41.
                if(year < Integer.parseInt(gregorianYear))
                {
                    lastOlderProbe = i;
                    continue;
                }
                r = i - 1;
                // If the first probe is already in or after the target year, r is clamped to 0 and
                // the scan covers every record.
                if(r < 0)
                    r = 0;
                break;
            }

            // lastOlderProbe reaches 4 only when all five probes are older than the target. The scan
            // then starts at the last block, record 4 * block + 1.
            if(lastOlderProbe >= 4)
                r = 4;
            // Records past the target year are still read. matchLine filters them, so only lines
            // from that year are added.
            for(int i = r * block; i < numRecs; i++)
            {
                int recordId = i + 1;
                byte data[] = new byte[rh.getRecordSize(recordId)];
                rh.readRecord(recordId, data);
                String lineText = new String(data);
                String s = matchLine(lineText);
                if(s != null)
                    resultText += s + "\n";
                pb.setValue(recordId);
            }

            rh.close();
            SearchAnimator running = animator; if (running != null) running.stop();
            stopWorker();
        } while(true);
        if(cancelled)
            return;
        if(ErrorState.isError())
        {
            MessageCanvas rs = new MessageCanvas("\u0E21\u0E35\u0E02\u0E49\u0E2D\u0E1C\u0E34\u0E14\u0E1E\u0E25\u0E32\u0E14", ErrorState.getErrorMessage());
            rs.setPrevious(previous);
            AppContext.getDisplay().setCurrent(rs);
        } else
        {
            // When nothing matched, resultText still refers to the "" literal assigned at the
            // start of run. String literals are interned, so the reference test treats it as
            // empty.
            if(resultText != null && resultText != "")
                resultText = resultTitle + resultText;
            else
                resultText = resultTitle + "\u0E44\u0E21\u0E48\u0E1E\u0E1A\u0E02\u0E49\u0E2D\u0E21\u0E39\u0E25";
            MessageCanvas rs = new MessageCanvas("\u0E1C\u0E25\u0E25\u0E31\u0E1E\u0E18\u0E4C", resultText);
            rs.setPrevious(previous);
            AppContext.getDisplay().setCurrent(rs);
        }
    }

    /**
     * The worker thread is created in the constructor, so startWorker can succeed only once per
     * screen instance.
     */
    public void startWorker()
    {
        stopped = false;
        worker.start();
    }

    /**
     * Only the flag is set. run breaks out of its loop the next time it reaches the top.
     */
    public void stopWorker()
    {
        stopped = true;
    }

    private Command cancelCommand;
    private Command backCommand;
    private int screenHeight;
    private braretia.ui.Panel panel;
    private Layout layout;
    private Indicator titleBar;
    private ProgressBar pb;
    private String resultText;
    private int mode;
    private String gregorianYear;
    public Thread worker;
    public boolean stopped;
    /**
     * cancelled is written by the UI thread and read by the worker after its loop, where a true
     * value skips showing any result.
     */
    private volatile boolean cancelled;
    private SearchAnimator animator;

    /**
     * Works like CheckAnimator but neither advances the bar nor invalidates a panel. Its `stopped`
     * is its own field and hides the screen's worker flag.
     */
    class SearchAnimator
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
                    repaint();
                    Thread.sleep(delay);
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
        private int frame;

        /**
         * delay is assigned twice, and its final value is intvl.
         */
        public SearchAnimator(int intvl)
        {
            thread = new Thread(this);
            stopped = false;
            toggle = true;
            delay = 0;
            // The colours that the SearchScreen constructor set.
            textColor = waitingTextColor;
            backgroundColor = waitingBackgroundColor;
            frame = 0;
            delay = intvl;
        }
    }

}
