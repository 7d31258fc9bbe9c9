package braretia.common.text;

import java.util.Vector;

/**
 * Splits a record into its fields.
 */
public class StringSplitter {

	/**
	 * Every separator ends a field, so "a  b" gives "a", "" and "b".
	 */
	public static String[] split(String text, char separator) {
		Vector fields = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			fields.addElement(text.substring(start, end));
			start = end + 1;
		}
		fields.addElement(text.substring(start));
		String[] result = new String[fields.size()];
		fields.copyInto(result);
		return result;
	}
}
