/*
 * Callers set the filters with setFilters and then call start, which runs run() once on the worker
 * thread. Separately, showNotify starts a RefreshTask that blinks the progress text every 700 ms
 * until the worker or hideNotify stops it. The worker tallies matches into an array indexed by the
 * drawn number and groups the numbers by their tally. It then builds the report from the highest
 * tally down. The volatile cancelled flag, set by either command, stops the worker from switching
 * the display when it finishes.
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
 * Counts how often each number was drawn in the "lottery" record store, limited by the day, period
 * and month filters. It then replaces itself with a MessageCanvas that lists the numbers grouped
 * by count. A blinking progress bar runs on a second thread while the worker thread scans.
 */
public class ResultScreen extends BaseCanvas implements CommandListener, Runnable {
	private Command exitCommand;
	private Command backCommand;
	/**
	 * Holds one body-font line height, not the screen height; the progress bar is sized and
	 * centred as two such lines.
	 */
	private int screenHeight;

	// ----------- ตัวแปรที่ใช้สร้างหน้าจอ
	private Panel panel;
	private Layout layout;
	private Indicator searchLabel;
	private ProgressBar waitingProgress;
	private RefreshTask refreshTask;

	// --------------- ตัวแปรที่ใช้ประมวลผล
	private String resultText;
	/**
	 * Set by setFilters before start. lotteryType picks the counted field (0 uses fields[4], 1
	 * uses fields[5], 2 uses fields[6]), and each filter indexes its label array in run, where 0
	 * means no filter.
	 */
	private int lotteryType;
	private int dayFilter;
	private int periodFilter;
	private int monthFilter;
	// สร้างเทรด
	public Thread worker;
	/**
	 * Cleared by start and set by stop. The worker loop tests it, and every pass ends by calling
	 * stop, so one start yields one pass.
	 */
	public boolean stopped;
	/**
	 * Volatile because commandAction sets it on the UI thread while the worker reads it at the end
	 * of run.
	 */
	private volatile boolean cancelled;

	public ResultScreen() {
		worker = new Thread(this);
		stopped = false;

		screenHeight = FontHolder.getBodyFont().getHeight();
		setCommandListener(this);
		exitCommand = new Command("ยกเลิก", Command.EXIT, 0x01);
		addCommand(exitCommand);

		this.panel = new Panel();
		this.layout = new Layout();

		searchLabel = new Indicator(0x00, layout, "Search", "ตามตัวเลข");
		waitingProgress = new ProgressBar(0x01, layout, "Waiting", "กำลังค้นหาข้อมูล...");
		searchLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);
		// Centres the bar horizontally by its text width and vertically by two line heights within
		// the screen's maximum coordinates.
		int waitingLabelX = Layout.centerOffset(waitingProgress.getTextWidth(), 0, ScreenCanvas.getMaxX());
		int waitingLabelY = Layout.centerOffset(screenHeight * 2, 0, ScreenCanvas.getMaxY());
		waitingProgress.setBounds(waitingLabelX,
				waitingLabelY, waitingProgress.getTextWidth(), screenHeight * 2);

		// RefreshTask copies waitingTextColor and waitingBackgroundColor in its field initialisers,
		// so both must be set before showNotify builds one.
		waitingTextColor = waitingProgress.getTextColor();
		waitingBackgroundColor = waitingProgress.getBackgroundColor();
		// Initial range only; run replaces it with the record count plus the size of the counting
		// array once the store is open.
		waitingProgress.setRange(0, 30 * 24);
		waitingProgress.setValue(0);
	}

	/**
	 * OK stops both threads. EXIT stops only the worker and leaves the blinking to hideNotify,
	 * which runs when the previous screen is shown. Both cancel the worker's result.
	 */
	public void commandAction(Command c, Displayable d) {
		switch (c.getCommandType()) {
		case Command.OK:
			cancelled = true;
			stop(); // stop thread
			refreshTask.stop(); // stop refresh
			AppContext.getDisplay().setCurrent(this.previous);
			break;
		case Command.EXIT:
			cancelled = true;
			stop(); // stop thread
			AppContext.getDisplay().setCurrent(this.previous);
			break;
		}
	}

	// ปุ่มที่ถูกกด (ไม่มีปุ่มที่ต้องจัดการในหน้านี้)
	protected void keyPressed(int keyCode) {
		GameCanvas.getInstance().translateKey(keyCode);
	}

	// พิมพ์หน้าจอ
	@Override
	protected void paint(Graphics g) {
		searchLabel.paint(g);
		waitingProgress.paint(g);
	}

	protected void showNotify() {
		// A new task is built on every show because a Java Thread can be started only once, and
		// hideNotify stops and drops the previous task.
		refreshTask = new RefreshTask(700);
		refreshTask.start();
		searchLabel.invalidate();
		waitingProgress.invalidate();
		repaint();
	}

	protected void hideNotify() {
		refreshTask.stop();
		refreshTask = null;
	}

	/**
	 * Must run before start: run reads these fields once to build the header and to choose the
	 * counting branch.
	 */
	public void setFilters(int lotteryType, int dayFilter, int periodFilter, int monthFilter) {
		this.lotteryType = lotteryType;
		this.dayFilter = dayFilter;
		this.periodFilter = periodFilter;
		this.monthFilter = monthFilter;
	}

	public String convertText(String text) {
		return null;
	}

	public String joinTexts(String[] texts) {
		return null;
	}

	// Methods for thread
	public void run() {
		// Index 0 of each label array is the dashes shown for an unset filter. The filter values
		// can therefore index these arrays directly and still compare directly with a record's day
		// and month numbers.
		String[] dayText = { "----", "วันอาทิตย์", "วันจันทร์", "วันอังคาร", "วันพุธ", "วันพฤหัสบดี", "วันศุกร์", "วันเสาร์" };
		String[] locationText = { "----", "ต้นเดือน", "กลางเดือน" };
		String[] monthText = { "----", "มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน", "กรกฎาคม", "สิงหาคม",
				"กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม" };

		String yearRangeHeader;
		int startYear, endYear;
		int numberSize = 0; // ขนาดของอาร์เรย์นับ
		byte[] repeatCounter = null;

		int counterBound;
		int numberOfRecords;

		this.resultText = "";
		String currentNumbers = "";

		// กำหนดหัวข้อความ
		yearRangeHeader = "สถิติสำหรับ\n";
		yearRangeHeader += MenuRegistry.digitLabels[lotteryType] + "\n";
		yearRangeHeader += dayText[dayFilter] + " ";
		yearRangeHeader += locationText[periodFilter] + " ";
		yearRangeHeader += monthText[monthFilter] + "\n";
		yearRangeHeader += "จากปี ";

		// The body runs at most once, because both the error path and the normal end call stop.
		while (!stopped) {
			// ช่วงปีที่ได้เป็นปี พ.ศ.
			YearRange dateSource = new YearRange();
			String[] yearRange = dateSource.loadYearRange();

			// The loaded years are Buddhist-era. 543 is subtracted here and added back for the
			// header, so a loaded 2550 is shown as 2550 again.
			startYear = Integer.parseInt(yearRange[0]) - 543; // ปี พ.ศ. ต้องลบออก 543 ให้เป็น ค.ศ. ก่อน
			endYear = Integer.parseInt(yearRange[1]) - 543;

			RecordStoreHelper rs = new RecordStoreHelper();
			rs.open(AppConstants.LOTTERY_NAME, 4);
			// หยุดทำงานเนื่องจากอ่าน lottery ไม่ได้
			if (ErrorState.isError()) {
				// Copies the field to a local first because hideNotify, on the UI thread, can set
				// refreshTask to null between the check and the call.
				RefreshTask running = refreshTask; if (running != null) running.stop();
				this.stop();
				continue;
			}

			// จำนวนเรคคอร์ด
			numberOfRecords = rs.getNumRecords();
			// Progress covers two phases: 1 to numberOfRecords while scanning, then
			// numberOfRecords plus i while grouping, which is why the switch below widens the
			// range by the array size.
			waitingProgress.setRange(0, numberOfRecords);
			waitingProgress.setValue(0);

			yearRangeHeader = yearRangeHeader + String.valueOf(startYear + 543);
			yearRangeHeader = yearRangeHeader + "-" + String.valueOf(endYear + 543) + "\n";

			yearRangeHeader = yearRangeHeader + "----------------" + "\n";
			switch (lotteryType) {
			case 0: // 3 ตัว
				numberSize = 1000; // ใช้เก็บ 000-999
				repeatCounter = new byte[numberSize];
				waitingProgress.setRange(0, numberOfRecords + 1000);
				break;

			case 1: // 2 ตัวบน
			case 2: // 2 ตัวล่าง
				numberSize = 100; // ใช้เก็บ 00-99
				repeatCounter = new byte[numberSize];
				waitingProgress.setRange(0, numberOfRecords + 100);
				break;
			}

			for (int i = 0; i < repeatCounter.length; i++) {
				repeatCounter[i] = 0;
			}

			int chosenRecords = 0;
			// Packs the filters as decimal digits: ones for day, tens for period, hundreds for
			// month. For example, dayFilter 3, periodFilter 0 and monthFilter 5 give 1 + 100 =
			// 101.
			int filterCode = 0;
			// ตรวจสอบข้อกำหนด
			if (dayFilter > 0) {
				filterCode++;
			}
			if (periodFilter > 0) {
				filterCode += 10;
			}
			if (monthFilter > 0) {
				filterCode += 100;
			}

			byte[] recordBytes;
			String[] fields;
			int length;

			// Reads record ids 1 through numberOfRecords in turn, so the ids are taken to run
			// contiguously from 1.
			for (int i = 1; i <= numberOfRecords; i++) {
				// อ่านทีละเรคคอร์ด
				length = rs.getRecordSize(i);
				recordBytes = new byte[length];
				rs.readRecord(i, recordBytes);
				// The branches below read the month from characters 5 and 6 of fields[0], the day
				// number from fields[1], the period code from fields[2], and the counted number
				// from fields[4], [5] or [6].
				fields = StringSplitter.split(new String(recordBytes), ' ');

				// แยกประเภท lottery ก่อน
				switch (lotteryType) {
				case 0:
					// กรณี 3 ตัวท้าย data[4] เป็นตัวเลขที่เราอยากนับ
					switch (filterCode) {
					// With no filter set nothing is counted, and this message becomes the whole
					// body, since counterBound stays 0 and the report loop appends nothing.
					case 0:
						this.resultText = "ไม่ได้กำหนดเงื่อนไข";
						break;

					// หลักที่ 1
					case 1: // 001
						if (Integer.parseInt(fields[1]) == dayFilter) {
							repeatCounter[Integer.parseInt(fields[4])]++;
						}
						break;

					// หลักที่ 2
					case 10: // 010
						// periodFilter 1 matches records marked B; any other nonzero value matches
						// M.
						String locationCode = "";
						if (periodFilter == 1) {
							locationCode = "B"; // ต้นเดือน
						} else {
							locationCode = "M"; // กลางเดือน
						}
						if (fields[2].equals(locationCode)) {
							repeatCounter[Integer.parseInt(fields[4])]++;
						}
						break;

					case 11: // 011
						if (Integer.parseInt(fields[1]) == dayFilter) {
							locationCode = "";
							if (periodFilter == 1) {
								locationCode = "B"; // ต้นเดือน
							} else {
								locationCode = "M"; // กลางเดือน
							}
							if (fields[2].equals(locationCode)) {
								repeatCounter[Integer.parseInt(fields[4])]++;
							}
						}
						break;

					case 100: // 100 อ่าน data[0] ตั้งแต่ index 5 ถึง 6 (6-5=1)
						// substring(5, 7) takes the characters at indexes 5 and 6, so a first
						// field whose characters there are "03" yields month 3.
						if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
							repeatCounter[Integer.parseInt(fields[4])]++;
						}

						break;

					case 101: // 101
						if (Integer.parseInt(fields[1]) == dayFilter) {
							if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
								repeatCounter[Integer.parseInt(fields[4])]++;
							}
						}
						break;

					case 110: // 110
						if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
							locationCode = "";
							if (periodFilter == 1) {
								locationCode = "B"; // ต้นเดือน
							} else {
								locationCode = "M"; // กลางเดือน
							}

							if (fields[2].equals(locationCode)) {
								repeatCounter[Integer.parseInt(fields[4])]++;
							}
						}

						break;
					case 111: // 111
						if (Integer.parseInt(fields[1]) == dayFilter) {
							if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
								locationCode = "";
								if (periodFilter == 1) {
									locationCode = "B"; // ต้นเดือน
								} else {
									locationCode = "M"; // กลางเดือน
								}

								if (fields[2].equals(locationCode)) {
									repeatCounter[Integer.parseInt(fields[4])]++;
								}
							}
						}
						break;
					}
					break;

				case 1:
				case 2:
					// กรณี 2 ตัวบน data[5], 2 ตัวล่าง data[6] เป็นตัวเลขที่เราอยากนับ
					if (lotteryType == 1) {
						currentNumbers = fields[5];
					} else {
						currentNumbers = fields[6];
					}

					switch (filterCode) {
					case 0:
						this.resultText = "ไม่ได้กำหนดเงื่อนไข";
						break;

					// หลักที่ 1
					case 1: // 001
						if (Integer.parseInt(fields[1]) == dayFilter) {
							repeatCounter[Integer.parseInt(currentNumbers)]++;
						}
						break;

					// หลักที่ 2
					case 10: // 010
						String locationCode = "";
						if (periodFilter == 1) {
							locationCode = "B"; // ต้นเดือน
						} else {
							locationCode = "M"; // กลางเดือน
						}
						if (fields[2].equals(locationCode)) {
							repeatCounter[Integer.parseInt(currentNumbers)]++;
						}
						break;

					case 11: // 011
						if (Integer.parseInt(fields[1]) == dayFilter) {
							locationCode = "";
							if (periodFilter == 1) {
								locationCode = "B"; // ต้นเดือน
							} else {
								locationCode = "M"; // กลางเดือน
							}
							if (fields[2].equals(locationCode)) {
								repeatCounter[Integer.parseInt(currentNumbers)]++;
							}
						}
						break;

					case 100: // 100 อ่าน data[0] ตั้งแต่ index 5 ถึง 6 (6-5=1)
						if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
							repeatCounter[Integer.parseInt(currentNumbers)]++;
						}

						break;

					case 101: // 101
						if (Integer.parseInt(fields[1]) == dayFilter) {
							if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
								repeatCounter[Integer.parseInt(currentNumbers)]++;
							}
						}
						break;

					case 110: // 110
						if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
							locationCode = "";
							if (periodFilter == 1) {
								locationCode = "B"; // ต้นเดือน
							} else {
								locationCode = "M"; // กลางเดือน
							}

							if (fields[2].equals(locationCode)) {
								repeatCounter[Integer.parseInt(currentNumbers)]++;
							}
						}

						break;
					case 111: // 111
						if (Integer.parseInt(fields[1]) == dayFilter) {
							if (Integer.parseInt(fields[0].substring(5, 7)) == monthFilter) {
								locationCode = "";
								if (periodFilter == 1) {
									locationCode = "B"; // ต้นเดือน
								} else {
									locationCode = "M"; // กลางเดือน
								}

								if (fields[2].equals(locationCode)) {
									repeatCounter[Integer.parseInt(currentNumbers)]++;
								}
							}
						}
						break;
					}
					break;
				}
				// Update progress bar
				waitingProgress.setValue(i);
			}

			// ---------- หาค่าสูงสุด
			counterBound = 0;
			// counterBound becomes the highest tally, which sizes the by-count arrays so that
			// index c can hold every number seen exactly c times.
			for (int i = 0; i < repeatCounter.length; i++) {
				if (repeatCounter[i] > counterBound) {
					counterBound = repeatCounter[i];
				}
			}
			String[] tempNumber = new String[counterBound + 1];
			int[] tempCount = new int[counterBound + 1];

			for (int i = 0; i < tempNumber.length; i++) {
				tempNumber[i] = "";
				tempCount[i] = 0;
			}

			for (int i = 0; i < repeatCounter.length; i++) {
				if (repeatCounter[i] == 0) {
					// no thing
				} else {
					currentNumbers = String.valueOf(i);
					// Zero-pads to three digits for type 0 and to two otherwise, so 5 prints as
					// 005 or 05.
					if (lotteryType == 0) {
						if (currentNumbers.length() < 3) {
							if (currentNumbers.length() == 1) {
								currentNumbers = "00" + currentNumbers;
							} else if (currentNumbers.length() == 2) {
								currentNumbers = "0" + currentNumbers;
							}
						}
					} else {
						if (currentNumbers.length() == 1) {
							currentNumbers = "0" + currentNumbers;
						}
					}

					// For example, in three-digit mode with repeatCounter[7] == 2, "007 " is
					// appended to tempNumber[2] and tempCount[2] rises by one.
					tempNumber[repeatCounter[i]] = tempNumber[repeatCounter[i]] + currentNumbers + " ";
					tempCount[repeatCounter[i]]++;
				}
				// Second progress phase, continuing from where the scan left the bar at
				// numberOfRecords.
				waitingProgress.setValue(numberOfRecords + i);
			}

			// ส่งข้อความสุดท้าย
			for (int i = counterBound; i >= 1; i--) {
				// Lists the groups from the highest tally down to 1; tally 0 is never listed, so
				// numbers with no matches are left out.
				this.resultText = this.resultText + "ตรง " + i + " \u0e04\u0e23\u0e31\u0e49\u0e07 \u0e21\u0e35 ";
				this.resultText = this.resultText + tempCount[i] + " ตัวเลข" + "\n";
				this.resultText = this.resultText + "----------------" + "\n";
				this.resultText = this.resultText + tempNumber[i] + "\n";
			}

			rs.close();
			// Same local copy as on the error path, for the same reason.
			RefreshTask running = refreshTask; if (running != null) running.stop(); // หยุดอัพเดทหน้าจอ
			this.stop(); // หยุดทำงานนี้
		}
		// A cancelled run leaves the display as commandAction set it, showing neither the error
		// nor the result.
		if (cancelled) return;

		// ตรวจสอบข้อผิดพลาด
		if (ErrorState.isError()) {
			// Reached after a failed open of the lottery store, or after any other error already
			// recorded in ErrorState.
			BaseCanvas errorResult;
			errorResult = new MessageCanvas("มีข้อผิดพลาด", ErrorState.getErrorMessage());

			errorResult.setPrevious(this.previous);
			AppContext.getDisplay().setCurrent(errorResult);
		} else {
			// แสดงข้อความสรุป
			if (this.resultText == null || this.resultText == "") {
				// The == test holds only when nothing was appended, because resultText then still
				// refers to the interned "" literal assigned at the top of run.
				this.resultText = yearRangeHeader + "ไม่พบข้อมูล";
			} else {
				this.resultText = yearRangeHeader + this.resultText;
			}

			BaseCanvas searchResult = new MessageCanvas("ผลลัพธ์", this.resultText);

			searchResult.setPrevious(this.previous);
			AppContext.getDisplay().setCurrent(searchResult);
		}
	}

	// เรียกทำงาน
	public void start() {
		this.stopped = false;
		// A Thread can be started only once, so a second start on the same screen throws
		// IllegalThreadStateException.
		this.worker.start();
	}

	// หยุดทำงาน
	public void stop() {
		this.stopped = true;
	}

	// Thread สำหรับทำ auto refresh
	class RefreshTask implements Runnable {
		// สร้างเทรด
		public Thread thread;
		public boolean stopped;

		private boolean forward;
		private int intervalMillis;
		/**
		 * These are copied from the outer screen at construction, so later changes to
		 * waitingTextColor or waitingBackgroundColor do not reach a running task.
		 */
		private int textColor = waitingTextColor;
		private int backgroundColor = waitingBackgroundColor;
		private int currentFrame;

		/**
		 * interval is the sleep between blink frames in milliseconds; showNotify passes 700.
		 */
		public RefreshTask(int interval) {
			this.forward = true;
			this.thread = new Thread(RefreshTask.this);
			this.stopped = false;
			this.intervalMillis = interval;
			this.currentFrame = 0;
		}

		public void start() {
			this.stopped = false;
			this.thread.start();
		}

		public void stop() {
			this.stopped = true;
		}

		public void run() {
			while (!this.stopped) {
				try {
					// Alternates each tick: drawing the text in textColor shows it, and drawing it
					// in the background colour hides it, which makes the text blink.
					if (this.forward == true) {
						waitingProgress.invalidate();
						waitingProgress.setTextColors(textColor, backgroundColor);
						this.forward = false;
					} else {
						waitingProgress.invalidate();
						waitingProgress.setTextColors(backgroundColor, backgroundColor);
						this.forward = true;
					}
					repaint();

					// หน่วงเวลา
					Thread.sleep(this.intervalMillis);
				} catch (Exception e) {
					// Any exception, including an interrupt during the sleep, ends the blinking.
					this.stopped = true;
				}
			}
		}
	}
}
