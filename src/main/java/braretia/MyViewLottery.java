package braretia;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;

/**
 * Shows the latest draw from the server in a ResultFetchScreen; this canvas only forwards the
 * display to it.
 */
public class MyViewLottery extends BaseCanvas {

    private ResultFetchScreen fetchScreen;

    public MyViewLottery() {
        fetchScreen = new ResultFetchScreen();
    }

    protected void paint(Graphics g) {
        AppContext.getDisplay().setCurrent(fetchScreen);
    }

    protected void showNotify() {
        fetchScreen.setPrevious(previous);
    }

    /**
     * Runs once the fetch screen has been shown, so its waiting animation exists when the worker
     * stops it.
     */
    protected void hideNotify() {
        fetchScreen.startWorker();
    }
}
