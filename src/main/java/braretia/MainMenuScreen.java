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

/**
 * Main menu screen: a title bar and a list of menu items, each of which opens
 * the screen class registered for it.
 */
public class MainMenuScreen extends Canvas implements CommandListener {
    /**
     * Title and items of the menu, and the screen classes opened by the items
     */
    private String menuTitle = null;
    private String[] itemTitles = null;
    private Class[] itemClasses = null;
    private Command exitCommand; // command to exit on this screen
    private Command selectCommand; // command to open the selected item
    private Panel widgets; // collection of widgets we paint on this screen
    private Indicator titleView; // title bar of the menu
    private ItemList menuList; // item list

    private Layout layout;
    private ValueItem items[];
    private Displayable parent;
    private Displayable nextScreen;

    private RepaintTimer repaintTimer;

    public MainMenuScreen() {

        menuTitle = MenuRegistry.mainMenuTitle;
        itemTitles = MenuRegistry.mainMenuItems;
        itemClasses = MenuRegistry.mainMenuScreens;
        setCommandListener(this);

        exitCommand = new Command("ออก",
                Command.EXIT, 1);
        selectCommand = new Command("เลือก",
                Command.OK, 1);
        addCommand(exitCommand);
        addCommand(selectCommand);

        // create the widgets placed on this screen
        widgets = new Panel();
        menuList = new ItemList();
        layout = new Layout();
        titleView = new Indicator(0,layout,"MenuTitle",menuTitle);

        
        titleView.setBounds(0,0,
                ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
                
        items = new ValueItem[itemTitles.length];
        int i;
        for(i = 0; i < itemTitles.length;i++){
            items[i] = new ValueItem(i,layout,"null",itemTitles[i]);
            menuList.addItem(items[i]);
        }
        if(items[0]!=null){
            items[0].activate();
        }
        
        
        
        //Calculate DIM and positions
        
        int itemCount = itemTitles.length;
        int itemTotalHeight = itemCount * FontHolder.getBodyFont().getHeight();
        int spaceOver = ScreenCanvas.getMaxY() - titleView.getTotalHeight() - ((ScreenCanvas.getMaxY() - titleView.getTotalHeight())/5) - ((ScreenCanvas.getMaxY() - titleView.getTotalHeight())%5);
        
        int heightSeparate;
        if( spaceOver - itemTotalHeight < 5 ){ //item over height
            heightSeparate = 0;
        }else{
            heightSeparate = (spaceOver - itemTotalHeight)/itemCount;    
        }
        
        
        heightSeparate += FontHolder.getBodyFont().getHeight();
        int totalMenuHeight = itemCount * heightSeparate;
        
        int desiredWidth = ((ScreenCanvas.getScreenWidth() * 3) >> 2);
        
        
        int dx = Layout.centerOffset(desiredWidth,0,ScreenCanvas.getScreenWidth());
        int [] pos = Layout.distributeItems(1,totalMenuHeight, titleView.getTotalHeight(), ScreenCanvas.getMaxY() - 1);
        
        menuList.setBounds(dx, pos[0], desiredWidth, totalMenuHeight);
        menuList.setRowHeight( heightSeparate );

        menuList.layoutItems(); //default
        menuList.setItemActiveColors(0xFFFFFF, 0xFF);
        menuList.setItemInactiveColors(0,0xFFFFFF);

    }

    /**
     * Called when the user has selected a command.
     * 
     * @param comm:
     *            the selected command
     * @param disp
     *            the displayable on which the command was selected
     */
    public void commandAction(Command comm, Displayable disp) {
        switch (comm.getCommandType()) {
        case Command.EXIT:
                BrareTia.exit();
            break;
        case Command.OK:
            try{
                int index = menuList.getSelectedCode();
                MenuRegistry.setCurrentGroup(index);
                nextScreen = (Displayable) itemClasses[index].newInstance();
                if(nextScreen instanceof MySubMenu){
                    ((MySubMenu)nextScreen).setParentScreen(this);
                }
                AppContext.getDisplay().setCurrent(nextScreen);
            }catch(Exception ex){};
            break;
        }
    }

    /**
     * Called when the user has pressed a key on the mobile device.
     */

    protected void keyPressed(int k) {

        switch (GameCanvas.getInstance().translateKey(k)) {
        case Canvas.FIRE:
            try{
                int index = menuList.getSelectedCode();
                MenuRegistry.setCurrentGroup(index);
                nextScreen = (Displayable) itemClasses[index].newInstance();
                if(nextScreen instanceof MySubMenu){
                    ((MySubMenu)nextScreen).setParentScreen(this);
                }
                AppContext.getDisplay().setCurrent(nextScreen);
            }catch(Exception ex){};
            break;
        case Canvas.UP:
            menuList.moveSelection(ItemList.PREV);
            break;
        case Canvas.DOWN:
            menuList.moveSelection(ItemList.NEXT);
            break;
        }
        repaint();
    }

    /**
     * Called by the system to draw the screen.
     * 
     * @param g
     *            the graphics context used to draw
     */
    protected void paint(Graphics g) {
        titleView.paint(g);
        menuList.paint(g);
    }

    protected void showNotify() {
        nextScreen = null; //reset
        titleView.invalidate();
        menuList.invalidateItems(); //repaint every item; the selection stays where it was
        repaint();
    }
    protected void hideNotify(){
    }
    public void setMenu (String title, String [] items, Class [] classes){
        menuTitle = title;
        itemTitles = items;
        itemClasses = classes;
    }
    public void setParent(Displayable disp){
        parent = disp;
    }
    
    class RepaintTimer implements Runnable {
        public Thread thread = new Thread(this);
        public boolean stopped = false;

        public RepaintTimer() {
        }

        public void start() {
            stopped = false;
            thread.start();
        }

        public void stop() {
            stopped = true;
        }

        public void run() {
            while (!stopped) {
                try {
                    MainMenuScreen.this.repaint();
                    Thread.sleep(500);
                } catch (Exception ex) {
                    stopped = true;
                }
            }
        }
    }

    

}
