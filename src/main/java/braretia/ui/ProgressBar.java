/*
 * A labelled bar widget that draws its text on the top line and, below it, a framed bar filled in
 * proportion to currentValue over maxValue. Once start has been called, advance moves the value by
 * a fixed step and wraps to minValue past the maximum.
 */
package braretia.ui;

import javax.microedition.lcdui.Graphics;

import braretia.util.TextRenderer;

public class ProgressBar extends Widget {

    private int textWidth;
    private int barHeight;
    public int minValue;
    public int maxValue;
    public int currentValue;
    private int step;
    private boolean running;

    public ProgressBar () {
        textWidth = 0;
        barHeight = 0;
        step = 20;
        running = false;
    }

    public ProgressBar (int id, Layout layout, String name, String text) {

        setActionCode(id);
        setLayout(layout);
        setName(name);
        setText(text);
        setState(-1);
        setTextColors(0, 0xFFFFFF);
        textWidth = Layout.measureText(text);
        barHeight = Layout.getFontHeight();
        step = 20;
        running = false;
    }

    public void update() {}

    public void paintBack(Graphics g) {}

    public void paintFront(Graphics g) {}

    public void release() {}

    public void paint(Graphics g) {

        int filledSpace;
        int bary;

        if (!isDirty())
            return;

        g.setColor(getBackgroundColor());
        g.fillRect(left, top, width, height + 4);

        g.setColor(getTextColor());
        int x = Layout.centerOffsetCeil(textWidth, left, right);
        int y = top;
        TextRenderer.drawText(g, getText(), x, y, 0);

        // The bar begins one text height plus 4 pixels below top, and its frame is as tall as the
        // text.
        bary = (top + barHeight + 4);
        g.setColor(Colors.COLOR_BLACK);
        g.drawRect(left, bary, width, barHeight);
        g.setColor(Colors.COLOR_GREEN);
        // The proportion is measured from zero, not from minValue: width 100, maxValue 200 and
        // currentValue 50 give a 25-pixel fill. A zero maximum gives no fill.
        filledSpace = maxValue == 0 ? 0 : (currentValue * width) / maxValue;
        if (filledSpace >= width)
            filledSpace = (width - 2);
        g.fillRect(left + 2, bary + 2, filledSpace - 1, barHeight - 3);
        validate();
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setRange(int start, int end) {
        minValue = start;
        maxValue = end;
    }

    public void setValue(int value) {
        currentValue = value;
    }

    /**
     * With range 0–100 and the default step of 20, values run 20, 40 … 100; the next step gives
     * 120, which exceeds the maximum and resets the value to 0. Nothing changes before start.
     */
    public void advance() {
        if (!running)
            return;
        currentValue += step;
        if (currentValue > maxValue) {
            currentValue = (minValue);
        }
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void start() {
        running = true;
    }
}
