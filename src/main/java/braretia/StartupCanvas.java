package braretia;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import braretia.support.text.ByteDecoder;
import braretia.protocol.MessageTags;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;
import braretia.util.ThaiDate;

// This is the first screen displayed to the user, 
// it shows the setup screen if configuration does not exist, 
// the agreement screen if the agreement was not accepted yet, 
// a notice screen if the configuration carries a message or has expired, 
// otherwise the main menu. 

public class StartupCanvas extends Canvas
{
	// Screens and startup state
	private static InstallScreen setupScreen = null;
	/**
	 * The constructor picks exactly one target screen. paint() then makes it current, checking in
	 * the same order.
	 */
	private static MainMenuScreen mainMenu = null;
	private static AgreementScreen agreementScreen = null;
	private static MainMenuScreen homeScreen = null;
	private static ConditionScreen noticeScreen = null;
	private static boolean setupShown = false;
	private static boolean agreementShown = false;
	private static boolean noticeShown = false;
	private static String noticeText = "";
	private static boolean expiryWarned = false;
	private static String serialNumber;
	private static String shopCode;
	private static String memberId;
	
	// Class constructor
	public StartupCanvas()
	{
		// Check for setup
		if (this.needsSetup())
		{
			// Show setup screen
			StartupCanvas.setupScreen = new InstallScreen();
			StartupCanvas.setupShown = true;
		}
		// Check for agreement
		else if (this.needsAgreement())
		{
			// Show agreement screen
			StartupCanvas.agreementScreen = new AgreementScreen();
			StartupCanvas.agreementShown = true;
		}
		// Verify configuration
		else if (this.loadConfig())
		{
			// Show notice to user
			StartupCanvas.noticeScreen = new ConditionScreen(StartupCanvas.noticeText);
			
			// Add erase command when configuration expire
			if (StartupCanvas.expiryWarned)
			{
				StartupCanvas.noticeScreen.addDeleteCommand();
			}
			
			// Set flag to show notice screen
			StartupCanvas.noticeShown = true;
		}
		else
		{
			// loadConfig returns false with the error set when the config store cannot be opened.
			// paint then shows the config error screen with retry.
			if (ErrorState.isError())
			{
				// Record the error
				ErrorState.setError(0, "ERROR FOUND FROM VERIFYCONFIG()");
			}
			else
			{
				// Show main menu that user will interact with
				mainMenu = new MainMenuScreen();
				
			}
		}
	}
	
	// Draw screen
	protected void paint(Graphics g)
	{
		// Check for setup
		if (StartupCanvas.setupShown)
		{
			// Show setup screen
			AppContext.getDisplay().setCurrent(StartupCanvas.setupScreen);
		}
		// Check for agreement
		else if (StartupCanvas.agreementShown)
		{
			AppContext.getDisplay().setCurrent(StartupCanvas.agreementScreen);
		}
		// Show notice to user
		else if (StartupCanvas.noticeShown)
		{
			AppContext.getDisplay().setCurrent(StartupCanvas.noticeScreen);
		}
		// Show error message
		else if (ErrorState.isError())
		{
			MessageCanvas screen = new MessageCanvas( "มีข้อผิดพลาด", "แฟ้มข้อมูล CONFIG ผิดพลาด");
			screen.enableRetry();
			AppContext.getDisplay().setCurrent(screen);
		}
		else
		{
			// Show main menu
			AppContext.getDisplay().setCurrent(this.mainMenu);
		}
	}
	
	// When this screen is set as the current displayed screen
	protected void showNotify()
	{
		// Repainting forces paint(), which performs the actual screen switch.
		this.repaint();
	}
	
	// When this screen is no longer the current displayed screen
	protected void hideNotify()
	{
		
	}
	
	// Check if user needs to go through an installation process
	protected boolean needsSetup()
	{
		boolean res = false;
		
		// The setup check comes first. A config without a lottery store is deleted so setup starts
		// again from nothing.
		if (!RecordStoreHelper.exists("config"))
		{
			res = true;
		}
		else if (!RecordStoreHelper.exists("lottery"))
		{
			RecordStoreHelper.delete("config");
			res = true;
		}
		
		// Return result
		return res;	
	}
	
	// Check if user needs agree with agreement / condition
	protected boolean needsAgreement()
	{
		boolean res = false;
		
		if (!RecordStoreHelper.exists("agreement"))
		{
			res = true;
		}
		
		// Return result
		return res;	
	}
	
	// Load configuration from record store
	protected boolean loadConfig()
	{
		boolean consumed = false;
		ErrorState.reset();
		
		// Open record store
		RecordStoreHelper recordStore = new RecordStoreHelper();
		// Records 3, 7 and 6 hold the serial number, shop code and tagged message, in that order.
		recordStore.open("config", 4);
		
		if (ErrorState.isError()) return false;
		
		byte[] dataRecord = new byte[recordStore.getRecordSize(3)];
		recordStore.readRecord(3, dataRecord);
		serialNumber = new String(dataRecord);
		ScreenCanvas.setFirstText(serialNumber);
		dataRecord = new byte[recordStore.getRecordSize(7)];
		recordStore.readRecord(7, dataRecord);
		shopCode = new String(dataRecord);
		ScreenCanvas.setThirdText(shopCode);
		// Check for expired configuration
		String rightNow = new Date().getTime() / 1000 + 25200 + "";
		
		StartupCanvas.noticeText = "";
		String extra = "";
	
		String msg;
		dataRecord = new byte[recordStore.getRecordSize(6)];
		recordStore.readRecord(6, dataRecord);
		
		try 
		{
			msg = new String(dataRecord, "UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			// Used when the platform does not support UTF-8.
			msg = ByteDecoder.decode(dataRecord, 0, dataRecord.length);
		}
		String mid = MessageTags.extractBetween(msg, "<MID>", "</MID>");
		// A missing MID falls back to the same placeholder written when a message expires.
		if (mid == null) mid = "MS9999999999";
		StartupCanvas.memberId = mid;
		ScreenCanvas.setSecondText(StartupCanvas.memberId);
		String expire;
		String m;
		expire = MessageTags.extractBetween(msg, "<MEP>", "</MEP>");
		// A MEP of "9999-99-99" means there is no message to show.
		if (expire != null && !expire.equals("9999-99-99"))
		{
			StartupCanvas.noticeText = "<ข้อความ>\n-----------\n";
			m = MessageTags.extractBetween(msg, "<MMG>", "</MMG>");
			StartupCanvas.noticeText = new StringBuffer().append(StartupCanvas.noticeText).append(m).toString();
			
			try
			{
				// MEP is read as YYYY-MM-DD. One day (24 * 3600) is added so the date stays valid
				// through its last day, on the seconds scale rightNow uses.
				expire = new ThaiDate(expire.substring(0, 4), expire.substring(5, 7), expire.substring(8, 10)).getThaiMillis() + 24 * 3600 + "";
				
				if (Long.parseLong(rightNow) > Long.parseLong(expire))
				{
					// Disable expired configuration
					recordStore.setRecord(6, "<MID>MS9999999999</MID><MEP>9999-99-99</MEP><MMG>NO MESSAGE</MMG>".getBytes());
				}
				
				// The delete command is offered whenever a dated message parsed, expired or not.
				StartupCanvas.expiryWarned = true;
				consumed = true;
			}
			catch (Exception e)
			{
			}
		}
		
		String testing;
		
		testing = ScreenCanvas.getThirdText();		
		if(testing.equals("9999-99-99") || (testing == null) )
		{
			
			testing = "2010-01-01";
		}
		
		// The date is taken as YYYY-MM-DD, with the day running to the end of the string. It is
		// expired after the whole day has passed.
		ThaiDate tx = new ThaiDate(testing.substring(0, 4), testing.substring(5, 7), testing.substring(8));
		
		if (Long.parseLong(rightNow) > (tx.getThaiMillis() + (24 * 3600)))
		{
			extra = "บริการปรับปรุงข้อมูล หมดอายุ วันที่ " + tx.getDateString() + "\n" + 
			"------------\n" + "โปรดไปที่เมนู ปรับปรุงข้อมูล แล้วเลือกติดต่อแม่ข่าย เพื่อได้คำแนะนำในการต่ออายุ";
			consumed = true;
		}
		
		StartupCanvas.noticeText = new StringBuffer().append(StartupCanvas.noticeText).append(extra).toString();

		// Close record store
		recordStore.close();
		
		// true means a notice (message and/or expiry text) must be shown before the main menu.
		if (consumed) return true;
		return false;
	}
}
