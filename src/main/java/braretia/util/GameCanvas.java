package braretia.util;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Maps key codes for every screen's keyPressed: navigation keys give the Canvas game actions,
 * digit keys and any other code come back unchanged.
 */
public class GameCanvas extends Canvas {

	private static GameCanvas instance;

	public GameCanvas() {
		instance = this;
	}

	public static GameCanvas getInstance() {
		return instance;
	}

	public int translateKey(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return keyCode;
		}
		int action = 0;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		switch (action) {
			case UP:
			case DOWN:
			case LEFT:
			case RIGHT:
			case FIRE:
				return action;
		}
		return keyCode;
	}

	protected void paint(Graphics g) {
	}
}
