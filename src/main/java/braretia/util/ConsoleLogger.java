/*
 * Writes each log statement to standard error with a console prefix.
 */
package braretia.util;

public class ConsoleLogger {

	public static void log(String stmt)	{
		System.err.println("<console> " + stmt);
	}
}
