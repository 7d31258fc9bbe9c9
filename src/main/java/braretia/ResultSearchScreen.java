/*
 * Shows a waiting screen with a blinking progress banner while a background thread searches the
 * "lottery" record store for a draw matching a chosen day, month and Buddhist-era year. When the
 * search ends, the screen is replaced by a MessageCanvas holding either the formatted result or an
 * error. Call setQuery before startSearch, which runs run on the worker thread. The stopped and
 * cancelled flags link the command handler and the worker: stopSearch ends the search loop, and
 * cancelled makes run return without changing the display.
 */
package braretia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import braretia.util.AppContext;
import braretia.util.ErrorState;
import braretia.util.FontHolder;
import braretia.util.GameCanvas;
import braretia.util.RecordStoreHelper;
import braretia.util.ScreenCanvas;
import braretia.util.ThaiDate;
import braretia.ui.Indicator;
import braretia.ui.Layout;
import braretia.ui.Panel;
import braretia.ui.ProgressBar;
import braretia.common.text.StringSplitter;

public class ResultSearchScreen extends BaseCanvas implements CommandListener, Runnable
{
	private Command exitCommand, backCommand;

	private int screenHeight;
	private Panel panel;
	private Layout layout;
	private Indicator searchLabel;
	private ProgressBar waitingBanner;

	private Animator animator;

	private String resultText;
	private int lotteryType;
	private int dayIndex;
	private int monthIndex;
	private int drawYear;

	public Thread worker = new Thread(this);
	public boolean stopped = false;
	/**
	 * Volatile so the worker thread sees a cancel set from the command thread.
	 */
	private volatile boolean cancelled = false;

	public ResultSearchScreen()
	{
		screenHeight = FontHolder.getBodyFont().getHeight();

		setCommandListener(this);
		exitCommand = new Command("ยกเลิก", Command.EXIT, 1);
		addCommand(exitCommand);

		panel = new Panel();

		layout = new Layout();

		searchLabel = new Indicator(0, layout, "Search", "ระบุวันเดือนปี");
		waitingBanner = new ProgressBar(1, layout, "Waiting", "กำลังค้นหาข้อมูล...");

		searchLabel.setBounds(0, 0, ScreenCanvas.getScreenWidth() - 1, ScreenCanvas.getScreenHeight() - 1);

		/* place an element to screen */
		waitingBanner.setBounds(Layout.centerOffset(waitingBanner.getTextWidth(),
													0, 
													ScreenCanvas.getMaxX()),
								Layout.centerOffset(2 * (screenHeight),
													0,
													ScreenCanvas.getMaxY()),
								waitingBanner.getTextWidth(),
								2 * (screenHeight));

		waitingTextColor = waitingBanner.getTextColor();
		waitingBackgroundColor = waitingBanner.getBackgroundColor();

		// This range is a starting value only; run resets it to the record count once the store is
		// open.
		waitingBanner.setRange(0, 720);
		waitingBanner.setValue(0);
	}

	public void commandAction(Command c, Displayable d)
	{
		switch (c.getCommandType())
		{
		case Command.OK:
			// Set before stopping so the worker returns at the cancelled check instead of
			// replacing the previous screen with a result.
			cancelled = true;
			stopSearch();
			animator.stop();
			AppContext.getDisplay().setCurrent(previous);
			break;
		case Command.EXIT:
			cancelled = true;
			stopSearch();
			AppContext.getDisplay().setCurrent(previous);
			break;
		}
	}

	protected void keyPressed(int key)
	{
		switch (GameCanvas.getInstance().translateKey(key))
		{
		}
	}

	protected void paint(Graphics g)
	{
		searchLabel.paint(g);
		waitingBanner.paint(g);
	}

	protected void showNotify()
	{
		// A new Animator is made each time because a Java Thread can only be started once;
		// hideNotify stops it and drops the reference.
		animator = new Animator(700);

		animator.start();

		searchLabel.invalidate();
		waitingBanner.invalidate();

		repaint();
	}

	protected void hideNotify()
	{
		animator.stop();
		animator = null;
	}

	public void setQuery(int type, int day, int month, int year)
	{
		lotteryType = type;
		dayIndex = day;
		monthIndex = month;
		// Converts the Buddhist-era year to the Gregorian year used in record keys, e.g. 2560
		// becomes 2017.
		drawYear = year - 543;
	}

	public String formatIfMatch(String record)
	{
		String result = null;
		String drawDateCode;

		// Builds a key such as 2017-<month code>-<day code>, which is compared with the first
		// space-separated token of the record.
		drawDateCode = String.valueOf(drawYear) + "-"
					   + MenuRegistry.monthCodes[monthIndex] + "-"
					   + MenuRegistry.dayCodes[dayIndex];

		String tokens[] = StringSplitter.split(record, ' ');

		/* match draw date */
		if (drawDateCode.equals(tokens[0]))
		{
			result = formatRecord(tokens);
		}

		return result;
	}

	public String formatRecord(String[] tokens)
	{
		String result = null;
		String date;

		// The first token is read as yyyy-mm-dd: from offset 8 is the day, offsets 5 to 7 the
		// month number, 0 to 4 the year. The year is shown as a two-digit Buddhist year: 2017 +
		// 543 - 2500 = 60.
		date = tokens[0].substring(8);
		date += " " + ThaiDate.getMonthNamesThShort()[Integer.parseInt(tokens[0].substring(5, 7)) - 1];
		date += " " + String.valueOf(Integer.parseInt(tokens[0].substring(0, 4)) + 543 - 2500);
		date += " -> ";

		// lotteryType picks which token column is shown. Types 0 and 5 list tokens 7 to 10 and add
		// token 11 only when it is not the literal XXX.
		switch (lotteryType)
		{
		case 2:
			result = date + " " + tokens[4];
			break;
		case 3:
			result = date + " " + tokens[5];
			break;
		case 1:
			result = date + " " + tokens[3];
			break;
		case 4:
			result = date + " " + tokens[6];
			break;
		case 5:
			result = date + "\n" + tokens[7] + " " + tokens[8]
				+ " " + tokens[9] + " " + tokens[10];

			if (!tokens[11].equals("XXX"))
			{
				result += " " + tokens[11];
			}
			break;
		case 0:
			result = "รางวัลที่ 1\n" + tokens[3]
				+ "\nเลขท้าย 2 ตัว\n" + tokens[6]
				+ "\nเลขท้าย 3 ตัว\n" + tokens[7] + " " + tokens[8] + " " + tokens[9] + " " + tokens[10];
			if (tokens[11].equals("XXX"))
			{
				result += "\n";
			}
			else
			{
				result += " " + tokens[11] + "\n";
			}
			break;
		}

		return result;
	}

	public void run()
	{
		resultText = "";

		String banner = "ค้นหาสำหรับ\n" + MenuRegistry.viewItemLabels[lotteryType] + "\n";
		banner += "งวด " + MenuRegistry.dayCodes[dayIndex] + " "
			+ ThaiDate.getMonthNamesTh()[monthIndex] + " "
			+ String.valueOf(drawYear + 543) + "\n";
		/* separator line */
		banner += "----------------\n";

		// The loop body normally runs once, because every path through it ends in stopSearch.
		while (!stopped)
		{
			RecordStoreHelper rs = new RecordStoreHelper();
			rs.open("lottery", 4);

			if (ErrorState.isError())
			{
				Animator running = animator; if (running != null) running.stop();
				stopSearch();

				continue;
			}

			int num = rs.getNumRecords();

			waitingBanner.setRange(0, num);
			waitingBanner.setValue(0);

			// With fewer than five records, blockSize is 0, so every sample reads record 1.
			int blockSize = num / 5;
			int binStart = 0;

			/* start from 1 because it is a database */
			int startSearch;
			byte data[];

			/* sample five evenly spaced records to find the block where the draw year begins */
			int probeOffset = 0;
			int lastOlderProbe = 0;
			for (int i = 0; i <= 4; i++)
			{
				probeOffset = i * blockSize;
				data = new byte[rs.getRecordSize(1 + probeOffset)];
				rs.readRecord(1 + probeOffset, data);
				String tokens[] = StringSplitter.split(new String(data), ' ');

				// First probe whose year is at or after drawYear: scanning starts one block
				// earlier. Example: num=100, blockSize=20, probes at 1,21,41,61,81; if record 61
				// is the first hit, i=3, binStart=2, startSearch=41.
				if (Integer.parseInt(tokens[0].substring(0, 4)) < drawYear)
				{
					lastOlderProbe = i;
				}
				else
				{
					binStart = i - 1;
					if (binStart < 0)
					{
						binStart = 0;
					}
					break;
				}
			}

			// Only reached with 4 when all five probes were older, so the scan covers just the
			// last block.
			if (lastOlderProbe >= 4)
			{
				binStart = 4;
			}

			startSearch = 1 + binStart * blockSize;

			for (int i = startSearch; i <= num; i++)
			{
				data = new byte[rs.getRecordSize(i)];
				rs.readRecord(i, data);

				// formatIfMatch returns null for a non-matching record, so null means keep
				// scanning and advance the progress bar.
				resultText = formatIfMatch(new String(data));
				if (resultText == null)
				{
					waitingBanner.setValue(i);
				}
				else
				{
					if (lotteryType != 0)
					{
						resultText += "\n----------------\n";

						// Adds up to five following records, stopping at the record count.
						// Example: a match at i=98 with num=100 adds only records 99 and 100.
						for (int j = i + 1; j < i + 6; j++)
						{
							if (j > rs.getNumRecords()) break;

							data = new byte[rs.getRecordSize(j)];
							rs.readRecord(j, data);
							
							String tokens[] = StringSplitter.split(new String(data), ' ');

							resultText += formatRecord(tokens) + "\n";
						}
					}
					break;
				}
			}

			rs.close();

			Animator running = animator; if (running != null) running.stop();

			stopSearch();
		}
		// A cancel from the command handler skips showing any result.
		if (cancelled) return;

		BaseCanvas next = null;
		if (ErrorState.isError())
		{
			next = new MessageCanvas("มีข้อผิดพลาด", ErrorState.getErrorMessage());
			next.setPrevious(previous);
			AppContext.getDisplay().setCurrent(next);
		}
		else
		{
			// Null follows a scan with no match; an empty string remains when no record was
			// scanned. Both show the not-found text under the banner.
			if (resultText == null || resultText == "")
			{
				resultText = "ไม่พบข้อมูล";
			}
			resultText = banner + resultText;

			next = new MessageCanvas("ผลลัพธ์", resultText);
			next.setPrevious(previous);
			AppContext.getDisplay().setCurrent(next);
		}
	}

	public void startSearch()
	{
		stopped = false;
		// worker is created once per instance, so this can start it only once; a second
		// Thread.start throws IllegalThreadStateException.
		worker.start();
	}

	public void stopSearch()
	{
		stopped = true;
	}

	/**
	 * Blinks the waiting banner by switching its text colour between the saved text colour and the
	 * background colour on alternate ticks. Each tick lasts interval milliseconds (700 from
	 * showNotify). Any exception, including an interrupt during sleep, ends the loop.
	 */
	class Animator implements Runnable
	{
		public Thread thread = new Thread(this);
		public boolean stopFlag = false;

		private boolean flipped = true;
		private int interval = 0;
		private int textColor = waitingTextColor;
		private int backgroundColor = waitingBackgroundColor;
		private int offset = 0;

		public Animator(int interval)
		{
			this.interval = interval;
		}

		public void start()
		{
			stopFlag = false;
			thread.start();
		}

		public void stop()
		{
			stopFlag = true;
		}

		public void run()
		{
			while (!stopFlag)
			{
				try
				{
					if (flipped)
					{
						waitingBanner.invalidate();
						waitingBanner.setTextColors(textColor, backgroundColor);

						flipped = false;
					}
					else
					{
						waitingBanner.invalidate();
						waitingBanner.setTextColors(backgroundColor, backgroundColor);
						flipped = true;
					}

					repaint();

					Thread.sleep(interval);
				}
				catch (Exception e)
				{
					stopFlag = true;
				}
			}
		}
	}
}
