package braretia;

import java.io.InputStream;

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
import braretia.util.LineReader;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

public class AgreementScreen extends Canvas implements CommandListener
{
	// Shared screens
	private static MainMenuScreen homeScreen;
	private static MainMenuScreen mainMenu = null;
	// Fields
	private Panel controls;
	private Layout layout;
	private ScrollList textBox;
	private Indicator conditionLabel;
	
	// Class constructor
	public AgreementScreen()
	{
		// Load text
		InputStream inputStream = getClass().getResourceAsStream("agreement.txt");
		LineReader reader = new LineReader(inputStream);
		String text = reader.readAll();
		
		try
		{
			reader.close();
			inputStream.close();
			reader = null;
			inputStream = null;
		}
		catch (Exception e)
		{
		}
			
		// Create panel for controls
		this.controls = new Panel();
		
		// Create layout
		this.layout = new Layout();
		
		// Create elements
		this.conditionLabel = new Indicator(10, layout, "Condition", "เงื่อนไข");
		this.textBox = new ScrollList(40, layout, "TextBox", text);
		
		// Calculate boundaries of elements
		this.conditionLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
		// The text box sits directly under the title, and its height is the screen height minus
		// the title's height.
		this.textBox.setState(-1);
		this.textBox.setBounds(0, this.conditionLabel.getTotalHeight(), ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - this.conditionLabel.getTotalHeight());
		this.textBox.layoutItems();
		
		// Add child controls
		this.controls.addItem(conditionLabel);
		this.controls.addItem(textBox);
		
		// Attach command listener
		super.setCommandListener(this);
		
		// Create menu
		super.addCommand(new Command("ออก", Command.EXIT, 1));
		super.addCommand(new Command("ตกลง", Command.OK, 1));
	}
	
	// Handle command actions
	public void commandAction(Command c, Displayable d)
	{
		// Check which command is pressed
		switch (c.getCommandType())
		{
			case Command.EXIT:
				// Exit application
				BrareTia.exit();
				break;
				
			case Command.OK:
				// Mark end of agreement
				RecordStoreHelper recordStore = new RecordStoreHelper();
				recordStore.open("agreement", 3);
				recordStore.addRecord("accept".getBytes());
				
				if (ErrorState.isError())
				{
					// Close record store
					RecordStoreHelper.delete("agreement");
					recordStore.close();
					
					// Show result screen
					MessageCanvas screen = new MessageCanvas("มีข้อผิดพลาด", ErrorState.getErrorMessage());
					screen.enableRetry();
					screen.setPrevious(this);
					AppContext.getDisplay().setCurrent(screen);
				}
				else
				{
					// Close record store
					recordStore.close();
					
					// Remove elements
					this.controls = null;
					this.layout = null;
					this.textBox = null;
					this.conditionLabel = null;
					
					// Free memory
					System.gc();
					
					// Show main menu
					mainMenu = new MainMenuScreen();
					AppContext.getDisplay().setCurrent(mainMenu);
				}
				break;
		}
	}
	
	// Handle key press
	protected void keyPressed(int keyCode)
	{
		// Handle commands
		int key = GameCanvas.getInstance().translateKey(keyCode);
		
		// Check which button is pressed
		switch (key)
		{
			case Canvas.UP:
				this.textBox.scroll(ScrollList.SCROLL_UP);
				break;

			case Canvas.DOWN:
				this.textBox.scroll(ScrollList.SCROLL_DOWN);
				break;
		}
	
		// Repaint
		if (this.controls != null) this.controls.invalidate();
		super.repaint();
	}
	
	// Paint screen
	protected void paint(Graphics g)
	{
		if (this.controls != null) this.controls.paint(g);
	}

	// When this screen is set as the current displayed screen
	protected void showNotify()
	{
		this.controls.relayoutAll();
		super.repaint();
	}
	
	// When this screen is no longer the current displayed screen
	protected void hideNotify()
	{
		
	}
}
