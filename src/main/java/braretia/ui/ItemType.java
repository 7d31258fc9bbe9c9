/*
 * Integer codes naming kinds of UI items, grouped in bands with gaps: 0–1, 5–16, 20–25, 30–35,
 * 40–41 and 45. Each value is distinct, so a code identifies exactly one kind, and a new kind
 * needs an unused number.
 */
package braretia.ui;

public class ItemType {

    /**
     * Zero is also the default of an unset int field, so an unassigned type reads as ITEM_NONE.
     */
    public static final int ITEM_NONE = 0;
    public static final int ITEM_OPTION = 1;

    public static final int ITEM_FRAME = 5;
    public static final int ITEM_VALUE = 10;
    public static final int ITEM_TITLE = 11;
    public static final int ITEM_BODY = 12;
    public static final int ITEM_LIST = 14;
    public static final int ITEM_BUTTON = 15;
    public static final int ITEM_GRID = 16;

    public static final int ITEM_FIELD = 20;
    public static final int ITEM_LABEL = 21;
    public static final int ITEM_SELECTOR = 22;
    public static final int ITEM_INPUT = 23;
    public static final int ITEM_IMAGE = 24;
    public static final int ITEM_GAUGE = 25;

    public static final int ITEM_LAYOUT = 30;
    public static final int ITEM_WIDGET = 31;
    public static final int ITEM_PLAIN_INPUT = 32;
    public static final int ITEM_RADIO = 33;
    public static final int ITEM_SPACER = 34;
    public static final int ITEM_CHECK = 35;

    public static final int ITEM_PANEL = 40;
    public static final int ITEM_SCROLL = 41;

    public static final int ITEM_TEXT = 45;
}
