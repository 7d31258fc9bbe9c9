package braretia;

import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.lib.codec.ImageDecoder;
import braretia.protocol.MessageTags;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.GameCanvas;
import braretia.util.HttpClient;
import braretia.util.LineReader;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;
import braretia.util.ThaiDate;

/**
 * Screen that builds the lottery record store from the bundled data
 * and activates the key online
 *
 */

public class CreditsScreen extends BaseCanvas implements CommandListener, Runnable {
	/**
	 * Main program command : Cancel request command
	 */
	private Command cancelCommand;
	/**
	 * Secondary command (not used)
	 */
	private Command secondaryCommand;
	/**
	 * Panel holding the screen items
	 */
	private Panel components;
	/**
	 * Main layout manager
	 */
	private Layout layout;
	/**
	 * Item shown while the database is created
	 */
	private Indicator createItem;
	/**
	 * Progress bar
	 */
	private ProgressBar progressBar;
	/**
	 * Text data
	 */
	private String text;
	/**
	 * Worker thread
	 */
	public Thread thread = new Thread(this);
	/**
	 * Stopper flag
	 */
	public boolean stopped = false;
	/**
	 * Set by the cancel commands: the build stops and no result is shown
	 */
	private volatile boolean cancelled = false;
	/**
	 * Progress Animator
	 */
	private ProgressAnimator animator;
	/**
	 * common unit
	 */
	private int unit;
	/**
	 * Progress position on start text
	 */
	private int barX;
	/**
	 * Progress position on end text
	 */
	private int barY;
	/**
	 * Paused animator
	 */
	private boolean paused = false;

	private HttpClient httpClient = null;

	private String sessionId;
	private String mobileNumber = "0000000000";
	private String activationKey;
	private String expiryDate = "0000-00-00";

	/**
	 * Constructor
	 * It initializes all settings related to the screen
	 */
	public CreditsScreen() {
		// Set command listener
		super.setCommandListener(this);

		// Set command button
		cancelCommand = new Command("ยกเลิก", Command.EXIT, 1);
		this.addCommand(cancelCommand);
		components = new Panel();

		layout = new Layout();
		unit = Layout.getFontHeight();

		createItem = new Indicator(10, layout, "Create", "สร้างฐานข้อมูล");
		progressBar = new ProgressBar(45, layout, "Waiting", "กำลังสร้างฐานข้อมูล...");

		// Set text position
		createItem.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1,ScreenCanvas.getScreenHeight() - 1);
		progressBar.setBounds(	Layout.centerOffset(progressBar.getTextWidth(), 0, ScreenCanvas.getMaxX()),
																							Layout.centerOffset(2 * unit, 0, ScreenCanvas.getMaxY()),
																							progressBar.getTextWidth(), 2 * unit);
		barX = progressBar.getTextColor();
		barY = progressBar.getBackgroundColor();

		// Set progress bar range
		progressBar.setRange(0, 729);
		progressBar.setValue(0);

		// Add item to panel
		components.addItem(createItem);
		components.addItem(progressBar);
	}

	/**
	 * Handle command event
	 * @param command Command object
	 * @param displayable Current object
	 */
	public void commandAction(Command command, Displayable displayable) {
		// Use switch on command type
		switch (command.getCommandType()) {
			case Command.OK:
				cancelled = true;
				stopWorker();
				animator.stopAnimation();
										AppContext.getDisplay().setCurrent(super.previous);
										break;
			case Command.EXIT:
				cancelled = true;
				stopWorker();
				animator.stopAnimation();
				if(httpClient != null){
					httpClient = null;
				}
				AppContext.getDisplay().setCurrent(super.previous);
				break;
			default:
				break;
		}
	}

	/**
	 * Handle key pressed
	 * @param currentKey keypad event code
	 */
	protected void keyPressed(int currentKey) {
		// Translate key
		switch (GameCanvas.getInstance().translateKey(currentKey)) {
			default:
		}
	}

	/**
	 * Paint drawing method
	 * @param graphics graphic object
	 */
	protected void paint(Graphics graphics) {
		// Paint panel
		components.paint(graphics);
	}

	/**
	 * Method being called once after screen appear
	 */
	protected void showNotify() {
		animator = new ProgressAnimator(500);
		animator.startAnimation();

		// Relayout
		components.relayoutAll();

		// Repaint
		repaint();
	}

	/**
	 * Method being called once after screen hide
	 */
	protected void hideNotify() {
		animator.stopAnimation();
		animator = null;
	}

	/**
	 * Set the activation key and session id used for the activation request
	 */
  public void setCredentials(String key, String sid) {
			activationKey = key;
			sessionId = sid;
	}

	/**
	 * Write the configuration records to the "config" record store
	 */
	public void saveConfig() {
		RecordStoreHelper store = new RecordStoreHelper();
		store.open("config", 3);
		if (ErrorState.isError()) {
			return;
		}
		String[] arrays = new String[8];
			String defaultMessage = "<MID>MS9999999999</MID><MEP>9999-99-99</MEP><MMG>NO MESSAGE</MMG>";
			arrays[0] = "n/a";
			arrays[1] = "<VER>1.01</VER>";
			arrays[2] = mobileNumber;
			arrays[3] = activationKey;
			arrays[4] = ScreenCanvas.getDefaultTicket();
			arrays[5] = String.valueOf(721);
			arrays[6] = defaultMessage;
			arrays[7] = expiryDate;
			boolean status = false;
			// Record 0 is not written
			for (int i = 1; i < arrays.length; i++) {
				if (i == 6) {
					byte[] data;
					try {
						data = arrays[i].getBytes("UTF-8");
					} catch (Exception e) {
						data = defaultMessage.getBytes();
					}
					store.addRecord(data);
				} else {
					store.addRecord(arrays[i].getBytes());
				}
				if (ErrorState.isError()) {
					status = true;
					break;
				}
			}
			store.close();
			if (status == true) {
				RecordStoreHelper.delete("config");
				return;
			}
	}

	/**
	 * Worker thread's run method
	 */
	public void run() {
		// Request data until not stopped
		while (stopped == false) {
			// Open the bundled data resource stream
			InputStream stream = this.getClass().getResourceAsStream("data.bin");
			LineReader reader = new LineReader(stream);
			if (ErrorState.isError()) {
				stopWorker();
				ProgressAnimator running = animator; if (running != null) running.stopAnimation();
				ErrorState.setError(0, "ไม่สามารถอ่าน ข้อมูลได้ [-1]");
				continue;
			} else {
				// Recreate the lottery record store
			  RecordStoreHelper store = new RecordStoreHelper();
				RecordStoreHelper.delete("lottery");
				int count = 0;
				store.open("lottery", 3);
				if (ErrorState.isError()) {
					reader.close();
					stopWorker();
					ProgressAnimator running = animator; if (running != null) running.stopAnimation();
					ErrorState.setError(0, "ไม่สามารถสร้าง แฟ้มข้อมูลได้ [-3] ");
					continue;
				} else {
					// Read each line until end of file
					String line = reader.readLine();
					if (line != null) {
						// The last 9 characters of a line go in front of the rest
						String key = line.substring(((line.length() - 9)));
						String data = line.substring(0, line.length() - 9);
						store.addRecord(ImageDecoder.decode(key + data));
					}
          
					while (line != null && !cancelled) {
						line = reader.readLine();
            if (line != null) {
								// Parse data from each line
								String key = line.substring(((line.length() - 9)));
								String data = line.substring(0, line.length() - 9);
								store.addRecord(ImageDecoder.decode(key + data));
								if (ErrorState.isError()) {
									break;
								}
								progressBar.setValue(count++);
								if (progressBar.currentValue > progressBar.maxValue) {
									progressBar.currentValue = progressBar.maxValue;
								}
							}
					}
					if (ErrorState.isError() || cancelled) {
						String errorMessage = ErrorState.getErrorMessage();
							reader.close();
							store.close();
							RecordStoreHelper.delete("lottery");
							stopWorker();
							ProgressAnimator running = animator; if (running != null) running.stopAnimation();
							ErrorState.setError(0, "ไม่สามารถสร้าง แฟ้มข้อมูลได้ [write failed , -5 ] \n" + errorMessage);
							continue;
					} else {
							reader.close();
							store.close();
							progressBar.setText("กำลังปลดล็อครหัส...");
							progressBar.setRange(0, 100);
							progressBar.setValue(0);
							progressBar.setStep(20);
							progressBar.start();
							String dataURL = "http://api.activation.example/cgi/activatekey.php";
							// Create new HttpClient instance
							httpClient = new HttpClient();
							// Fetch data
							String uri = dataURL+ "?app=activatekey";
							uri += "&sid=" + sessionId + "&key=" + activationKey;
							uri += "&scw=" + String.valueOf(ScreenCanvas.getScreenWidth());
							uri += "&sch=" + String.valueOf(ScreenCanvas.getScreenHeight());
							httpClient.fetch(uri);
							
							// If error, skip result
							if (ErrorState.isError()) {
								ProgressAnimator running = animator; if (running != null) running.stopAnimation();
								stopWorker();
								ErrorState.setError(0,
										"การสื่อสารขัดข้อง [ http failed , -7 ]");
								RecordStoreHelper.delete("lottery");
							} else {
								String response = httpClient.getResponse();
								switch (MessageTags.parseStatusCode(response)) {
								case 8:
									expiryDate = MessageTags
											.extractBetween(response, "<EXP>", "</EXP>");
									if (expiryDate == null) {
										expiryDate = "9999-99-99";
									}
									mobileNumber = MessageTags
											.extractBetween(response, "<MOB>", "</MOB>");
									if (mobileNumber == null) {
										mobileNumber = "9999999999";
									}
									saveConfig();
									if (ErrorState.isError()) {
										ProgressAnimator running = animator; if (running != null) running.stopAnimation();
										stopWorker();
										ErrorState.setError(0,
												"ไม่สามารถสร้าง แฟ้มข้อมูลได้ [ -11 ]");
										RecordStoreHelper.delete("lottery");
									} else {
										ProgressAnimator running = animator; if (running != null) running.stopAnimation();
										stopWorker();
									}
									break;
								case 3:
									ProgressAnimator running = animator; if (running != null) running.stopAnimation();
									stopWorker();
									String errorMessage = MessageTags.extractBetween(response,
											"<MSG>", "</MSG>");
									ErrorState
											.setError(0,
													"ไม่สามารถ ปลดล็อครหัสได้ [ server , -7] \n" + errorMessage);
									RecordStoreHelper.delete("lottery");
									break;
								default: // bad data
									running = animator; if (running != null) running.stopAnimation();
									stopWorker();
									ErrorState.setError(0,
											"การสื่อสารขัดข้อง [ nodata , -9]");
									RecordStoreHelper.delete("lottery");
									break;
								}
							}
						}
					}
				}
			}
				// Termination request
				if (cancelled) {
					return;
				}
				if (ErrorState.isError()) {
					BaseCanvas exceptionScreen = new MessageCanvas("มีข้อผิดพลาด", ErrorState
							.getErrorMessage());
					exceptionScreen.setPrevious(super.previous);
					AppContext.getDisplay().setCurrent(exceptionScreen);
				} else {
					String str = "การติคตั้ง ข้อมูลสำเร็จแล้ว โปรดออกจาก โปรแกรม แล้วทำการเข้าใหม่ อีกครั้งเพื่อใช้งานโปรแกรม";
					ThaiDate theDate = new ThaiDate(String.valueOf(expiryDate.substring(0,4)), String.valueOf(expiryDate.substring(5,7)), String.valueOf(expiryDate.substring(8)));
				  str = str + "\n-----------\n";
				  str = str +	"สามารถใช้บริการ ปรับปรุงข้อมูลผ่านแม่ข่ายและบริการข้อมูลอื่นจากแม่ข่าย ได้จนถึง [ " + theDate.getDateString() +" ]\n";
					Displayable temp = new MessageCanvas(
							"ติดตั้งเรียบร้อย",
							str);
					((MessageCanvas) temp).enableRetry();
					((MessageCanvas) temp).setPrevious(super.previous);
					AppContext.getDisplay().setCurrent(temp);
				}

	}

	/**
	 * Start worker
	 */
	public void startWorker() {
		stopped = false;
		thread.start();
	}

	/**
	 * Stop worker
	 */
	public void stopWorker() {
		stopped = true;
	}

	class ProgressAnimator implements Runnable {
		public Thread thread = new Thread(this);
		public boolean stopped = false;
		private boolean showFirstFrame = true;
		private int interval = 0;
		private int startX = barX;
		private int endX = barY;
		private int step = 0;

		public ProgressAnimator(int milliseconds) {
			interval = milliseconds;
		}

		public void startAnimation() {
			stopped = false;
			thread.start();
		}

		public void stopAnimation() {
			stopped = true;
		}

		public void run() {
			while (stopped == false) {
				try {
					if (showFirstFrame) {
						progressBar.invalidate();
						progressBar.setTextColors(startX, endX);
						showFirstFrame = false;
					} else {
						progressBar.invalidate();
						progressBar.setTextColors(endX, endX);
						showFirstFrame = true;
					}
					// Update layout
					components.invalidate();
					// Repaint
					repaint();
					// Sleep
					thread.sleep(interval);
					progressBar.advance();
				} catch (Exception e) {
					stopped = true;
				}
			}
		}
	}
}
