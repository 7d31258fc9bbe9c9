package braretia;

import javax.microedition.midlet.MIDlet;

import braretia.util.AppContext;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;
import braretia.util.TextRenderer;

/**
 * Main MIDlet; bootstraps the application and serves as a singleton.
 * Handles app lifecycle and initialization.
 */
public class BrareTia extends MIDlet {

    private static BrareTia instance = null;
    private static AppContext display = null;
    private static ScreenCanvas menuState = null;
    private static GameCanvas keyMapper = null;
    private static FontHolder canvasHolder = null;
    private static TextRenderer storage = null;
    private static StartupCanvas mainMenu = null;
    private static MenuRegistry choices = null;

    public BrareTia() {
        // instance is set before anything else so getInstance() is already valid while the other
        // objects are built.
        instance = this;
        display = new AppContext(this, getClass().getName());
        menuState = new ScreenCanvas();
        keyMapper = new GameCanvas();
        canvasHolder = new FontHolder();
        storage = new TextRenderer();
        choices = new MenuRegistry();
        mainMenu = new StartupCanvas();
    }

    public void startApp() {
        AppContext.getDisplay().setCurrent(mainMenu);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Valid only after the constructor has run. It nulls instance, so a second call throws
     * NullPointerException.
     */
    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
        display = null;
        mainMenu = null;
        System.gc();
    }

    public static MIDlet getInstance() {
        return instance;
    }
}
