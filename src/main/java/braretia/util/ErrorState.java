package braretia.util;

/**
 * The program's one error flag and the last error message, until reset. Callers pass a code with
 * each error; nothing reads it back.
 */
public class ErrorState {

	private static boolean error = false;
	private static String message = null;

	public static void reset() {
		error = false;
		message = null;
	}

	public static void setError(int errorCode, String errorMessage) {
		error = true;
		message = errorMessage;
	}

	public static boolean isError() {
		return error;
	}

	public static String getErrorMessage() {
		return message;
	}
}
