package braretia.protocol;

import braretia.util.ErrorState;

/**
 * Protocol status codes, the tags that mark them, and the tag pairs that wrap fields of a message.
 */
public class MessageTags {

    // status codes
    public static final int NONE_CODE = 0;
    public static final int DEL_CODE = 1;
    public static final int HDR_CODE = 2;
    public static final int ERR_CODE = 3;
    public static final int RST_CODE = 7;
    public static final int SCS_CODE = 8;
    public static final int UPD_CODE = 9;
    public static final int CON_CODE = 10;

    // protocol tags
    public static final String DEL_TAG = "<DEL>";
    public static final String HDR_TAG = "<HDR>";
    public static final String ERR_TAG = "<ERR>";
    public static final String RST_TAG = "<RST>";
    public static final String SCS_TAG = "<SCS>";
    public static final String UPD_TAG = "<UPD>";
    public static final String CON_TAG = "<CON>";

    public static final String SID_TAG = "<SID>";
    public static final String SID_END_TAG = "</SID>";
    public static final String MSG_TAG = "<MSG>";
    public static final String MSG_END_TAG = "</MSG>";
    public static final String MOB_TAG = "<MOB>";
    public static final String MOB_END_TAG = "</MOB>";
    public static final String NOR_TAG = "<NOR>";
    public static final String NOR_END_TAG = "</NOR>";
    public static final String NOH_TAG = "<NOH>";
    public static final String NOH_END_TAG = "</NOH>";
    public static final String EXP_TAG = "<EXP>";
    public static final String EXP_END_TAG = "</EXP>";
    public static final String COD_TAG = "<COD>";
    public static final String COD_END_TAG = "</COD>";
    public static final String DET_TAG = "<DET>";
    public static final String DET_END_TAG = "</DET>";
    public static final String TYP_TAG = "<TYP>";
    public static final String TYP_END_TAG = "</TYP>";
    public static final String MID_TAG = "<MID>";
    public static final String MID_END_TAG = "</MID>";
    public static final String IMG_TAG = "<IMG>";
    public static final String IMG_END_TAG = "</IMG>";

    
    /**
     * check for the status tags and return the matching status code;
     * if none found return 0 (NONE_CODE).
     */
    public static int parseStatusCode (String input) {

        // The error state is cleared on every call, even for null input, so an error from an
        // earlier message never outlives the next parse.
        ErrorState.reset();
        if (input == null)
            return NONE_CODE;

        int status = NONE_CODE;
        // Tags are tested in this fixed order and the first hit wins, so a message holding both
        // <DEL> and <ERR> yields DEL_CODE. A tag matches anywhere in the input.
        if (input.indexOf(DEL_TAG) != -1) {
            status = DEL_CODE;
            // DEL, ERR and RST record the whole input as the error text; HDR, SCS, UPD and CON
            // leave the error state cleared.
            ErrorState.setError(0, input);
        } else if (input.indexOf(HDR_TAG) != -1) {
            status = HDR_CODE;
        } else if (input.indexOf(ERR_TAG) != -1) {
            status = ERR_CODE;
            ErrorState.setError(0, input);
        } else if (input.indexOf(RST_TAG) != -1) {
            status = RST_CODE;
            ErrorState.setError(0, input);
        } else if (input.indexOf(SCS_TAG) != -1) {
            status = SCS_CODE;
        } else if (input.indexOf(UPD_TAG) != -1) {
            status = UPD_CODE;
        } else if (input.indexOf(CON_TAG) != -1) {
            status = CON_CODE;
        }
        return status;
    }

    
    /** 
     * A utility method used to count how many characters there between two
     * parts when scanning.
     * @param input the input string to search within.
     * @param part1 the starting part to search for.
     * @param part2 the ending part to search for.
     * @return the number of chars located between the two parts if both parts
     * exist in the input string and the first part comes before the second part.
     * otherwise always returns -1.
     */
    public static int lengthBetween (String input, String part1, String part2) {

        int start = 0;
        int end = 0;

        // Only the first occurrence of each part counts. Example: "<MSG>abc</MSG>" with "<MSG>"
        // and "</MSG>" gives start 0 + 5 = 5, end 8, result 3.
        start = input.indexOf(part1);
        if (start == -1)
            return -1;
        start += part1.length();

        end = input.indexOf(part2);
        if (end == -1)
            return -1;

        // An empty span (end == start) returns -1, as does a closing part found before the opening
        // one.
        if (end <= start)
            return -1;

        return (end - start);
    }

    
    /**
     * Works similar to the lengthBetween method in scanning and locating parts,
     * but returns the actual string characters in between.
     * @param input the input string to search within.
     * @param part1 the starting part to search for.
     * @param part2 the ending part to search for.
     * @return the characters located between the two parts if both parts
     * exist in the input string and the first part comes before the second part.
     * returns null if either part is missing or nothing lies between them.
     */
    public static String extractBetween (String input, String part1, String part2) {

        int start = 0;
        int end = 0;

        start = input.indexOf(part1);
        if (start == -1)
            return null;
        start += part1.length();

        end = input.indexOf(part2);
        if (end == -1)
            return null;

        // An empty span returns null rather than "", as does a closing part found before the
        // opening one, so callers must check for null.
        if (end <= start)
            return null;

        return input.substring(start, end);
    }
}
