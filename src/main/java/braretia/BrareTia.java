/*
 * Bootstraps the MIDlet: the constructor records the single instance and builds the shared helpers
 * into static fields, startApp puts the startup canvas on the display, and the static exit method
 * ends the MIDlet through the stored instance. Because exit dereferences instance and then sets it
 * to null, it can run only after construction and only once.
 */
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

    /**
     * Set by the constructor and cleared by exit, so getInstance returns null once the application
     * has exited.
     */
    private static BrareTia instance = null;
    private static AppContext display = null;
    private static ScreenCanvas screenCanvas = null;
    private static GameCanvas keyMapper = null;
    private static FontHolder fontHolder = null;
    private static TextRenderer textRenderer = null;
    private static StartupCanvas startupCanvas = null;
    private static MenuRegistry menuRegistry = null;

    public BrareTia() {
        instance = this;
        display = new AppContext(this, getClass().getName());
        screenCanvas = new ScreenCanvas();
        keyMapper = new GameCanvas();
        fontHolder = new FontHolder();
        textRenderer = new TextRenderer();
        menuRegistry = new MenuRegistry();
        startupCanvas = new StartupCanvas();
    }

    public void startApp() {
        AppContext.getDisplay().setCurrent(startupCanvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
        display = null;
        startupCanvas = null;
        System.gc();
    }

    public static MIDlet getInstance() {
        return instance;
    }
}
