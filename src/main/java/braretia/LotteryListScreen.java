/*
 * Shows a titled, scrollable list of labels on a canvas and opens a detail screen for the chosen
 * entry. The constructor takes three parallel arrays (numbers, labels, details) indexed by the
 * same row. It builds the header panel, then computes the list area and how many rows fit.
 * keyPressed moves the selection and scrolls the visible window, and paint draws labels from
 * topIndex downward. The OK command and the FIRE key both give the selected row's three values to
 * a new MainCanvas, with this screen set as its previous screen.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.util.AppContext;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;
import braretia.util.TextRenderer;

public class LotteryListScreen extends BaseCanvas implements CommandListener {
    private Command backCommand;
    private Command selectCommand;
    private Panel componentGroup;
    private Layout theme;
    private Indicator header;
    private boolean exitOnBack = false;
    private String[] numbers;
    private String[] labels;
    private String[] details;
    private int rowHeight;
    private int textX;
    private int listTop;
    private int rightEdge;
    private int bottomEdge;
    private int innerWidth;
    private int listHeight;
    private int itemCount;
    private int visibleRows;
    private int rowIndex;
    private int rowStep;
    private int rowWidth;
    private int firstIndex;
    private int lastIndex;
    private int scrollBase;
    /**
     * topIndex and bottomIndex bound the window of rows being drawn; bottomIndex is kept at
     * topIndex + visibleRows - 1 unless that passes lastIndex, in which case it is lastIndex.
     */
    private int topIndex;
    private int bottomIndex;
    /**
     * Index into all three arrays for the highlighted row; UP and DOWN move it one step, scrolling
     * the window by one row when it would leave it.
     */
    private int selectedIndex;
    /**
     * Holds the detail screen while it may be shown; showNotify drops the reference when this
     * screen comes back.
     */
    private MainCanvas detailScreen;

    public LotteryListScreen(String title, String[] numberValues,
                             String[] labelValues, String[] detailValues) {
        numbers = numberValues;
        labels = labelValues;
        details = detailValues;
        // The row count comes from numbers alone, so labels and details must be at least as long.
        itemCount = numberValues.length;
        firstIndex = 0;
        lastIndex = itemCount - 1;
        scrollBase = 0;
        topIndex = 0;
        selectedIndex = 0;
        bottomIndex = 0;
        
        this.setCommandListener(this);
        backCommand = new Command("\u0e01\u0e25\u0e31\u0e1a", Command.EXIT, 1);
        selectCommand = new Command("\u0e40\u0e25\u0e37\u0e2d\u0e01", Command.OK, 1);
        this.addCommand(backCommand);
        this.addCommand(selectCommand);
        componentGroup = new Panel();
        theme = new Layout();
        // Each list row is one font line high.
        rowHeight = Layout.getFontHeight();
        header = new Indicator(10, theme, "Header", title);
        header.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1,
                         ScreenCanvas.getScreenHeight() - 1);
        componentGroup.addItem(header);
        textX = 4;
        listTop = header.getTotalHeight() + 4;
        rightEdge = ScreenCanvas.getMaxX() - 3;
        bottomEdge = ScreenCanvas.getMaxY() - 2;
        innerWidth = rightEdge - textX;
        listHeight = bottomEdge - listTop;
        // Counts whole rows between the header and the bottom edge, and any remainder is left
        // blank; e.g. listTop 24, bottomEdge 158 and rowHeight 14 give 134 / 14 = 9 rows.
        visibleRows = (bottomEdge - listTop) / rowHeight;
        rowWidth = rightEdge - textX;
        topIndex = 0;
        selectedIndex = 0;

        // With 20 items and 9 visible rows the first window is rows 0 to 8; with 5 items
        // lastVisible (8) passes lastIndex (4), so the window stops at 4.
        int lastVisible = topIndex + visibleRows - 1;

        if (lastVisible <= lastIndex) {
            bottomIndex = topIndex + visibleRows - 1;
        } else {
            bottomIndex = lastIndex;
        }

    }

    /**
     * OK opens the detail for the selected row, EXIT leaves this screen, and any other command
     * type is ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        switch (command.getCommandType()) {
        case Command.OK:
            
            // A row whose number equals this literal opens nothing; the FIRE key in keyPressed
            // makes the same check.
            if (!numbers[selectedIndex].equals("0000000000")) {
                detailScreen = new MainCanvas();
                detailScreen.setParams(numbers[selectedIndex],
                                       labels[selectedIndex],
                                       details[selectedIndex]);
                // Passing this screen lets the detail screen return here; the detail screen is
                // made current before start() is called.
                detailScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(detailScreen);
                detailScreen.start();
            }
            return;
        case Command.EXIT:
            break;
        default:
            return;
        }
        if (exitOnBack) {
            BrareTia.exit();
        } else {
            // Return to the screen this one was opened from
            AppContext.getDisplay().setCurrent(super.previous);
        }
    }

    protected void keyPressed(int keyCode) {
        // Key codes go through the shared GameCanvas translation, so only UP, DOWN and FIRE have
        // an effect; the screen is repainted after every key.
        switch (GameCanvas.getInstance().translateKey(keyCode)) {
        case Canvas.UP:
            // Moving above the window scrolls it up one row while topIndex is above firstIndex; on
            // the first row the selection stays where it is.
            if (selectedIndex - 1 < topIndex) {
                if (topIndex > firstIndex) {
                    topIndex--;
                    int lastVisible = topIndex + visibleRows - 1;
                    if (lastVisible <= lastIndex) {
                        bottomIndex = topIndex + visibleRows - 1;
                    } else {
                        bottomIndex = lastIndex;
                    }
                    selectedIndex--;
                }
            } else {
                selectedIndex--;
            }
            break;
        case Canvas.DOWN:
            // Moving below the window scrolls it down one row while rows remain; e.g. with 9
            // visible rows and 20 items, DOWN on row 8 gives topIndex 1, bottomIndex 9 and selects
            // row 9, and DOWN on row 19 changes nothing.
            if (selectedIndex + 1 > bottomIndex) {
                if (bottomIndex < lastIndex) {
                    topIndex++;
                    if (topIndex + visibleRows - 1 <= lastIndex) {
                        bottomIndex = topIndex + visibleRows - 1;
                    } else {
                        bottomIndex = lastIndex;
                    }
                    selectedIndex++;
                }
            } else {
                selectedIndex++;
            }
            break;
        case Canvas.FIRE:
            if (!numbers[selectedIndex].equals("0000000000")) {
                detailScreen = new MainCanvas();
                detailScreen.setParams(numbers[selectedIndex],
                                       labels[selectedIndex],
                                       details[selectedIndex]);
                detailScreen.setPrevious(this);
                AppContext.getDisplay().setCurrent(detailScreen);
                detailScreen.start();
            }
            break;
        }
        repaint();
    }

    protected void paint(Graphics g) {
        // The header panel is drawn first, then the list area under it is cleared to white.
        componentGroup.paint(g);
        
        g.setColor(0xffffff);
        g.fillRect(1, listTop, 
                   ScreenCanvas.getMaxX() - 1, listHeight);
        g.setColor(0x000000);
        // rowIndex counts the rows drawn in this pass, so row i lands at listTop + (i - topIndex)
        // * rowHeight.
        rowStep = rowHeight;
        rowIndex = 0;

        // Drawing stops after visibleRows rows or at the end of the data, whichever comes first.
        for (int i = topIndex; i < itemCount; i++) {
            if (i == selectedIndex) {
                // The selected row gets a filled highlight with white text; the colour is then
                // reset to black so later rows draw normally.
                g.setColor(0x008000);
                g.fillRect(textX, listTop + rowIndex * rowStep,
                           rowWidth, rowStep);
                g.setColor(0xffffff);
                TextRenderer.drawText(g, labels[i], textX,
                                      listTop + rowStep * rowIndex, 0);
                g.setColor(0x000000);
            } else {
                TextRenderer.drawText(g, labels[i], textX,
                                      listTop + rowStep * rowIndex, 0);
            }
            rowIndex++;
            if (rowIndex >= visibleRows) {
                break;
            }
        }

    }
    
    /**
     * Runs when this screen becomes visible again, such as after returning from the detail screen:
     * the detail screen is released, garbage collection is requested, and the panel is laid out
     * again before repainting.
     */
    protected void showNotify() {
        detailScreen = null;
        System.gc();
        componentGroup.relayoutAll();
        repaint();
    }
    
    protected void hideNotify() {
        
    }
}
