/*
 * A status panel widget that, when dirty, floods the whole screen with its fill color. It then
 * paints a header strip one text line plus padding tall, centers its text there in state 0, and
 * outlines both the full box and the strip.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

import braretia.util.ScreenCanvas;
import braretia.util.TextRenderer;

public class Indicator extends Widget {

    private int textWidth;
    private int lineHeight;
    private int totalHeight;


    public Indicator () {
        textWidth = 0;
        lineHeight = 0;
        totalHeight = 0;
    }

    public Indicator (int id, Layout layout, String name, String text) {

        setActionCode(id);
        setLayout(layout);
        setName(name);
        setText(text);
        setState(0);
        setTextColors(0xFFFFFF, 0xFF);
        setBoxColors(0, 0xFFFFFF);
        textWidth = Layout.measureText(text);
        lineHeight = Layout.getFontHeight();
    }

    public void update() {}

    public void paintBack(Graphics g) {}

    public void paintFront(Graphics g) {}

    public void release() {}

    public void paint(Graphics g) {

        int textWidth;
        int x, y;

        if (!isDirty())
            return;

        textWidth = Layout.measureText(getText());

        g.setColor(getFillColor());
        // This covers the entire screen, not only this widget's bounds, so anything painted before
        // it is hidden.
        g.fillRect(0, 0, ScreenCanvas.getScreenWidth(), ScreenCanvas.getScreenHeight());
        g.setColor(getBackgroundColor());
        g.fillRect(left, top, width, lineHeight + 2 * Layout.PADDING);

        g.setColor(getTextColor());
        // Only state 0 draws the text. The constructor sets that state; any other state leaves the
        // strip empty.
        switch (getState()) {

            case 0:
                x = Layout.centerOffsetCeil(textWidth, left, right);
                y = Layout.centerOffset(lineHeight, top, top + lineHeight + 2 * Layout.PADDING);
                TextRenderer.drawText(g, getText(), x, y, 0);
                break;
        }
        g.setColor(getBorderColor());
        g.drawRect(left, top, width, height);
        g.drawRect(left, top, width, lineHeight + 2 * Layout.PADDING);

        validate();
    }

    public int getTextWidth() {
        return textWidth;
    }

    /**
     * Returns the y coordinate just below the header strip rather than a height independent of
     * top: top 10, font height 12 and PADDING 2 give 26.
     */
    public int getTotalHeight() {

        totalHeight = top + lineHeight;
        totalHeight += 2 * Layout.PADDING;
        return totalHeight;
    }
}
