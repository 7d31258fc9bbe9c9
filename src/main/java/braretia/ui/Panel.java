/*
 * A container widget that splits its children into fixed items, which are only painted, and
 * focusables, which take part in navigation. navigate moves one focus index with wrap-around,
 * deactivating the old child and activating the new one. It then caches the focused child's action
 * code and name for getFocusedId and getFocusedName. Color setters and relayout pass down to the
 * children, and paint draws fixed items first so focusables land on top of them.
 */
package braretia.ui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Panel extends Widget {

    /**
     * Widgets that can take focus, kept in the order they were added; that order is the navigation
     * order.
     */
    private Vector focusables;
    private Vector fixedItems;
    /**
     * Starts at 0, and the constructor activates nothing, so the first NAV_NEXT deactivates item 0
     * and activates item 1.
     */
    private int focusIndex;
    private int firstFocusable;
    private int focusedId;
    private int lastFocusable;
    /**
     * Holds the string "null" rather than a null reference when the focused widget has no name, so
     * callers can compare it without a null check.
     */
    private String focusedName = "null";

    public Panel() {
        focusables = new Vector();
        fixedItems = new Vector();
        lastFocusable = 0;
        firstFocusable = 0;
        focusIndex = 0;
        focusedName = "null";
        invalidate();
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

        int item;

        // Children are repainted only when the panel itself is dirty; relayout and relayoutAll
        // mark both levels.
        if (!isDirty())
            return;

        // Fixed items are drawn first; an Indicator among them floods the whole screen, and the
        // focusables drawn next appear over it.
        for (item = 0; item < fixedItems.size(); ++item) {
            ((Widget)fixedItems.elementAt(item)).paint(g);
        }
        for (item = 0; item < focusables.size(); ++item) {
            ((Widget)focusables.elementAt(item)).paint(g);
        }
        validate();
    }

    /**
     * add the element to the panel.
     */
    public void addItem(Widget item) {

        // Labels, indicators and progress bars never take focus; every other widget type becomes
        // navigable.
        if ((item instanceof Label) || (item instanceof Indicator) ||
                (item instanceof ProgressBar)) {
            fixedItems.addElement(item);
        } else {
            focusables.addElement(item);
        }
    }

    /**
     * changes the current colors for all the focusable elements in this panel.
     * @param boxColor is the color for the box in which the element is displayed.
     * @param fillColor is the color for the element itself.
     */
    public void setChildBoxColors(int boxColor, int fillColor) {

        for (int i = 0; i < focusables.size(); ++i) {
            ((Widget)focusables.elementAt(i)).setBoxColors(boxColor, fillColor);
        }
    }

    /**
     * As in setChildBoxColors, only the focusables are touched; the fixed items keep their own
     * values.
     */
    public void setChildActiveColors(int textColor, int fillColor) {

        for (int i = 0; i < focusables.size(); ++i) {
            ((Widget)focusables.elementAt(i)).setActiveColors(textColor, fillColor);
        }
    }

    public void setChildInactiveColors(int textColor, int fillColor) {

        for (int i = 0; i < focusables.size(); ++i) {
            ((Widget)focusables.elementAt(i)).setInactiveColors(textColor, fillColor);
        }
    }

    /**
     * mark the panel and all the focusable elements in it for repainting.
     */
    public void relayout() {

        super.invalidate();
        for (int i = 0; i < focusables.size(); ++i) {
            ((Widget)focusables.elementAt(i)).invalidate();
        }
    }

    /**
     * mark the panel and all the elements in it for repainting.
     */
    public void relayoutAll() {

        super.invalidate();
        for (int i = 0; i < focusables.size(); ++i) {
            ((Widget)focusables.elementAt(i)).invalidate();
        }
        for (int i = 0; i < fixedItems.size(); ++i) {
            ((Widget)fixedItems.elementAt(i)).invalidate();
        }
    }

    /**
     * move the focus to the previous or next element, or change the option of
     * the focused selector, keeping it focused on one element at a time.
     */
    public void navigate(int direction) {

        if (focusables.isEmpty())
            return;

        // This is recomputed on each call, so items added since the last navigation can be
        // reached.
        lastFocusable = (focusables.size() - 1);
        relayout();
        switch (direction) {
            // Layout.NAV_PREV_ALT has the same value, -1, so it also lands in this case.
            case Layout.NAV_PREV:
                ((Widget) focusables.elementAt(focusIndex)).deactivate();
                ((Widget) focusables.elementAt(focusIndex)).invalidate();

                focusIndex -= 1;
                // Focus wraps around: with three focusables, stepping back from index 0 goes to 2,
                // and stepping forward from 2 goes back to 0.
                if (focusIndex < firstFocusable) {
                    focusIndex = lastFocusable;
                }

                ((Widget) focusables.elementAt(focusIndex)).activate();
                ((Widget) focusables.elementAt(focusIndex)).invalidate();
                break;

            case Layout.NAV_NEXT:
                ((Widget) focusables.elementAt(focusIndex)).deactivate();
                ((Widget) focusables.elementAt(focusIndex)).invalidate();

                focusIndex += 1;
                if (focusIndex > lastFocusable) {
                    focusIndex = firstFocusable;
                }

                ((Widget) focusables.elementAt(focusIndex)).activate();
                ((Widget) focusables.elementAt(focusIndex)).invalidate();
                break;

            case Layout.NAV_NEXT_OPTION:
                // Option keys act only when an OptionSelector has focus; for other widgets,
                // neither focus nor selection changes.
                if (focusables.elementAt(focusIndex) instanceof OptionSelector) {
                    ((OptionSelector) focusables.elementAt(focusIndex)).moveSelection(Layout.NAV_NEXT_OPTION);
                }
                break;

            case Layout.NAV_PREV_OPTION:
                if (focusables.elementAt(focusIndex) instanceof OptionSelector) {
                    ((OptionSelector) focusables.elementAt(focusIndex)).moveSelection(Layout.NAV_PREV_OPTION);
                }
                break;
        }
        // This runs for every direction, including values that match no case, so after each call
        // on a non-empty panel the cached id and name match focusIndex.
        focusedId = ((Widget) focusables.elementAt(focusIndex)).getActionCode();
        focusedName = ((Widget) focusables.elementAt(focusIndex)).getName();
        if (focusedName == null) focusedName = "null";
    }

    /**
     * find the focusable item with the given id.
     */
    public Widget findItem(int findingId) {

        Widget element = null;

        // The loop does not stop at a match, so when action codes repeat, the last match is
        // returned. Null means no focusable has the id; fixed items are not searched.
        for (int i = 0; i < focusables.size(); ++i) {
            if (((Widget) focusables.elementAt(i)).getActionCode() == findingId) {
                element = (Widget) focusables.elementAt(i);
            }
        }
        return element;
    }

    public int getFocusedId() {
        return focusedId;
    }

    public String getFocusedName() {
        return focusedName;
    }

    /**
     * findingElement must not be null, since equals is called on it. The last matching name wins.
     * Only the index and the cached id and name change: there is no activate, deactivate or
     * repaint, so the widget that was active stays active.
     */
    public void focusByName(String findingElement) {

        for (int i = 0; i < focusables.size(); ++i) {
            if (findingElement.equals(((Widget) focusables.elementAt(i)).getName())) {
                focusIndex = i;
                focusedId = ((Widget) focusables.elementAt(focusIndex)).getActionCode();
                focusedName = ((Widget) focusables.elementAt(focusIndex)).getName();
                if (focusedName == null) focusedName = "null";
            }
        }
    }
}
