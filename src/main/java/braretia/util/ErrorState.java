package braretia.util;

/**
 * The program's one error flag: the last error code and message, until reset.
 */
public class ErrorState {

	private static boolean error = false;
	private static int code = 0;
	private static String message = null;

	public static void reset() {
		error = false;
		code = 0;
		message = null;
	}

	public static void setError(int errorCode, String errorMessage) {
		error = true;
		code = errorCode;
		message = errorMessage;
	}

	public static boolean isError() {
		return error;
	}

	public static String getErrorMessage() {
		return message;
	}
}
