package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.ui.Button;
import braretia.ui.Indicator;
import braretia.ui.Label;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.PlainInputField;
import braretia.util.AppContext;
import braretia.util.GameCanvas;
import braretia.util.ScreenCanvas;

public class KeyEntryScreen extends BaseCanvas implements CommandListener
{
	// Constants
	// ---------
	private final int KEY_LENGTH = 12;
	
	/**
	 * Shown when the typed key is not exactly KEY_LENGTH digits, whether it came from the OK
	 * command or from the Confirm button.
	 */
	private final String errorTitle = "มีข้อผิดพลาด";
	private final String errorMessage = "ใส่รหัส ไม่ครบ 12 หลัก โปรดใส่ใหม่อีกครั้ง";
	// Fields
	private boolean confirmAdded = false;
	/**
	 * exitCommand is always attached. confirmCommand is attached only while the Confirm button has
	 * focus; confirmAdded tracks which state applies.
	 */
	private Command exitCommand;
	private Command confirmCommand;
	private Panel focusManager;
	private Layout layout;
	private int lineHeight;
	private Indicator installKeyLabel;
	private Label labelKey;
	private PlainInputField keyInput;
	private Button confirmButton;
	/**
	 * A new timer is made on every showNotify, because a Java Thread can be started only once.
	 */
	private BlinkTimer blinkTimer;
	
	// Next screen to display if user confirmed
	private VerifyKeyView nextScreen = null;
	
	// Class constructor
	public KeyEntryScreen()
	{
		super();
		
		// Attach command listener
		super.setCommandListener(this);
		
		// Create commands
		this.exitCommand = new Command("กลับ", Command.EXIT, 1);
		this.confirmCommand = new Command("เลือก", Command.OK, 1);
		
		// Add exit command
		super.addCommand(this.exitCommand);
		
		// Create focus Manager
		this.focusManager = new Panel();
		
		// Create layout
		this.layout = new Layout();

		// Get height of font
		this.lineHeight = Layout.getFontHeight();
		
		// Create elements
		this.installKeyLabel = new Indicator(10, this.layout, "InstallKey", "ใส่รหัสติดตั้ง");
		this.labelKey = new Label(15, this.layout, "LabelKey", "<ใส่รหัส 12 หลัก>");
		this.keyInput = new PlainInputField(11, this.layout, "InputKey", "");
		this.confirmButton = new Button(0, this.layout, "Confirm", "ติดตั้ง");
		
		// Set bounding rectangles to the elements
		this.installKeyLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
		
		// The first row sits below a one-line header with one pixel of padding on each side. Three
		// rows are spread between there and the bottom of the screen.
		int y = 1 + lineHeight + 1;
		int[] entries = Layout.distributeItems(3, y, y + 2, ScreenCanvas.getMaxY() - 1);
		
		y = 1 + lineHeight + 1;
		int x = Layout.centerOffset(labelKey.getTextWidth(), 0, ScreenCanvas.getMaxX());
		labelKey.setBounds(x, entries[0], labelKey.getTextWidth(), y);
		labelKey.setTextColors(0xff, 0xffffff);

		// The field is sized to a 14-digit sample, two digits wider than KEY_LENGTH, and centred
		// horizontally.
		int width = Layout.measureText("01234567890123");
		x = (ScreenCanvas.getScreenWidth() - width) / 2;
		keyInput.setBounds(x, entries[1], width, lineHeight + 4);
		// The field refuses input beyond KEY_LENGTH characters, so the later length check only
		// catches short keys.
		keyInput.setMaxLength(KEY_LENGTH);
		
		int pad = 0;
		y = 1 + lineHeight + 1;
		x = Layout.centerOffset(confirmButton.getTextWidth() + pad + pad, 0, ScreenCanvas.getMaxX());
		confirmButton.setBounds(x, entries[2], confirmButton.getTextWidth() + pad + pad, y);
		confirmButton.setStyle(1);
		
		// Add elements to focus Manager
		this.focusManager.addItem(this.installKeyLabel);
		this.focusManager.addItem(this.labelKey);
		this.focusManager.addItem(this.keyInput);
		this.focusManager.addItem(this.confirmButton);
		
		// Focus input field
		this.focusManager.focusByName("InputKey");
		
		// Apply theme
		this.focusManager.setChildBoxColors(0x808080, 0xffffff);
		this.focusManager.setChildActiveColors(0xffffff, 0xff);
		this.focusManager.setChildInactiveColors(0, 0xffffff);
		
		this.confirmButton.setActiveColors(0xffffff, 0xff0000);
		this.confirmButton.setInactiveColors(0, 0xc0c0c0);
		
		// Display cursor
		this.keyInput.activate();
	}
	
	// Handle command when pressed
	public void commandAction(Command c, Displayable d)
	{
		// Check which command is pressed
		switch (c.getCommandType())
		{
			case Command.EXIT:
				// Navigate to previous screen
				AppContext.getDisplay().setCurrent(super.previous);
				break;
				
			case Command.OK:
				// Verify key
				if (keyInput.getText3().length() != KEY_LENGTH)
				{
					// Show result screen
					BaseCanvas screen = new MessageCanvas(errorTitle, errorMessage);
					// The error screen returns here, so the user can fix the key they already
					// typed.
					screen.setPrevious(this);
					AppContext.getDisplay().setCurrent(screen);				
				}
				else
				{
					// Allocate memory for new screen
					this.nextScreen = new VerifyKeyView();
					
					// Set key
					this.nextScreen.setKey(this.keyInput.getText3());
					
					// Set previous of next screen
					this.nextScreen.setPrevious(this);
					
					// Jump to next screen
					AppContext.getDisplay().setCurrent(nextScreen);
					
					// Start next screen
					nextScreen.start();
				}
				break;
		}
	}
	
	// Handle key press
	protected void keyPressed(int keyCode)
	{
		// Translate key code
		int key = GameCanvas.getInstance().translateKey(keyCode);

		// Check which key was pressed 
		switch (key)
		{
			case 1:
				// Move to previous element
				focusManager.navigate(-1); 
				break;
				
			case 6:
				// Move to next element
				focusManager.navigate(1);
				break;
			
			// Both of these keys send the same processKey(2) to the field, and only when the field
			// (id 11) has focus.
			case -8:
				if (this.focusManager.getFocusedId() == 11)
				{
					this.focusManager.invalidate();
					this.keyInput.invalidate();
					this.keyInput.processKey(2);
				}
				break;
				
			case 2:
				if (this.focusManager.getFocusedId() == 11)
				{
					this.focusManager.invalidate();
					this.keyInput.invalidate();
					this.keyInput.processKey(2);
				}
				break;
			
			// Digit keys '0' to '9'
			case 48:	
			case 49:	
			case 50:	
			case 51:	
			case 52:	
			case 53:	
			case 54: 
			case 55:	
			case 56:	
			case 57:
				if (focusManager.getFocusedName().equals("InputKey"))
				{
					this.focusManager.invalidate();
					this.keyInput.invalidate();
					this.keyInput.appendChar(key);
					this.repaint();
				}
				break;
			
			// Fire on the Confirm button does the same length check and navigation as the OK
			// command.
			case 8:
				if (focusManager.getFocusedName().equals("Confirm"))
				{
					if (this.keyInput.getText3().length() != KEY_LENGTH)
					{
						// Show result screen
						BaseCanvas screen = new MessageCanvas(errorTitle, errorMessage);
						screen.setPrevious(this);
						AppContext.getDisplay().setCurrent(screen);				
					}
					else
					{
						// Allocate memory for new screen
						this.nextScreen = new VerifyKeyView();
						
						// Set key
						this.nextScreen.setKey(keyInput.getText3());
						
						// Set previous of next screen
						this.nextScreen.setPrevious(this);
						
						// Jump to next screen
						AppContext.getDisplay().setCurrent(nextScreen);
						
						// Start next screen
						nextScreen.start();
					}
				}
				break;
		}
		
		// Check if confirm button is focused
		if (focusManager.getFocusedName().equals("Confirm"))
		{
			// Add confirm command
			if (!this.confirmAdded)
			{
				super.addCommand(this.confirmCommand);
				this.confirmAdded = true;
			}
		}
		else
		{
			// Remove confirm command
			if (this.confirmAdded)
			{
				super.removeCommand(this.confirmCommand);
				this.confirmAdded = false;
			}
		}
		
		// Repaint
		super.repaint();
	}
	
	// Draw screen
	protected void paint(Graphics g)
	{
		this.focusManager.paint(g);
	}
	
	// When this screen is set as the current displayed screen
	protected void showNotify()
	{	
		// Cleared so that returning from the verify screen does not keep the old one alive.
		this.nextScreen = null;
		this.blinkTimer = new BlinkTimer(500);  // 0.5 seconds
		this.blinkTimer.start();
		
		this.focusManager.relayoutAll();
		super.repaint();
	}

	protected void hideNotify()
	{
		// The thread checks the flag only between sleeps, so it may repaint once more, up to
		// interval ms later.
		this.blinkTimer.stop();
		this.blinkTimer = null;
	}
	
	/**
	 * Repaints the input field every interval ms while it has focus, which drives the cursor
	 * blink.
	 */
	class BlinkTimer implements Runnable
	{
		private int interval;
		public Thread thread = new Thread(this);
		public boolean stopped = false;

		public BlinkTimer(int interval)
		{
			this.interval = interval;
		}
		
		public void start()
		{
			this.stopped = false;
			this.thread.start();
		}
		
		public void stop()
		{
			this.stopped = true;
		}

		public void run()
		{
			while (!this.stopped)
			{
				try
				{
					// Check if the input field is focused
					if (focusManager.getFocusedName().equals("InputKey"))
					{
						// Repaint
						focusManager.invalidate();
						keyInput.invalidate();
						repaint();
					}
					
					// Wait for some period of time
					thread.sleep(this.interval);
				}
				catch (Exception e)
				{
					// Any exception, including an interrupt during sleep, ends the loop for good.
					this.stopped = true;
				}
			}
		}
	}
}
