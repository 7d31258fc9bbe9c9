/*
 * Holds the shared constants: server request endpoints, names of bundled text resources and the
 * data file, record store names, fixed member and version XML fragments, and integer codes that
 * pick a search kind, a history kind or an update step. Nothing is computed here, and callers read
 * the fields directly. For example, ResultScreen opens the LOTTERY_NAME store, and ConditionScreen
 * rewrites a record of the CONFIG_NAME store with MEMBER_XML.
 */
package braretia;

public class AppConstants {
	// --------------- Constant Variables {START}
	public static final String IMAGE_URL = "http://wap.lottery.example/cgi/imgcont.php";
	public static final String TEXT_URL = "http://wap.lottery.example/cgi/txtcont.php";
	public static final String BROWSE_TOPIC_URL = "http://wap.lottery.example/cgi/browsetopic.php";
	public static final String SHORT_RESULT_URL = "http://wap.lottery.example/cgi/shortresult.php";
	public static final String UPDATE_DATA_URL = "http://wap.lottery.example/cgi/updatedata.php";
	public static final String ACTIVATE_KEY_URL = "http://wap.lottery.example/cgi/activatekey.php";
	public static final String VERIFY_KEY_URL = "http://wap.lottery.example/cgi/verifykey.php";
	public static final String CHECK_NUM_URL = "http://wap.lottery.example/cgi/checknum.php";

	/**
	 * A run of ten zero characters, the same width as the ten-digit runs in FAR_NUMBER and in both
	 * member ids.
	 */
	public static final String ZERO_TEN_DIGITS = "0000000000";

	public static final String AGREEMENT_FILE = "agreement.txt";
	public static final String CONDITION_FILE = "condition.txt";
	public static final String INSTALL_FILE = "install.txt";
	public static final String HISTORY_HELP_FILE = "historyhelp.txt";
	public static final String UPDATE_HELP_FILE = "updatehelp.txt";
	public static final String PHONE_NUMBER_FILE = "phonenumber.txt";
	public static final String DATA_FILE = "data.bin";
	public static final int YEAR_LIMIT = 721;
	/**
	 * FAR_DATE uses the same dash-separated four-two-two shape as the MEP value inside MEMBER_XML.
	 */
	public static final String FAR_DATE = "9999-99-99";
	public static final String FAR_NUMBER = "9999999999";
	public static final String VERSION_XML = "<VER>1.01</VER>";
	/**
	 * ConditionScreen writes these bytes into record 6 of the CONFIG_NAME store while setting the
	 * second text to MEMBER_ID. The MID value here equals MEMBER_ID, so changing one without the
	 * other makes the stored record and the shown id differ.
	 */
	public static final String MEMBER_XML = "<MID>MS9999999999</MID><MEP>9999-99-99</MEP><MMG>NO MESSAGE</MMG>";
	public static final String MEMBER_ID = "MS9999999999";
	public static final String IMAGE_MEMBER_ID = "IM9999999999";

	public static final String COVER_IMAGE = "coverimage";
	public static final String AGREEMENT_NAME = "agreement";
	/**
	 * ResultScreen reads each record of this store as space-separated fields: a date at index 0, a
	 * day number at 1, a B or M code at 2 and drawn numbers at 4 to 6.
	 */
	public static final String LOTTERY_NAME = "lottery";
	public static final String CONFIG_NAME = "config";

	// ----------------- Constant Type Codes
	public static final int SEARCH_TYPE_FIRST = 1;
	public static final int SEARCH_TYPE_SECOND = 2;
	public static final int SEARCH_TYPE_THIRD = 3;
	public static final int SEARCH_TYPE_FOURTH = 4;

	public static final int HISTORY_TYPE_FIRST = 1;
	public static final int HISTORY_TYPE_SECOND = 2;
	public static final int HISTORY_TYPE_THIRD = 3;
	public static final int HISTORY_TYPE_FOURTH = 4;
	public static final int HISTORY_TYPE_FIFTH = 5;
	public static final int HISTORY_TYPE_SIXTH = 6;
	public static final int HISTORY_TYPE_SEVENTH = 7;

	public static final int UPDATE_MAIN = 0;
	public static final int UPDATE_INFO = 1;
	public static final int UPDATE_VERSION = 2;
	public static final int UPDATE_MEMBER = 3;
	public static final int UPDATE_GET_FILE_SIZE = 4;
	public static final int UPDATE_TEXT_IMAGE = 5;
	public static final int UPDATE_GET_SHORT_SIZE = 6;
	public static final int UPDATE_LOTTERY_SHORT = 7;
	public static final int UPDATE_BROWSE_TOPIC = 8;
	public static final int UPDATE_LOTTERY = 9;
	public static final int UPDATE_AGREEMENT = 10;
	public static final int UPDATE_COVERIMAGE = 11;
	// --------------- Constant Variables {END}
}
