/*
 * Builds a menu canvas from the current group in MenuRegistry: a title, item labels and, for each
 * item, the screen class to open. Items go into a vertically spaced ItemList under a title
 * indicator. Choosing an item with OK or Fire creates that class through its no-argument
 * constructor. A BaseCanvas gets this menu as its previous screen, and a MyBackMenu choice shows
 * the parent screen instead. Back exits the application.
 */
package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Indicator;
import braretia.ui.ItemList;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ValueItem;
import braretia.util.AppContext;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class MySubMenu extends Canvas implements CommandListener {

    /**
     * title, itemLabels and itemScreens are all read for the same current group. itemLabels[i] and
     * itemScreens[i] describe the same menu entry.
     */
    public String title;
    public String[] itemLabels;
    public Class[] itemScreens;

    private Command backCommand;
    private Command selectCommand;

    private Panel panel;
    private Indicator titleField;
    private ItemList menuList;
    private Layout layout;
    private ValueItem items[];

    /**
     * Set through setParentScreen and shown when a MyBackMenu entry is chosen. It stays null if
     * that method was never called.
     */
    private Displayable parentScreen;
    private Displayable currentScreen;
    private RepaintTimer refreshTimer;

    public MySubMenu() {
        title = null;
        itemLabels = null;
        itemScreens = null;

        // All three lookups use MenuRegistry.getCurrentGroup(), so the group must be chosen before
        // this menu is built.
        this.title = MenuRegistry.getGroupTitle(
                MenuRegistry.getCurrentGroup());
        this.itemLabels = MenuRegistry.getGroupItems(
                MenuRegistry.getCurrentGroup());
        this.itemScreens = MenuRegistry.getGroupScreens(
                MenuRegistry.getCurrentGroup());

        this.setCommandListener(this);
        this.backCommand = new Command("\u0e2d\u0e2d\u0e01",
                Command.EXIT, 1);
        this.selectCommand = new Command("\u0e40\u0e25\u0e37\u0e2d\u0e01",
                Command.OK, 1);
        this.addCommand(this.backCommand);
        this.addCommand(this.selectCommand);
        this.panel = new Panel();
        this.menuList = new ItemList();
        this.titleField = new Indicator(0, this.layout,
                "MenuTitle", this.title);
        this.layout = new Layout();
        this.titleField.setBounds(0, 0,
                ScreenCanvas.getScreenWidth() - 1,
                ScreenCanvas.getScreenHeight() - 1);

        this.items = new ValueItem[this.itemLabels.length];
        for (int i = 0; i < this.itemLabels.length; i++) {
            // Each item's code is its index, which getSelectedCode later returns and which is used
            // to index itemScreens.
            this.items[i] = new ValueItem(i, this.layout,
                    "null", this.itemLabels[i]);
            this.menuList.addItem(this.items[i]);
        }

        // An empty label array makes items[0] throw ArrayIndexOutOfBoundsException, so each group
        // needs at least one item.
        if (this.items[0] != null) {
            this.items[0].activate();
        }

        int menuWidth = 0;
        int itemCount = this.itemLabels.length;
        int menuHeight = itemCount * FontHolder.getBodyFont().getHeight();
        // With h = getMaxY() minus the title height, this is h - h/5 - h%5. For example, h = 203
        // gives 203 - 40 - 3 = 160.
        int availableHeight = ScreenCanvas.getMaxY()
                - this.titleField.getTotalHeight()
                - (ScreenCanvas.getMaxY() - this.titleField.getTotalHeight()) / 5
                - (ScreenCanvas.getMaxY() - this.titleField.getTotalHeight()) % 5;
        int itemGap = 0;
        // If fewer than 5 pixels are left over, rows are exactly one font height. Otherwise the
        // spare space is split evenly across the rows. For example, with 5 items, a 16-pixel font
        // and 160 available, spare is 80, the gap is 16 and each row is 32.
        if (availableHeight - menuHeight < 5) {
            itemGap = 0;
        } else {
            menuHeight = availableHeight - menuHeight;
            itemGap = menuHeight / itemCount;
        }
        itemGap = FontHolder.getBodyFont().getHeight() + itemGap;
        menuHeight = itemCount * itemGap;
        // The list takes three quarters of the screen width and is centred horizontally.
        menuWidth = ScreenCanvas.getScreenWidth() * 3 / 4;

        int menuX = Layout.centerOffset(menuWidth, 0, ScreenCanvas.getScreenWidth());
        // Placing a single item gives the list's top inside the area below the title.
        int[] menuY = Layout.distributeItems(1, menuHeight,
                this.titleField.getTotalHeight(),
                ScreenCanvas.getMaxY() - 1);
        this.menuList.setBounds(menuX, menuY[0], menuWidth, menuHeight);
        this.menuList.setRowHeight(itemGap);
        this.menuList.layoutItems();
        this.menuList.setItemActiveColors(0xFFFFFF, 0xFF);
        this.menuList.setItemInactiveColors(0, 0xFFFFFF);
    }

    public void commandAction(Command command, Displayable displayable) {
        int selectedIndex = 0;
        switch (command.getCommandType()) {
        // Back quits the application.
        case Command.EXIT:
            BrareTia.exit();
            break;
        case Command.OK:
            try {
                // Any exception from lookup, newInstance or the cast is swallowed, so the menu
                // stays on screen.
                selectedIndex = this.menuList.getSelectedCode();
                this.currentScreen = (Displayable)
                        this.itemScreens[selectedIndex].newInstance();
                if (this.currentScreen instanceof BaseCanvas) {
                    ((BaseCanvas) this.currentScreen).setPrevious(this);
                }
                // The new MyBackMenu instance is not displayed; the parent screen is shown in its
                // place.
                if (this.currentScreen instanceof MyBackMenu) {
                    AppContext.getDisplay().setCurrent(this.parentScreen);
                } else {
                    AppContext.getDisplay().setCurrent(this.currentScreen);
                }
            } catch (java.lang.Exception e) {
            }
            break;
        }
    }

    protected void keyPressed(int keyCode) {
        int i = GameCanvas.getInstance().translateKey(keyCode);
        switch (i) {
        case Canvas.UP:
            menuList.moveSelection(ItemList.PREV);
            break;
        case Canvas.DOWN:
            menuList.moveSelection(ItemList.NEXT);
            break;
        // Fire does the same as the OK command: it creates the selected item's screen and shows it
        // or the parent.
        case Canvas.FIRE:
            try {
                i = this.menuList.getSelectedCode();
                currentScreen = (Displayable) itemScreens[i].newInstance();
                if (this.currentScreen instanceof BaseCanvas) {
                    ((BaseCanvas) this.currentScreen).setPrevious(this);
                }
                if (this.currentScreen instanceof MyBackMenu) {
                    AppContext.getDisplay().setCurrent(this.parentScreen);
                } else {
                    AppContext.getDisplay().setCurrent(this.currentScreen);
                }
            } catch (java.lang.Exception e) {
            }
            break;
        }
        this.repaint();
    }

    protected void paint(Graphics graphics) {
        this.titleField.paint(graphics);
        this.menuList.paint(graphics);
    }

    protected void showNotify() {
        // Drops the reference to the screen that was just closed and asks for garbage collection
        // before everything is redrawn.
        currentScreen = null;
        Runtime.getRuntime().gc();
        this.titleField.invalidate();
        this.menuList.invalidateItems();
        this.repaint();
    }

    protected void hideNotify() {
        // nothing to clean up
    }

    public void setParentScreen(Displayable parent) {
        this.parentScreen = parent;
    }

    /**
     * Calls repaint every 500 ms until stop is called or an exception sets stopped.
     */
    class RepaintTimer implements Runnable {

        public Thread thread = new Thread(this);
        public boolean stopped = false;

        public RepaintTimer() {
        }

        public void start() {
            // The Thread is built with the object, so like any Java Thread it can be started only
            // once.
            stopped = false;
            thread.start();
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            while (!stopped) {
                try {
                    repaint();
                    Thread.sleep(500L);
                } catch (Exception e) {
                    stopped = true;
                }
            }
        }
    }
}
