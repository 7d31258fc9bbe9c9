/*
 * Named colors as 0xRRGGBB integers for Graphics.setColor. Leading zero bytes are left out, so
 * 0xFF is full blue and 0x8000 is half-intensity green.
 */
package braretia.ui;

public class Colors {

    // colors
    public static final int COLOR_CYAN = 0xFFFF;
    public static final int COLOR_BLACK = 0x000;
    public static final int COLOR_BLUE_BRIGHT = 0xFF;
    public static final int COLOR_GRAY = 0x808080;
    public static final int COLOR_GREEN = 0x8000;
    public static final int COLOR_LIGHT_GREEN = 0xFF00;
    public static final int COLOR_DARK_RED = 0x800000;
    public static final int COLOR_RED = 0xFF0000;
    public static final int COLOR_LIGHT_GRAY = 0xC0C0C0;
    public static final int COLOR_TEAL = 0x8080;
    public static final int COLOR_WHITE = 0xFFFFFF;
    public static final int COLOR_YELLOW = 0xFFFF00;
    /**
     * PAPER and FRAME repeat white, and NONE repeats black's zero, so these names do not tell
     * colors apart.
     */
    public static final int COLOR_PAPER = 0xFFFFFF;
    public static final int COLOR_BLUE = 0xFF;
    public static final int COLOR_NONE = 0x000;
    public static final int COLOR_FRAME = 0xFFFFFF;
}
