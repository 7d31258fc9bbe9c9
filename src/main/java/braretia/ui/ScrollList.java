/*
 * A text box that wraps its text into lines and shows a window of them, which scroll moves one
 * line at a time. layoutItems must run after the bounds are set and before paint or scroll. It
 * computes the text origin, row height, visible row count and wrapped lines that those methods
 * read.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

import braretia.text.wrap.TextWrapper;
import braretia.util.FontHolder;
import braretia.util.TextRenderer;

public class ScrollList extends Widget {

    public static final int SCROLL_UP = -1;
    public static final int SCROLL_DOWN = 1;

    private int x, y;
    private int innerWidth, innerHeight;
    private int visibleRows;
    private int rowHeight;
    private String[] items;
    private int fontHeight;
    private int firstIndex;
    private int lastIndex;
    private int scrollOffset;
    private int itemCount;


    public ScrollList () {
        items = null;
        fontHeight = 0;
        visibleRows = 0;
        scrollOffset = 0;
        firstIndex = 0;
        itemCount = 0;
    }

    public ScrollList (int id, Layout layout, String name, String text) {

        setActionCode(id);
        setLayout(layout);
        setName(name);
        setText(text);
        setState(-1);
        setTextColors(0, 0xFFFFFF);
        invalidate();
        fontHeight = Layout.getFontHeight();
    }

    public void update() {}

    public void paintBack(Graphics g) {}

    public void paintFront(Graphics g) {}

    public void release() {}

    public void paint(Graphics g) {

        if (!isDirty())
            return;

        g.setColor(getBorderColor());
        g.drawRect(left, top, width, height);
        g.setColor(getBackgroundColor());
        g.fillRect(left + 1, top + 1, width - 2, height - 2);

        g.setColor(getTextColor());
        for (int n = 0; n < visibleRows; ++n) {
            if (scrollOffset + n > lastIndex)
                break;
            // Rows are drawn starting at scrollOffset. The check above stops early on the last
            // page, which may hold fewer lines than visibleRows.
            TextRenderer.drawText(g, items[scrollOffset + n], x, y + n * rowHeight, 0);
        }
        validate();
    }

    public void layoutItems() {

        int xpad = Layout.OFFSET_X;
        int ypad = Layout.OFFSET_Y;

        x = left + xpad;
        y = top + ypad;
        innerWidth = width - 2 * xpad;
        innerHeight = height - 2 * ypad;

        rowHeight = fontHeight + Layout.ROW_SPACING;

        // Integer division drops a partial row: height 50 with OFFSET_Y 2 gives innerHeight 46,
        // and font height 12 plus ROW_SPACING 1 gives a row height of 13, so 3 rows fit.
        visibleRows = innerHeight / rowHeight;

        items = TextWrapper.wrap(getText(), FontHolder.getBodyFont(), innerWidth, innerWidth);
        itemCount = items.length;
        firstIndex = 0;
        lastIndex = (itemCount - 1);
        scrollOffset = 0;
    }

    public void scroll(int direction) {

        // When every line fits, there is nothing to scroll and no repaint is requested.
        if (itemCount <= visibleRows)
            return;

        switch (direction) {
            case SCROLL_UP:
                if (scrollOffset - 1 < firstIndex)
                    scrollOffset = firstIndex;
                else
                    scrollOffset--;
                break;
            case SCROLL_DOWN:
                // The list moves down while at least visibleRows lines remain from the current
                // offset: with 5 lines and 3 rows, the offset goes 0, 1, 2, 3 and then stops.
                if ((lastIndex - scrollOffset + 1) < visibleRows)
                    return;
                else
                    scrollOffset++;
                break;
            default:
                break;
        }
        invalidate();
    }
}
