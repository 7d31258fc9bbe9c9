/*
 * Scans every record of the "lottery" store on a worker thread and keeps the records whose chosen
 * field equals the search number exactly. It shows them as dated lines on a MessageCanvas.
 * setCriteria must precede startSearch; run() passes each record to filterRecord, which calls
 * formatRecord for matches. An inner animator blinks the progress widget while the screen is
 * visible. The stopped and cancelled flags, shared with commandAction, end the loop and suppress
 * the result.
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
import braretia.util.ThaiDate;

/**
 * แสดงผลค้นหา แบบรายตัวเลขที่ต้องการ
 */
public class NumberSearchScreen extends BaseCanvas implements CommandListener,Runnable {
	
	private Command exitCommand  ;
	private Command backCommand  ;
	
    private int screenHeight; 
	
	// GUI Background objects
	private Panel background ;
	private Layout layout;
	private Indicator searchBox;
	private ProgressBar waitingWidget;
	private SearchWaitAnimator animator;
	
	private String resultText;
	private int searchType ;
	private String searchNumber ;
	
	/**
	 * Started by startSearch; a Java Thread can run only once, so each instance searches once.
	 */
	public Thread thread = new Thread(this);
	public boolean stopped = false;
	/**
	 * Set by commandAction and checked once after the scan, so a cancelled search shows no screen.
	 */
	private volatile boolean cancelled = false;
	
	public NumberSearchScreen(){		
				
		this.screenHeight =  FontHolder.getBodyFont().getHeight();

		this.setCommandListener(this);
		// create command
		exitCommand   = new Command("\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01",Command.EXIT,1);
		// no option menu
		addCommand(exitCommand);			
		
		background = new Panel();
		
		layout = new Layout();
		searchBox = new Indicator(0,layout,"Search","\u0e23\u0e30\u0e1a\u0e15\u0e31\u0e27\u0e40\u0e25\u0e02");
		waitingWidget = new ProgressBar(1,layout,"Waiting","\u0e01\u0e33\u0e25\u0e31\u0e07\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25...");
		searchBox.setBounds(0,0, ScreenCanvas.getScreenWidth()-1,ScreenCanvas.getScreenHeight()-1);
		
		waitingWidget.setBounds(Layout.centerOffset(waitingWidget.getTextWidth(),0,ScreenCanvas.getMaxX()),
							Layout.centerOffset(screenHeight*2,0,ScreenCanvas.getMaxY()),
							waitingWidget.getTextWidth(),screenHeight * 2);

		waitingTextColor = waitingWidget.getTextColor();
		waitingBackgroundColor = waitingWidget.getBackgroundColor();
		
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
			// Either command marks the search cancelled; the record loop still completes, then
			// run() returns without changing the display.
			case Command.OK:
				cancelled = true;
				stopSearch();
				animator.stop();
				AppContext.getDisplay().setCurrent(previous);
				break;
			case Command.EXIT : 
				cancelled = true;
				stopSearch();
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
	
		searchBox.paint(g);
		waitingWidget.paint(g);
	}
	
	/**
	 * About the showNotify(),hideNotify() MIDP.lcdui.canvas 
	 */
	protected void showNotify() {
		// A new animator is made on each show because its thread cannot be restarted.
		animator	= new SearchWaitAnimator(700);
		animator.start();
		
		searchBox.invalidate();
		waitingWidget.invalidate();
		
		repaint();
	}
	
	/**
	 * About the showNotify(),hideNotify() MIDP.lcdui.canvas 
	 */	
	protected void hideNotify() {
		animator.stop();
		animator = null;
	}

	
	/**
	 * type selects the field to match: 0..3 map to record fields 3..6. run() also uses it as an
	 * index into MenuRegistry.viewNumberLabels.
	 */
	public void setCriteria(int type,String number ){
		
		searchType = type ;
		searchNumber = number ;

	}
	
	public String filterRecord(String record ){
		
				String[] values = null;
				String output = null;
				
				// Fields are space-separated; field 0 holds the date and fields 3..6 the numbers.
				values = StringSplitter.split(record,' ');

				// A match needs exact string equality, so "07" does not match "7". A searchType
				// outside 0..3 lets every record through.
				switch(searchType){
				
					case 0:
							if (values[3].equals(searchNumber) == false){
								return null ;
							}
							break; 
					case 1:
                            if (values[4].equals(searchNumber) == false){
                            	return null ;
                            }							
							break;
					case 2:
                            if (values[5].equals(searchNumber) == false){
                            	return null ;
                            }							
							break;
					case 3:
                            if (values[6].equals(searchNumber) == false){
                            	return null ;
                            }							
							break;							
					
				}
				
				output = formatRecord(values);		

				
				return output ;
	}
	
	
	public String formatRecord(String[] values){
	
		String value = null;
		
		// Field 0 is read as YYYY-MM-DD: "2023-05-16" gives day "16", monthNumber 4 and a
		// displayed year of 2023+543-2500 = 66.
		String daily 	 = values[0].substring( 8);
		int monthNumber = Integer.parseInt(values[0].substring(5, 7)) - 1;
		int year	 = Integer.parseInt(values[0].substring(0, 4));	

		String displayDate = daily + " " + ThaiDate.getMonthNamesThShort()[monthNumber]  + " " + String.valueOf(year+543-2500);
		// The arrow plus the separating space below give lines shaped like "16 <month> 66 ->
		// 507".
		displayDate = displayDate + " -> ";
					
		// Any other type leaves value null, and run() then treats the record as unmatched.
		switch(searchType){						
				case 0:
						value = displayDate + " " + values[3];
						break;
				case 1:
						value = displayDate + " " + values[4]; 
						break;
				case 2:
						value = displayDate + " " + values[5];
						break;
				case 3:
						value = displayDate + " " + values[6];
						break;							
						
		}				

		return 	value;		
	
	}
	
	/**
	 * Reads all records, keeps the matching ones and shows them on a result screen.
	 */
	public void run() {
		
		String record = null ;
		String titleScreen = null;

		// The header is prefixed to the results only after the scan; MenuRegistry.viewNumberLabels
		// must have an entry at searchType.
		titleScreen = "\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\n"+MenuRegistry.viewNumberLabels[searchType] +"\n";
		
		titleScreen = titleScreen + "\u0e40\u0e25\u0e02 " + String.valueOf(searchNumber) +"\n";
		titleScreen = titleScreen + "----------------"+"\n";
		

		this.resultText = "";
		
		while(stopped == false) {
			RecordStoreHelper dataRecord = new RecordStoreHelper();
			int numRecords ;
			int i;
			dataRecord.open("lottery",4);
			// On open failure the loop stops and the error screen below is shown.
			if (ErrorState.isError()) { // check error
				SearchWaitAnimator running = animator; if (running != null) running.stop();
				stopSearch();
				continue;
			}
			numRecords = dataRecord.getNumRecords();
			
			waitingWidget.setRange(0, numRecords);
			waitingWidget.setValue(0);
			
			for(i=1;i<=numRecords;i++){
				byte[] bytes = new byte[dataRecord.getRecordSize(i)];
				
				dataRecord.readRecord(i, bytes);

				record =  new String(bytes);
				
				// A null from filterRecord means no match; each match becomes its own line, in
				// store order.
				record = filterRecord(record);
				
				if ( record != null ){					
					this.resultText = this.resultText + record + "\n";
				}
				
				waitingWidget.setValue(i);
			}
			
			dataRecord.close(); 
			
			// The local copy guards against hideNotify nulling the field; stopSearch makes this
			// the only pass.
			SearchWaitAnimator running = animator; if (running != null) running.stop();
			stopSearch();
			
		}
		if (cancelled) return;
		
		if (ErrorState.isError() ){ // check error			
			MessageCanvas anotherScreen;
			anotherScreen = new MessageCanvas(
									"\u0e21\u0e35\u0e02\u0e49\u0e2d\u0e1c\u0e34\u0e14\u0e1e\u0e25\u0e32\u0e14",
									ErrorState.getErrorMessage());
			anotherScreen.setPrevious(previous);
			AppContext.getDisplay().setCurrent(anotherScreen);
			return;
		}

		// An empty resultText means nothing matched, so the header is followed by a message.
		if ( this.resultText !=null && this.resultText != ""){
			this.resultText = titleScreen + this.resultText;
		}else{
			this.resultText = titleScreen + "\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e02\u0e49\u0e2d\u0e21\u0e39\u0e25";
		}
		
		MessageCanvas resultScreen = new MessageCanvas("\u0e1c\u0e25\u0e25\u0e31\u0e1e\u0e18\u0e4c",this.resultText);
		resultScreen.setPrevious(previous);
		AppContext.getDisplay().setCurrent(resultScreen);
		
	}
	
	public void startSearch(){
		stopped = false;
		thread.start();
	}
	
	public void stopSearch(){
		stopped = true;
	}

	class SearchWaitAnimator implements Runnable{
		
		public Thread thread = new Thread(this);
		public boolean finished = false;
		private boolean showingFirst = true;
		private int delayMs = 0;
		
		private int textColor = waitingTextColor ;
		private int backgroundColor = waitingBackgroundColor ;		
		
		private int offset = 0;
		
		public SearchWaitAnimator(int delay){
			this.delayMs = delay;
		}
		  
		public void start(){
			finished = false;
			thread.start();
		}
		
		public void stop(){
			finished = true;
		}
		
	    /**
	     * Every delayMs the text switches between its own color and the background color to blink;
	     * any exception, including an interrupted sleep, ends it.
	     */
	    public void run() {
	        try {
	            while (! finished) {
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
