package braretia.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date in Thai time (UTC+7). Years given and returned are Gregorian; getDateString shows the
 * Buddhist-era year (Gregorian + 543).
 */
public class ThaiDate {

	private static final String[] MONTH_NAMES_TH = { "มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน",
			"พฤษภาคม", "มิถุนายน", "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม" };
	private static final String[] MONTH_NAMES_TH_SHORT = { "ม.ค.", "ก.พ.", "มี.ค.", "เม.ย.", "พ.ค.",
			"มิ.ย.", "ก.ค.", "ส.ค.", "ก.ย.", "ต.ค.", "พ.ย.", "ธ.ค." };
	// Index 1..7 is Sunday..Saturday, as record field 1 counts them.
	private static final String[] DAY_NAMES_TH = { "", "อาทิตย์", "จันทร์", "อังคาร", "พุธ",
			"พฤหัสบดี", "ศุกร์", "เสาร์" };

	private int year;
	private int month;
	private int day;

	/**
	 * Today in Thai time.
	 */
	public ThaiDate() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(new Date(System.currentTimeMillis() + 7 * 3600 * 1000L));
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	public ThaiDate(String y, String m, String d) {
		year = Integer.parseInt(y);
		month = Integer.parseInt(m);
		day = Integer.parseInt(d);
	}

	/**
	 * Seconds from the epoch to the start of this day in Thai time, counted as if Thai time were
	 * UTC: the scale of epoch seconds + 7 hours.
	 */
	public long getThaiMillis() {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().getTime() / 1000;
	}

	public String getDateString() {
		return day + " " + MONTH_NAMES_TH[month - 1] + " " + (year + 543);
	}

	public String getYear() {
		return String.valueOf(year);
	}

	public static String[] getMonthNamesTh() {
		return MONTH_NAMES_TH;
	}

	public static String[] getMonthNamesThShort() {
		return MONTH_NAMES_TH_SHORT;
	}

	public static String[] getDayNamesTh() {
		return DAY_NAMES_TH;
	}

	/**
	 * Every year from first to last, inclusive.
	 */
	public static String[] getRange(String first, String last) {
		int from = Integer.parseInt(first);
		int to = Integer.parseInt(last);
		String[] years = new String[to - from + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(from + i);
		}
		return years;
	}
}
