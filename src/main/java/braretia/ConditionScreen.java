package braretia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ScrollList;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

/**
 * Shows scrollable text under a title. Continuing opens a new MainMenuScreen, and the optional delete
 * command resets the stored member record first.
 */
public class ConditionScreen extends BaseCanvas implements CommandListener {
	// หน้าจอหลัก
	private static MainMenuScreen mainMenu;
	// ----------------- Variable for canvas
	private Panel panel;
	private Layout layout;
	private ScrollList textBox;
	private Indicator conditionLabel;
	// ---------------- Other
	private String text;

	/**
	 * Leaves every field null; only the String constructor builds the layout that showNotify and
	 * paint use.
	 */
	public ConditionScreen() {
	}

	public ConditionScreen(String msg) {

		this.text = msg;
		// -------------------- ppt. for canvas
		panel = new Panel();
		layout = new Layout();
		conditionLabel = new Indicator(10, layout,
				"Condition", "ข้อความ");
		textBox = new ScrollList(40, layout, "TextBox",
				text);
		conditionLabel.setBounds(0, 0,
				ScreenCanvas.getScreenWidth() - 1,
				ScreenCanvas.getScreenHeight() - 1);
		textBox.setState(-1);
		// The text box starts below the label and fills the rest of the screen height.
		textBox.setBounds(0, conditionLabel.getTotalHeight(),
				ScreenCanvas.getScreenWidth() - 1,
				ScreenCanvas.getScreenHeight()
						- conditionLabel.getTotalHeight());
		textBox.layoutItems();
		panel.addItem(conditionLabel);
		panel.addItem(textBox);
		// --------------------- Pass control to form
		this.setCommandListener(this);
		Command backCommand = new Command("ต่อไป", Command.EXIT, 1);
		this.addCommand(backCommand);
	}

	public void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
		// Command.OK, which only addDeleteCommand adds. It rewrites config record 6 with
		// MEMBER_XML and shows MEMBER_ID, and skips the write when the store cannot be opened.
		case Command.OK:
			// Reset member record in record store
			RecordStoreHelper rs = new RecordStoreHelper();
			rs.open(AppConstants.CONFIG_NAME, 4);
			if (!ErrorState.isError()) {
				ScreenCanvas.setSecondText(AppConstants.MEMBER_ID);
				rs.setRecord(6, AppConstants.MEMBER_XML.getBytes());
				rs.close();
				rs = null;
			}

			// Clear memory
			this.panel = null;
			this.layout = null;
			this.textBox = null;
			this.conditionLabel = null;
			this.text = null;
			// paint and keyPressed test panel for null because these fields are cleared
			// here.
			Runtime.getRuntime().gc();

			// ----------------------สร้าง menu screen
			mainMenu = new MainMenuScreen();

			// -----Get display
			AppContext.getDisplay().setCurrent(mainMenu);

			break;
		// Command.EXIT, the "ต่อไป" command, goes to the menu without touching the store.
		case Command.EXIT:
			mainMenu = new MainMenuScreen();

			// -----Get display
			AppContext.getDisplay().setCurrent(mainMenu);
			break;
		}
	}

	// Events ควบคุมการเลื่อนหน้าจอ
	protected void keyPressed(int keyCode) {
		// Translate code
		int keyTranslated = GameCanvas.getInstance().translateKey(keyCode);

		// Menu pointer move
		switch (keyTranslated) {
		case Canvas.UP:
			this.textBox.scroll(ScrollList.SCROLL_UP);
			break;
		case Canvas.DOWN:
			this.textBox.scroll(ScrollList.SCROLL_DOWN);
			break;
		// FIRE performs the same reset as the delete command, whether or not
		// addDeleteCommand was called.
		case Canvas.FIRE:
			// Reset member record in record store
			RecordStoreHelper rs = new RecordStoreHelper();
			rs.open(AppConstants.CONFIG_NAME, 4);
			if (!ErrorState.isError()) {
				ScreenCanvas.setSecondText(AppConstants.MEMBER_ID);
				rs.setRecord(6, AppConstants.MEMBER_XML.getBytes());
				rs.close();
				rs = null;
			}

			// Clear memory
			this.panel = null;
			this.layout = null;
			this.textBox = null;
			this.conditionLabel = null;
			this.text = null;
			Runtime.getRuntime().gc();

			// ----------------------สร้าง menu screen
			mainMenu = new MainMenuScreen();

			// -----Get display
			AppContext.getDisplay().setCurrent(mainMenu);

			break;
		}
		// Null after the reset above, so the mark is skipped.
		if (this.panel != null) {
			this.panel.invalidate();
		}
		repaint();
	}

	// จัดพิมพ์หน้าจอ
	protected void paint(Graphics g) {
		if (this.panel != null) {
			panel.paint(g);
		}
	}

	protected void showNotify() {
		// จัดรายการใหม่
		this.panel.relayoutAll();
		repaint();

	}

	protected void hideNotify() {
	}

	// Extension เพิ่มความสามารถ ใส่คำสั่งลบ
	public void addDeleteCommand() {
		this.addCommand(new Command("ลบ", Command.OK, 1));
	}

}
