/*
 * Runs a background scan over the "lottery" record store. For every draw whose chosen digit equals
 * the search digit, it counts which digit appeared at the same position in the next stored record,
 * then replaces itself with a MessageCanvas listing those counts. setCriteria must be called
 * before startStatistics, which starts the worker thread running run(). While the screen is
 * visible, an inner animator thread blinks the progress widget's text, and run() advances the
 * progress bar once per record. The stopped and cancelled flags are shared between the worker and
 * commandAction to end the scan and suppress the result.
 */
package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.common.text.StringSplitter;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;

/**
 * แสดงผลสถิติ ว่าแต่ละเลขในสถานดูซ้ำกับเลขนั้น มากน้อยแค่ใหน
 *   
 */
public class LotteryStatsScreen extends BaseCanvas implements CommandListener,Runnable {
	
	private Command exitCommand  ;
	private Command helpCommand  ;
	
    /**
     * Body font height; the waiting widget is two of these tall.
     */
    private int screenHeight; 
	
	// GUI Background objects
	private Panel background ;
	private Layout layout;
	private Indicator statsBox;
	private ProgressBar waitingWidget;
	private StatsWaitAnimator animator;

	private String resultText;
	private int lotteryType ;
	private String searchValue ;
	private int matchPosition;
	private int rangeIndex;
	
	/**
	 * Worker thread running run(); a Java Thread can be started only once, so startStatistics may
	 * be called only once per instance.
	 */
	public Thread thread = new Thread(this);
	/**
	 * Checked only at the top of run()'s outer loop and set by stopStatistics after one full pass,
	 * so the loop body runs at most once per start.
	 */
	public boolean stopped = false;
	/**
	 * Set by either command before stopping; run() checks it after the scan and returns without
	 * showing an error or result screen.
	 */
	private volatile boolean cancelled = false;
	
	public LotteryStatsScreen(){		
				
		this.screenHeight =  FontHolder.getBodyFont().getHeight();

		this.setCommandListener(this);
		// create command
		exitCommand   = new Command("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",Command.EXIT,1);
		// no option menu
		addCommand(exitCommand);			
		
		background = new Panel();
		
		layout = new Layout();
		statsBox = new Indicator(0,layout,"Search","\u0e15\u0e32\u0e21\u0e2b\u0e25\u0e31\u0e01\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02");
		waitingWidget = new ProgressBar(1,layout,"Waiting","\u0e01\u0e33\u0e25\u0e31\u0e07\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25...");
		// The indicator covers the whole screen as a backdrop and is painted first, so the waiting
		// widget draws on top of it.
		statsBox.setBounds(0,0, ScreenCanvas.getScreenWidth()-1,ScreenCanvas.getScreenHeight()-1);
		
		// Widget width is its text width and height is two body-font lines, positioned via
		// Layout.centerOffset against the screen's max coordinates.
		waitingWidget.setBounds(Layout.centerOffset(waitingWidget.getTextWidth(),0,ScreenCanvas.getMaxX()),
							Layout.centerOffset(screenHeight*2,0,ScreenCanvas.getMaxY()),
							waitingWidget.getTextWidth(),screenHeight * 2);

		// Each new StatsWaitAnimator copies these two colors when it is created, so they must be
		// set before showNotify runs.
		waitingTextColor = waitingWidget.getTextColor();
		waitingBackgroundColor = waitingWidget.getBackgroundColor();
		
		// This range holds only until run() resets it to 0..numRecords once the store is open.
		waitingWidget.setRange(0,720);
		waitingWidget.setValue(0);
	}
	
	/**
	 * control commandListener control
	 * 
	 * MIDP.lcdui.Command,Displayable
	 */
	public void commandAction(Command command,Displayable d){
		
		switch (command.getCommandType())
		{				
			// Both branches set cancelled before stopping, so a scan in progress still finishes
			// its record loop, but run() then returns without replacing the previous screen. Only
			// the OK branch stops the animator here; hideNotify stops it when the screen is left.
			case Command.OK:
				cancelled = true;
				stopStatistics();
				animator.stop();
				AppContext.getDisplay().setCurrent(previous);
				break;
			case Command.EXIT : 
				cancelled = true;
				stopStatistics();
				AppContext.getDisplay().setCurrent(previous);
				break;		
			default:
		}
	}
	
	/**
	 * control Keys event control 
	 * 
	 * @param  keyCode
	 */
	protected void keyPressed(int keyCode){
		
		// Every translated action falls to default, so key presses change nothing on this screen.
		int action = GameCanvas.getInstance().translateKey(keyCode);				
		switch(action)
		{								
			default:
					break;	
		}
	}
	
	/**
	 * paint Screen
	 */
	protected void paint(Graphics g) {
	
		statsBox.paint(g);
		waitingWidget.paint(g);
	}
	
	/**
	 * About the showNotify(),hideNotify() MIDP.lcdui.canvas 
	 */
	protected void showNotify() {
		
		// A fresh animator is created on each show because its thread cannot be restarted;
		// hideNotify stops it and drops the reference.
		animator	= new StatsWaitAnimator(700);
		animator.start();
		
		statsBox.invalidate();
		waitingWidget.invalidate();
		
		repaint();
	}
	
	/**
	 * About the showNotify(),hideNotify() MIDP.lcdui.canvas 
	 */	
	protected void hideNotify() {
		// This only sets the finished flag, so the animator thread exits after its current sleep
		// of up to 700 ms.
		animator.stop();
		animator = null;
	}

	
	/**
	 * type picks the field: 0 is the three digit field 4, and 1 and 2 are the two digit fields 5
	 * and 6. position picks one digit: 0 is the last, then the middle or first. range 0..3 looks
	 * back 3, 5, 10 or 20 years, and 4 uses every year. keyword is compared with a single digit
	 * string, and all of these also index MenuRegistry label arrays.
	 */
	public void setCriteria(int type ,String keyword ,int position,int range){
		
		lotteryType = type ;
		searchValue = keyword ;
		matchPosition = position ;
		rangeIndex = range;

	}
	
	public String filterLine(String line){

			return null ;		
	}
	
	
	public String formatLine(String[] values){
	
			return null ;		
	
	}
	
	/**
	 * Counts which digits were drawn in the draw following each match and shows the result screen.
	 */
	public void run() {
		
		String record = null ;
		String displayDate = null;
		String lineOfText = "";
		String searchName = "";
		Indicator titleLabel = null ;
		String titleScreen = null;
		String columnLabel = "";
		String beforeNumber = null ;
		int i = 0;
		int[] stats = null;

		
		this.resultText = "";
		
		// The title is built from label arrays indexed by lotteryType, matchPosition and
		// rangeIndex, so each value must be within its array's bounds.
		titleScreen = "\u0e2a\u0e16\u0e34\u0e15\u0e34\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a "+MenuRegistry.digitLabels[lotteryType] + " ";
		
		titleScreen = titleScreen + "\u0e14\u0e39\u0e40\u0e25\u0e02 ["+searchValue+"] \u0e40\u0e1b\u0e47\u0e19 "+MenuRegistry.positionLabels[matchPosition] + " ";
		titleScreen = titleScreen + "\u0e41\u0e25\u0e49\u0e27\u0e14\u0e39\u0e40\u0e25\u0e02\u0e17\u0e35\u0e48\u0e2d\u0e2d\u0e01 \u0e07\u0e27\u0e14\u0e16\u0e31\u0e14\u0e44\u0e1b ";
		titleScreen = titleScreen + MenuRegistry.rangeLabels[rangeIndex]+"\n";
		titleScreen = titleScreen + "\u0e08\u0e32\u0e01\u0e1b\u0e35 ";
		
		// displayDate carries the title and later gets the year span appended; it heads both the
		// result text and the not-found message.
		displayDate = titleScreen;
		
		while(stopped == false) {

			YearRange dateSource = new YearRange();
			String[] years;
			// years[0] and years[1] are used as the first and last year of the stored data.
			years  = dateSource.loadYearRange();	

			// YearRange returns Buddhist-era year strings. Subtracting 543 converts them to the
			// calendar years stored in records.
			int firstYear = Integer.parseInt(years[0])-543;
			int lastYear = Integer.parseInt(years[1])-543;
			
			RecordStoreHelper dataRecord = new RecordStoreHelper();
			int numRecords ;
			dataRecord.open("lottery",4);
			// On open failure the animator and loop are stopped; continue re-tests the loop
			// condition, which now exits, and the error screen below is shown.
			if (ErrorState.isError()) { // check error
				StatsWaitAnimator running = animator; if (running != null) running.stop();
				stopStatistics();
				continue;
			}
			numRecords = dataRecord.getNumRecords();
			
			// The bar now counts records and is advanced once per record, so it ends at
			// numRecords.
			waitingWidget.setRange(0, numRecords);
			waitingWidget.setValue(0);
			
			// Example: with years "2530" and "2566", firstYear is 1987 and lastYear is 2023.
			// rangeIndex 1 then gives 2018, so only records from 2018 on are counted and the
			// header shows 2561-2566. Any index outside 0..4 keeps firstYear.
			int currentYear = firstYear;
			switch (rangeIndex){
				case 0: // 3
						currentYear = lastYear - 3;
						break;
				case 1: // 5
						currentYear = lastYear - 5;
						break;
				case 2: // 10
						currentYear = lastYear - 10;
						break;
				case 3: // 20
						currentYear = lastYear - 20;
						break;
				case 4:
						currentYear = firstYear;
						break;
				default:
						break;
			}
			
			displayDate = displayDate + String.valueOf(currentYear+543 )+"-"+ String.valueOf(lastYear+543)+"\n";
			
			displayDate = displayDate + "----------------"+"\n";
			
			// One counter per digit 0..9, indexed by the parsed digit from the following draw.
			stats = new int[10];
			
			for(i = 0;i < stats.length;i++ ){
				stats[i] = 0;
			}
			
 			// Record ids are walked from 1 to numRecords, and the following draw is always the
 			// record at id i+1.
 			for(i=1;i<=numRecords;i++){
				byte[] bytes = new byte[dataRecord.getRecordSize(i)];
				
				dataRecord.readRecord(i, bytes);

				record =  new String(bytes);
				
				String[] values = StringSplitter.split(record,' ');
				
				// The first four characters of field 0 are the calendar year. Only records at or
				// after currentYear can start a match, but the following record is read whatever
				// its year.
				int year =  Integer.parseInt(values[0].substring(0, 4));

				if ( year >= currentYear ){
				
					String number = "";
					
					switch(lotteryType){
						case 0: // 3 ตัว	
								switch (matchPosition){
									case 0: // last digit
										// Field 4 holds three characters; for "507", substring(2)
										// gives "7", (1,2) gives "0" and (0,1) gives "5". The
										// piece is compared as a string with searchValue, so
										// searchValue must be a single digit.
										number = values[4].substring( 2);
										break;
									case 1: // middle digit
										number =  values[4].substring( 1,2);
										break; 
									case 2: // first digit
										number = values[4].substring( 0,1);
										break;
									default:
									
								}

								if (number.equals(searchValue)){
									// A match on the last record is skipped because no following
									// record exists.
									if (i!=numRecords){
										int currentNumber = 0;
										byte[] nextBytes = new byte[dataRecord.getRecordSize(i+1)];
										dataRecord.readRecord(i+1, nextBytes);
										String nextRecord = new String(nextBytes);
										String[] nextValues = StringSplitter.split(nextRecord,' ');										
										// ตรวจสอบเลขชุดถัดไป
										switch (matchPosition){
											case 0: // last digit
										           // Example: if the next field 4 is "384", last-digit
										           // mode adds one to stats[4] and appends "XX4 " to
										           // columnLabel. columnLabel thus lists every
										           // following digit in scan order.
										           currentNumber = Integer.parseInt(nextValues[4].substring( 2));
										           stats[currentNumber]++;
										           columnLabel = columnLabel + "XX" + String.valueOf(currentNumber) + " ";
										        break;
											case 1: // middle digit
												   currentNumber = Integer.parseInt(nextValues[4].substring( 1,2));
												   stats[currentNumber]++;
												   columnLabel = columnLabel + "X" + String.valueOf(currentNumber) + "X" + " ";
												break; 
											case 2: // first digit
												   currentNumber = Integer.parseInt(nextValues[4].substring( 0,1));
												   stats[currentNumber]++;
												   columnLabel = columnLabel + String.valueOf(currentNumber) + "XX" + " ";
												break;
											default:
											
										}
									}
								}
								
								break;
						case 1: // 2 ตัว								
								switch (matchPosition){
									case 0: // last digit
										// Fields 5 and 6 hold two characters: substring(1) is the
										// last digit and (0,1) the first.
										number = values[5].substring( 1);
										break;
									case 1: // first digit
										number =  values[5].substring( 0,1);
										break; 
									default:
								}
								if (number.equals(searchValue)){
									if (i!=numRecords){
										int currentNumber = 0;
										byte[] nextBytes = new byte[dataRecord.getRecordSize(i+1)];
										dataRecord.readRecord(i+1, nextBytes);
										String nextRecord = new String(nextBytes);
										String[] nextValues = StringSplitter.split(nextRecord,' ');										
										// ตรวจสอบเลขชุดถัดไป
										switch (matchPosition){
											case 0: // last digit
										           currentNumber = Integer.parseInt(nextValues[5].substring( 1));
										           stats[currentNumber]++;	
										           columnLabel = columnLabel + "X" + String.valueOf(currentNumber) + " ";
										        break;
											case 1: // first digit
												   currentNumber = Integer.parseInt(nextValues[5].substring( 0,1));
												   stats[currentNumber]++;
												   columnLabel = columnLabel + String.valueOf(currentNumber) + "X"+ " ";
												break; 
											default:
										}
									}
								}
								
								break;
						case 2: // 2 ตัว
								switch (matchPosition){
									case 0: // last digit
										number = values[6].substring( 1);
										break;
									case 1: // first digit
										number =  values[6].substring( 0,1);
										break; 
									default:
								}
								if (number.equals(searchValue)){
									if (i!=numRecords){
										int currentNumber = 0;
										byte[] nextBytes = new byte[dataRecord.getRecordSize(i+1)];
										dataRecord.readRecord(i+1, nextBytes);
										String nextRecord = new String(nextBytes);
										String[] nextValues = StringSplitter.split(nextRecord,' ');										
										// ตรวจสอบเลขชุดถัดไป
										switch (matchPosition){
											case 0: // last digit
										           currentNumber = Integer.parseInt(nextValues[6].substring( 1));
										           stats[currentNumber]++;	
										           columnLabel = columnLabel + "X" + String.valueOf(currentNumber)+ " ";
										        break;
											case 1: // first digit
												   currentNumber = Integer.parseInt(nextValues[6].substring( 0,1));
												   stats[currentNumber]++;
												   columnLabel = columnLabel + String.valueOf(currentNumber)+"X"+ " ";
												break; 
											default:
										}
									}
								}
								
								break;
						default:
					}
				}
				
				waitingWidget.setValue(i);
			}
			
			dataRecord.close(); 

			// Reading the field into a local once means a concurrent hideNotify setting it to null
			// cannot strike between the check and the call. stopStatistics then makes this the
			// only pass.
			StatsWaitAnimator running = animator; if (running != null) running.stop();
			stopStatistics();
			
		}
		if (cancelled) return;
		
		// The error screen returns to the same previous screen the result would.
		if (ErrorState.isError() ){ // check error			
			MessageCanvas anotherScreen;
			anotherScreen = new MessageCanvas(
									"\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14",
									ErrorState.getErrorMessage());
			anotherScreen.setPrevious(previous);
			AppContext.getDisplay().setCurrent(anotherScreen);
			return;
		}
		
		// find the highest count in the array 
		String splitList = "";
		// max is the highest count; it stays 0 when nothing matched, so the listing loop adds
		// nothing.
		int max = 0;
		for(i=0;i<stats.length;i++){
		
			if (max < stats[i]){
				max = stats[i];
			}
		}
		
		// list the digits from the most frequent down
		for(int j=max;j>=1;j--){
			for(i=0;i<stats.length;i++){
			
				if (j==stats[i] ){
					splitList += "\u0e40\u0e25\u0e02 "+i+" -> "+j+" \u0e04\u0e23\u0e31\u0e49\u0e07\n";
				}
			}
		}
		
		// resultText becomes non-empty only when at least one digit was counted; otherwise the
		// else branch shows the header with a message.
		if (splitList != "" ){
			this.resultText = splitList;
		}
		
		if ( this.resultText !=null && this.resultText != ""){		
			
			String searchType = "";

			// beforeNumber shows the searched digit in its position, and searchType marks the
			// position read from the next draw with '?'. For three digits, middle position and
			// search "5" they are "X5X" and "X?X". Types 1 and 2 share one pattern because both
			// are two-digit fields.
			switch (lotteryType){
				case 0: // 3 ตัว	
						switch (matchPosition){
							case 0: // last digit
								beforeNumber = "XX"+searchValue ;
								searchType = "XX?";
								break;
							case 1: // middle digit
								beforeNumber = "X"+searchValue+"X" ;
								searchType = "X?X";
								break; 
							case 2: // first digit
								beforeNumber = searchValue+"XX" ;
								searchType = "?XX";
								break;
							default:
							
				}
	
						break;
				case 1: 
				case 2: // 2 ตัว								
						switch (matchPosition){
							case 0: // last digit
								beforeNumber = "X"+searchValue ;
								searchType = "X?";
								break;
							case 1: // first digit
								beforeNumber = searchValue+"X" ;
								searchType = "?X";
								break; 
							default:
						}
						break;
				default:
			}
			
			// The final text is the date header, the pattern line, the ranked counts, then
			// columnLabel's raw sequence of next-draw numbers.
			String header = displayDate+beforeNumber+" -> "+searchType+"\n";
			header = header+"----------------"+"\n";
			this.resultText = header+this.resultText;
			this.resultText = this.resultText+"----------------"+"\n";
			this.resultText = this.resultText+columnLabel+"\n";
			
		}else{
			this.resultText = displayDate + "\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
		}
		
		MessageCanvas resultScreen = new MessageCanvas("\u0e1c\u0e25\u0e25\u0e31\u0e1e\u0e18\u0e4c",this.resultText);
		resultScreen.setPrevious(previous);
		AppContext.getDisplay().setCurrent(resultScreen);
		
	}
	
	/**
	 * Must follow setCriteria; the worker thread can be started only this once.
	 */
	public void startStatistics(){
		stopped = false;
		thread.start();
	}
	
	public void stopStatistics(){
		stopped = true;
	}

	class StatsWaitAnimator implements Runnable{
		
		public Thread thread = new Thread(this);
		public boolean finished = false;
		private boolean showingFirst = true;
		private int delayMs = 0;
		
		/**
		 * Copied from the outer fields when the animator is constructed.
		 */
		private int textColor = waitingTextColor ;
		private int backgroundColor = waitingBackgroundColor ;		
		
		private int offset = 0;
		
		public StatsWaitAnimator(int delay){
			this.delayMs = delay;
		}
		  
		public void start(){
			finished = false;
			thread.start();
		}
		
		public void stop(){
			finished = true;
		}
		
	    public void run() {
	        try {
	            while (! finished) {
	              // Each delayMs the text switches between its normal color and the background
	              // color, so the text blinks; repaint is the enclosing canvas's.
	              if(showingFirst) {	            	  
	            	  waitingWidget.invalidate();
	            	  waitingWidget.setTextColors(textColor,backgroundColor);
	            	  showingFirst = false;
	              } else {
	            	  waitingWidget.invalidate();
	            	  waitingWidget.setTextColors(backgroundColor,backgroundColor);
	            	  showingFirst = true;
	              }
	              repaint();
	              Thread.sleep(delayMs);
	            }
	        } catch (Exception e) {
	            finished = true;
	        }
	    }
		  
	}
	
}
