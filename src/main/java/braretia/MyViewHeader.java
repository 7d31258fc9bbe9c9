package braretia;

import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;

/**
 * Shows the server's information topics through a TopicListScreen; this canvas only forwards the
 * display to it.
 */
public class MyViewHeader extends BaseCanvas {

    private TopicListScreen topicScreen;

    public MyViewHeader() {
        topicScreen = new TopicListScreen();
    }

    protected void paint(Graphics g) {
        AppContext.getDisplay().setCurrent(topicScreen);
    }

    protected void showNotify() {
        topicScreen.setPrevious(previous);
    }

    /**
     * Runs once the topic screen has been shown, so its waiting animation exists when the worker
     * stops it.
     */
    protected void hideNotify() {
        topicScreen.resume();
    }
}
