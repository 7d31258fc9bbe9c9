package braretia.ui;

import braretia.util.ScreenCanvas;
import braretia.util.TextRenderer;

/**
 * Navigation codes and sizes that depend on the screen. The size fields are static, so
 * constructing any Layout resets them for every widget.
 */
public class Layout {

    // navigation
    public static final int NAV_PREV = -1;
    public static final int NAV_NEXT = 1;
    public static final int NAV_PREV_OPTION = -2;
    public static final int NAV_NEXT_OPTION = 2;
    /**
     * NAV_PREV_ALT equals NAV_PREV (-1), so a switch cannot tell the two apart.
     */
    public static final int NAV_PREV_ALT = -1;
    public static final int NAV_NONE = 0;

    public static final int MODE_ONE = 1;

    // padding & sizes
    public static int PADDING;
    public static int ROW_SPACING;
    public static int OFFSET_X;
    public static int OFFSET_Y;
    public static int COL_WIDTH;
    public static int ROW_HEIGHT;
    public static int SMALL_GAP;
    public static int MEDIUM_GAP;
    public static int THIN_LINE;
    public static int SHADOW_SIZE;
    public static int BORDER_WIDTH;
    public static int CORNER_SIZE;
    public static int FOCUS_GAP;
    public static int ITEM_GAP;


    public Layout () {

        applyScreenSizes();
    }

    /**
     * returns the position at which an element of the given textWidth is
     * centered between the (left) and (right) coordinates, rounding up.
     */
    public static int centerOffsetCeil (int textWidth, int left, int right) {
        // The +1 treats right as inclusive and rounds the centre up. Example: left 0, right 99,
        // width 40 gives (100 - 40) / 2 = 30, where centerOffset gives (99 - 40) / 2 = 29.
        return (left + ((right - left + 1 - textWidth) / 2));
    }

    /**
     * returns the position at which an element of the given textWidth is
     * centered between the (left) and (right) coordinates.
     */
    public static int centerOffset (int textWidth, int left, int right) {
        // Callers also pass line heights with top and bottom here to centre vertically.
        return (left + ((right - left - textWidth) / 2));
    }

    public static int getFontHeight () {
        return TextRenderer.getHeight();
    }

    /**
     * the width in pixels of the given text.
     */
    public static int measureText (String target) {
        return TextRenderer.measureWidth(target);
    }

    /**
     * the width in pixels of the widest of the given (lines).
     */
    public static int maxLineWidth (String[] lines) {

        int index = 0;
        int maxPixels = 0;

        // An empty array gives 0. A line is measured twice when it sets a new maximum.
        if (lines.length <= 0)
            return 0;

        for (index = 0; index < lines.length; ++index) {
            if (maxPixels < measureText(lines[index])) {
                maxPixels = measureText(lines[index]);
            }
        }
        return maxPixels;
    }

    /**
     * the width in pixels which is returned for the max
     * rowText element we are dealing with.
     */
    public static int maxLineWidthOf (String[] rowText) {

        int index;
        int maxPixels = 0;

        // Gives the same result as maxLineWidth.
        if (rowText.length <= 0)
            return 0;

        for (index = 0; index < rowText.length; ++index) {
            if (maxPixels < measureText(rowText[index])) {
                maxPixels = measureText(rowText[index]);
            }
        }
        return maxPixels;
    }

    public void applyScreenSizes () {

        // Widths are checked in ascending bands: under 130, under 180, and 180 or more. The last
        // two bands set identical values.
        if (ScreenCanvas.getScreenWidth() < 130) {

            PADDING = 1;
            ROW_SPACING = 1;
            OFFSET_X = 2;
            OFFSET_Y = 2;
            COL_WIDTH = 5;
            ROW_HEIGHT = 5;
            SMALL_GAP = 2;
            MEDIUM_GAP = 2;
            THIN_LINE = 1;
            SHADOW_SIZE = 1;
            BORDER_WIDTH = 1;
            CORNER_SIZE = 1;
            FOCUS_GAP = 2;
            ITEM_GAP = 2;
        } else if (ScreenCanvas.getScreenWidth() < 180) {

            PADDING = 2;
            ROW_SPACING = 1;
            OFFSET_X = 2;
            OFFSET_Y = 2;
            COL_WIDTH = 10;
            ROW_HEIGHT = 10;
            SMALL_GAP = 2;
            MEDIUM_GAP = 2;
            THIN_LINE = 1;
            SHADOW_SIZE = 1;
            BORDER_WIDTH = 1;
            CORNER_SIZE = 1;
            FOCUS_GAP = 2;
            ITEM_GAP = 2;
        } else {

            PADDING = 2;
            ROW_SPACING = 1;
            OFFSET_X = 2;
            OFFSET_Y = 2;
            COL_WIDTH = 10;
            ROW_HEIGHT = 10;
            SMALL_GAP = 2;
            MEDIUM_GAP = 2;
            THIN_LINE = 1;
            SHADOW_SIZE = 1;
            BORDER_WIDTH = 1;
            CORNER_SIZE = 1;
            FOCUS_GAP = 2;
            ITEM_GAP = 2;
        }
    }

    /**
     * given the number of items, the items size, i.e. width, and the space in which
     * we are distributing the items, it returns an array containing the
     * starting point of each of the given (selectors) within the (start,end) space.
     */
    public static int[] distributeItems (int selectors, int itemsSize, int barLeft, int barRight) {

        int[] coordinates = new int[selectors];
        // Leaves equal gaps before, between and after the items. Example: 3 items of 20 in 0..100
        // give a gap of (100 - 60) / 4 = 10 and starts at 10, 40 and 70. Any remainder of the
        // division is left at the right end.
        int blankSpace = (barRight - barLeft - (selectors * itemsSize)) / (selectors + 1);

        for (int i = 0; i < selectors; ++i) {
            coordinates[i] = barLeft + blankSpace + (i * (itemsSize + blankSpace));
        }
        return coordinates;
    }
}
