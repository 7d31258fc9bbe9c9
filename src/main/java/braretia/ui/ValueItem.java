/*
 * A value display that, when dirty, fills its bounds with a rounded rectangle and centers its
 * text. It uses the active color pair when active and the inactive pair otherwise.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

import braretia.util.TextRenderer;

public class ValueItem extends Widget {

    private int textWidth;
    private int lineHeight;
    private int colWidth;
    private int rowHeight;

    public ValueItem () {
        textWidth = 0;
        lineHeight = 0;
    }

    public ValueItem (int id, Layout layout, String name, String text) {

        setActionCode(id);
        setLayout(layout);
        setName(name);
        setText(text);
        setState(0);
        setTextColors(0, 0xFFFFFF);
        setBoxColors(0, 0xFFFFFF);
        textWidth = Layout.measureText(text);
        lineHeight = Layout.getFontHeight();
        // Corner arc sizes are copied from Layout's static fields as they stand at construction;
        // those fields are zero until some Layout has run applyScreenSizes.
        colWidth = Layout.COL_WIDTH;
        rowHeight = Layout.ROW_HEIGHT;
    }

    public void update() {
    }

    public void paintBack(Graphics g) {
    }

    public void paintFront(Graphics g) {
    }

    public void release() {
    }

    public void paint(Graphics g) {

        if (!isDirty())
            return;

        if (isActive()) {
            // The active state uses the active pair (fill for the box, text for the text); the else
            // branch uses the inactive pair the same way.
            g.setColor(getActiveFillColor());
            g.fillRoundRect(left,
                top,
                width,
                height,
                colWidth,
                rowHeight);
            g.setColor(getActiveTextColor());
            // Centering uses the width measured in the constructor, so text set later keeps the
            // old offset. centerOffsetCeil adds one before halving: left 10, right 69 and a
            // 30-pixel text give x = 25.
            int x = Layout.centerOffsetCeil(textWidth, left, right);
            int y = Layout.centerOffset(lineHeight, top, bottom);
            TextRenderer.drawText(g, getText(), x, y, 0);
        } else {
            g.setColor(getInactiveFillColor());
            g.fillRoundRect(left,
                top,
                width,
                height,
                colWidth,
                rowHeight);
            g.setColor(getInactiveTextColor());
            int x = Layout.centerOffsetCeil(textWidth, left, right);
            int y = Layout.centerOffset(lineHeight, top, bottom);
            TextRenderer.drawText(g, getText(), x, y, 0);
        }
        validate();
    }

    public int getTextWidth() {
        return textWidth;
    }
}
