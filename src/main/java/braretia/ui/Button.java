/*
 * A label-centered button widget that repaints only when dirty: it fills a background in the
 * chosen style, then centers its text in the active or inactive color pair. The background can
 * extend past the widget's own bounds toward innerWidth, a third of the screen width taken once in
 * the constructor.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

import braretia.util.ScreenCanvas;
import braretia.util.TextRenderer;

public class Button extends Widget {

    /**
     * Style values pick the background shape in drawBackground, where only NONE and ROUND have a
     * drawing case.
     */
    public static final int STYLE_NONE = 0;
    public static final int STYLE_ROUND = 1;
    public static final int STYLE_FILLED = 2;

    private int style;
    private int lineHeight;
    private int textWidth;
    private int innerWidth;
    private int arcWidth;
    private int arcHeight;

    public Button () {
        style = 0;
        textWidth = 0;
        innerWidth = 0;
        arcWidth = 0;
        arcHeight = 0;
    }

    public Button (int id, Layout layout, String name, String text) {

        setActionCode(id);
        setLayout(layout);
        setName(name);
        setText(text);
        setState(0);
        setTextColors(0, 0xFFFFFF);
        textWidth = Layout.measureText(text);
        lineHeight = Layout.getFontHeight();
        innerWidth = ScreenCanvas.getScreenWidth() / 3;
        // Arc sizes are copied from Layout's static fields, which stay zero until some Layout
        // instance has run applyScreenSizes.
        arcWidth = Layout.COL_WIDTH;
        arcHeight = Layout.ROW_HEIGHT;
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

        int textWidth;
        int x, y;

        if (!isDirty())
            return;

        // The width is measured again here rather than read from the field, so text changed after
        // construction is still centered.
        textWidth = Layout.measureText(getText());
        if (isActive()) {
            g.setColor(getActiveFillColor());
            drawBackground(g);
            g.setColor(getActiveTextColor());
            x = Layout.centerOffsetCeil(textWidth, left, right);
            y = Layout.centerOffset(lineHeight, top, bottom);
            TextRenderer.drawText(g, getText(), x, y, 0);
        } else {
            g.setColor(getInactiveFillColor());
            drawBackground(g);
            g.setColor(getInactiveTextColor());
            x = Layout.centerOffsetCeil(textWidth, left, right);
            y = Layout.centerOffset(lineHeight, top, bottom);
            TextRenderer.drawText(g, getText(), x, y, 0);
        }
        validate();
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void drawBackground(Graphics g) {

        // Half the extra width goes on each side, so the fill spans about innerWidth: innerWidth
        // 58 and width 40 give space 9, a rectangle starting at left - 9 that is 58 wide. A widget
        // wider than innerWidth gets a negative space and a narrower fill.
        int space = (innerWidth - width) / 2;

        switch (style) {
            case STYLE_NONE:
                g.fillRect(left - space, top, width + 2 * space, height);
                break;
            case STYLE_ROUND:
                g.fillRoundRect(left - space, top, width + 2 * space, height, arcWidth, arcHeight);
                break;
        }
    }
}
