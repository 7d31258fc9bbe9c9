/*
 * Holds the application's fixed menu structure as static tables of titles, item labels and screen
 * Class objects, which are resolved by name when the class is initialised. The static block fills
 * the main-menu list, four label/Class pairs, and several option label and count tables. The
 * constructor wraps those four pairs into MenuGroup objects and records itself as the shared
 * instance. Callers pick a group by index through the static getters, and
 * setCurrentGroup/getCurrentGroup keep one shared group index. An instance must be constructed
 * before any group getter is called, because groups is assigned only in the constructor.
 */
package braretia;

public class MenuRegistry {
    /**
     * Assigned only by the constructor, so it stays null until an instance has been created.
     */
    private static MenuGroup[] groups;
    /**
     * Shared by all callers and not range-checked here; the group getters map any index above 3 to
     * group 0.
     */
    private static int currentGroup = 0;
    public static final String mainMenuTitle = "\u0e40\u0e21\u0e19\u0e39\u0e2b\u0e25\u0e31\u0e01";
    /**
     * Allocated by its field initializer, which runs before the static block below because static
     * initializers execute in textual order.
     */
    public static final String[] mainMenuItems = new String[5];
    /**
     * Parallel to mainMenuItems: the Class at each index belongs to the label at the same index.
     */
    public static final Class[] mainMenuScreens;
    public static final String historyTitle = "\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25\u0e22\u0e49\u0e2d\u0e19\u0e2b\u0e25\u0e31\u0e07";
    public static final String[] historyItems;
    public static final Class[] historyScreens;
    public static final String statisticsTitle = "\u0e2a\u0e16\u0e34\u0e15\u0e34\u0e19\u0e48\u0e32\u0e2a\u0e19\u0e43\u0e08";
    public static final String[] statisticsItems;
    public static final Class[] statisticsScreens;
    public static final String[] digitLabels;
    public static final int[] digitCounts;
    public static final String[] filterLabels;
    public static final String[] frequencyLabels;
    public static final String[] rangeLabels;
    public static final String[] positionLabels;
    public static final String[] shortPositionLabels;
    public static final String dataTitle = "\u0e1b\u0e23\u0e31\u0e1a\u0e1b\u0e23\u0e38\u0e07\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
    public static final String[] updateLabels;
    public static final Class[] updateScreens;
    public static final String updateTitle = "\u0e1a\u0e23\u0e34\u0e01\u0e32\u0e23\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
    public static final String[] viewLabels;
    public static final Class[] viewScreens;
    public static final String[] viewItemLabels;
    public static final String[] viewNumberLabels;
    public static final int[] viewCounts;
    public static final String[] dayCodes;
    public static final String[] monthCodes;
    /**
     * Set by the constructor, so getInstance returns null until a MenuRegistry has been built, and
     * the most recently built one after that.
     */
    private static MenuRegistry instance;
    
    /**
     * Each new instance replaces the shared groups array and instance; the group order here
     * (history, statistics, data, update) matches the first four entries of mainMenuItems.
     */
    public MenuRegistry() {
        groups = new MenuGroup[4];
        groups[0] = new MenuGroup(historyTitle, historyItems, historyScreens);
        groups[1] = new MenuGroup(statisticsTitle, statisticsItems, statisticsScreens);
        groups[2] = new MenuGroup(dataTitle, updateLabels, updateScreens);
        groups[3] = new MenuGroup(updateTitle, viewLabels, viewScreens);
        instance = this;
    }

    /**
     * Resolves a screen class by its fully qualified name; a missing class puts null in the table
     * instead of stopping class initialisation, so any Class array entry may be null.
     */
    private static Class loadScreenClass(String className) {
        Class loadedClass;
        try {
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            loadedClass = null;
        }
        return loadedClass;
    }

    /**
     * An index past the last group falls back to group 0, e.g. 7 returns the first title; a
     * negative index is not clamped and throws ArrayIndexOutOfBoundsException.
     */
    public static String getGroupTitle(int index) {
        if (index > groups.length - 1) {
            index = 0;
        }
        return groups[index].title;
    }

    /**
     * Returns the group's own array, so a change made by the caller affects every later lookup.
     */
    public static String[] getGroupItems(int index) {
        if (index > groups.length - 1) {
            index = 0;
        }
        return groups[index].items;
    }

    /**
     * Uses the same clamping as getGroupTitle; entries are null wherever loadScreenClass found no
     * class.
     */
    public static Class[] getGroupScreens(int index) {
        if (index > groups.length - 1) {
            index = 0;
        }
        return groups[index].screens;
    }

    public static MenuRegistry getInstance() {
        return instance;
    }

    public static void setCurrentGroup(int index) {
        currentGroup = index;
    }

    public static int getCurrentGroup() {
        return currentGroup;
    }

    /**
     * An inner (non-static) class, so each group needs an enclosing MenuRegistry, which the
     * constructor supplies. Its fields are package-private and read directly by the static
     * getters.
     */
    public class MenuGroup {
        String title;
        String[] items;
        Class[] screens;

        public MenuGroup(String groupTitle, String[] groupItems,
                         Class[] groupScreens) {
            this.title = groupTitle;
            this.items = groupItems;
            this.screens = groupScreens;
        }
    }

    static {
        // Entries 0 to 3 reuse the four group titles in the same order as groups[0..3], so for n
        // below 4, main-menu entry n and group n share a title.
        mainMenuItems[0] = historyTitle;
        mainMenuItems[1] = statisticsTitle;
        mainMenuItems[2] = dataTitle;
        mainMenuItems[3] = updateTitle;
        mainMenuItems[4] = "\u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e42\u0e1b\u0e23\u0e41\u0e01\u0e23\u0e21";
        
        // The first four entries resolve the same class name, one for each group title; the fifth
        // pairs with the last label.
        mainMenuScreens = new Class[] {
            loadScreenClass("braretia.MySubMenu"),
            loadScreenClass("braretia.MySubMenu"),
            loadScreenClass("braretia.MySubMenu"),
            loadScreenClass("braretia.MySubMenu"),
            loadScreenClass("braretia.MyExitMenu")
        };
        
        // Each label array below has as many entries as the Class array that follows it (5, 5, 5
        // and 6), and the last entry of each pairs with the same MyBackMenu class name.
        historyItems = new String[5];
        historyItems[0] = "\u0e23\u0e30\u0e1a\u0e38\u0e27\u0e31\u0e19\u0e40\u0e14\u0e37\u0e2d\u0e19\u0e1b\u0e35";
        historyItems[1] = "\u0e23\u0e30\u0e1a\u0e38\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02";
        historyItems[2] = "\u0e23\u0e30\u0e1a\u0e38\u0e1b\u0e35 \u0e1e.\u0e28.";
        historyItems[3] = "\u0e04\u0e33\u0e41\u0e19\u0e30\u0e19\u0e33";
        historyItems[4] = "\u0e44\u0e1b\u0e40\u0e21\u0e19\u0e39\u0e2b\u0e25\u0e31\u0e01";
        
        historyScreens = new Class[] {
            loadScreenClass("braretia.MySearchByDate"),
            loadScreenClass("braretia.MySearchByNumber"),
            loadScreenClass("braretia.MySearchByYear"),
            loadScreenClass("braretia.MyHistoryHelp"),
            loadScreenClass("braretia.MyBackMenu")
        };
        
        statisticsItems = new String[5];
        statisticsItems[0] = "\u0e15\u0e32\u0e21\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02";
        statisticsItems[1] = "\u0e15\u0e32\u0e21\u0e2b\u0e25\u0e31\u0e01\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02";
        statisticsItems[2] = "\u0e15\u0e32\u0e21\u0e27\u0e31\u0e19\u0e40\u0e14\u0e37\u0e2d\u0e19";
        statisticsItems[3] = "\u0e40\u0e25\u0e02\u0e2d\u0e2d\u0e01\u0e21\u0e32\u0e01\u0e19\u0e49\u0e2d\u0e22";
        statisticsItems[4] = "\u0e44\u0e1b\u0e40\u0e21\u0e19\u0e39\u0e2b\u0e25\u0e31\u0e01";
        
        statisticsScreens = new Class[] {
            loadScreenClass("braretia.MyStatByNumber"),
            loadScreenClass("braretia.MyStatByPosition"),
            loadScreenClass("braretia.MyStatByDay"),
            loadScreenClass("braretia.MyStatByOften"),
            loadScreenClass("braretia.MyBackMenu")
        };
        
        // digitCounts is parallel to these three labels, giving 3, 2 and 2 for the labels at the
        // same index.
        digitLabels = new String[] {
            "\u0e40\u0e25\u0e02 3 \u0e15\u0e31\u0e27\u0e1a\u0e19",
            "\u0e40\u0e25\u0e02 2 \u0e15\u0e31\u0e27\u0e1a\u0e19",
            "\u0e40\u0e25\u0e02 2 \u0e15\u0e31\u0e27\u0e25\u0e48\u0e32\u0e07"
        };
        
        digitCounts = new int[] { 3, 2, 2 };
        
        filterLabels = new String[] {
            "\u0e07\u0e27\u0e14\u0e16\u0e31\u0e14\u0e44\u0e1b",
            "\u0e27\u0e31\u0e19\u0e2d\u0e30\u0e44\u0e23",
            "\u0e08\u0e33\u0e19\u0e27\u0e19\u0e04\u0e23\u0e31\u0e49\u0e07"
        };
        
        frequencyLabels = new String[] {
            "\u0e44\u0e21\u0e48\u0e40\u0e04\u0e22\u0e2d\u0e2d\u0e01",
            "\u0e2d\u0e2d\u0e01\u0e21\u0e32\u0e01\u0e2a\u0e38\u0e14",
            "\u0e2d\u0e2d\u0e01\u0e19\u0e49\u0e2d\u0e22\u0e2a\u0e38\u0e14"
        };
        
        // Five labels; nothing in this class pairs them with values.
        rangeLabels = new String[] {
            "\u0e20\u0e32\u0e22\u0e43\u0e19 3 \u0e1b\u0e35",
            "\u0e20\u0e32\u0e22\u0e43\u0e19 5 \u0e1b\u0e35",
            "\u0e20\u0e32\u0e22\u0e43\u0e19 10 \u0e1b\u0e35",
            "\u0e20\u0e32\u0e22\u0e43\u0e19 20 \u0e1b\u0e35",
            "\u0e14\u0e39\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14"
        };
        
        positionLabels = new String[] {
            "\u0e2b\u0e25\u0e31\u0e01\u0e2b\u0e19\u0e48\u0e27\u0e22",
            "\u0e2b\u0e25\u0e31\u0e01\u0e2a\u0e34\u0e1a",
            "\u0e2b\u0e25\u0e31\u0e01\u0e23\u0e49\u0e2d\u0e22"
        };
        
        // Repeats the first two entries of positionLabels.
        shortPositionLabels = new String[] {
            "\u0e2b\u0e25\u0e31\u0e01\u0e2b\u0e19\u0e48\u0e27\u0e22",
            "\u0e2b\u0e25\u0e31\u0e01\u0e2a\u0e34\u0e1a"
        };
        
        updateLabels = new String[5];
        updateLabels[0] = "\u0e2a\u0e16\u0e32\u0e19\u0e30\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
        updateLabels[1] = "\u0e15\u0e34\u0e14\u0e15\u0e48\u0e2d\u0e41\u0e21\u0e48\u0e02\u0e48\u0e32\u0e22";
        updateLabels[2] = "\u0e15\u0e23\u0e27\u0e08\u0e2a\u0e2d\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
        updateLabels[3] = "\u0e04\u0e33\u0e41\u0e19\u0e30\u0e19\u0e33";
        updateLabels[4] = "\u0e44\u0e1b\u0e40\u0e21\u0e19\u0e39\u0e2b\u0e25\u0e31\u0e01";
        
        updateScreens = new Class[] {
            loadScreenClass("braretia.MyUpdateByStatus"),
            loadScreenClass("braretia.MyUpdateByServer"),
            loadScreenClass("braretia.MyUpdateByCheck"),
            loadScreenClass("braretia.MyUpdateHelp"),
            loadScreenClass("braretia.MyBackMenu")
        };
        
        viewLabels = new String[6];
        viewLabels[0] = "\u0e14\u0e39\u0e1c\u0e25\u0e2a\u0e25\u0e32\u0e01";
        viewLabels[1] = "\u0e15\u0e23\u0e27\u0e08\u0e1c\u0e25\u0e2a\u0e25\u0e32\u0e01";
        viewLabels[2] = "\u0e14\u0e39\u0e2b\u0e49\u0e27\u0e02\u0e49\u0e2d\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
        viewLabels[3] = "\u0e40\u0e07\u0e37\u0e48\u0e2d\u0e19\u0e44\u0e02\u0e01\u0e32\u0e23\u0e43\u0e0a\u0e49";
        viewLabels[4] = "\u0e23\u0e27\u0e21\u0e40\u0e1a\u0e2d\u0e23\u0e4c\u0e42\u0e17\u0e23";
        viewLabels[5] = "\u0e44\u0e1b\u0e40\u0e21\u0e19\u0e39\u0e2b\u0e25\u0e31\u0e01";
        
        viewScreens = new Class[] {
            loadScreenClass("braretia.MyViewLottery"),
            loadScreenClass("braretia.MyViewByNumber"),
            loadScreenClass("braretia.MyViewHeader"),
            loadScreenClass("braretia.MyCondition"),
            loadScreenClass("braretia.MyPhoneNumber"),
            loadScreenClass("braretia.MyBackMenu")
        };
        
        viewItemLabels = new String[] {
            "\u0e23\u0e27\u0e21\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25",
            "\u0e40\u0e25\u0e02\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e17\u0e35\u0e48 1",
            "\u0e40\u0e25\u0e02 3 \u0e15\u0e31\u0e27\u0e1a\u0e19",
            "\u0e40\u0e25\u0e02 2 \u0e15\u0e31\u0e27\u0e1a\u0e19",
            "\u0e40\u0e25\u0e02 2 \u0e15\u0e31\u0e27\u0e25\u0e48\u0e32\u0e07",
            "\u0e40\u0e25\u0e02 3 \u0e15\u0e31\u0e27\u0e25\u0e48\u0e32\u0e07"
        };
        
        // viewCounts is parallel to these four labels, giving 7, 3, 2 and 2; viewItemLabels above
        // holds six labels and has no count table here.
        viewNumberLabels = new String[] {
            "\u0e40\u0e25\u0e02\u0e23\u0e32\u0e07\u0e27\u0e31\u0e25\u0e17\u0e35\u0e48 1",
            "\u0e40\u0e25\u0e02 3 \u0e15\u0e31\u0e27\u0e1a\u0e19",
            "\u0e40\u0e25\u0e02 2 \u0e15\u0e31\u0e27\u0e1a\u0e19",
            "\u0e40\u0e25\u0e02 2 \u0e15\u0e31\u0e27\u0e25\u0e48\u0e32\u0e07"
        };
        
        viewCounts = new int[] { 7, 3, 2, 2 };
        
        // Ten two-digit, zero-padded strings; monthCodes below runs from 01 to 12 in the same
        // format.
        dayCodes = new String[] { "01", "02", "03", "15", "16", "17", "28", "29", "30", "31" };
        
        monthCodes = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
    }
}
