/*
 * Returns the first and last years held in a record store, converted to the Buddhist era, as a
 * two-element array. Each year is the first four characters of the first space-separated field in
 * record 1 and in the record numbered getNumRecords(). If ErrorState reports a failure after
 * opening or reading, the year before the current one and the current year are returned instead.
 */
package braretia;

import braretia.common.text.StringSplitter;
import braretia.util.ErrorState;
import braretia.util.RecordStoreHelper;
import braretia.util.ThaiDate;

public class YearRange {
    private String storeName;

    public YearRange() {
        storeName = "lottery";
    }

    public YearRange(String storeName) {
        this.storeName = storeName;
    }

    public String[] loadYearRange() {
        String[] years = new String[2];
        ThaiDate today = new ThaiDate();
        String currentYear = today.getYear();
        RecordStoreHelper store = new RecordStoreHelper();

        store.open(storeName, 4);
        // Years are shown in the Thai Buddhist era (Gregorian + 543)
        if (ErrorState.isError()) {
            // Fallback example: a current year of 2010 gives 2552 and 2553.
            years[0] = String.valueOf(Integer.parseInt(currentYear) + 543 - 1);
            years[1] = String.valueOf(Integer.parseInt(currentYear) + 543);
            return years;
        }

        byte[] firstRecord = new byte[store.getRecordSize(1)];
        store.readRecord(1, firstRecord);

        String[] firstFields = StringSplitter.split(new String(firstRecord), ' ');
        // A first field starting with 2005 gives 2548 below; a field shorter than four characters
        // throws StringIndexOutOfBoundsException.
        String startYear = firstFields[0].substring(0, 4);

        byte[] lastRecord = new byte[store.getRecordSize(
            store.getNumRecords())];
        store.readRecord(store.getNumRecords(), lastRecord);

        String[] lastFields = StringSplitter.split(new String(lastRecord), ' ');
        String endYear = lastFields[0].substring(0, 4);

        if (ErrorState.isError()) {
            store.close();
            years[0] = String.valueOf(Integer.parseInt(currentYear) + 543 - 1);
            years[1] = String.valueOf(Integer.parseInt(currentYear) + 543);
            return years;
        }

        years[0] = String.valueOf(Integer.parseInt(startYear) + 543);
        years[1] = String.valueOf(Integer.parseInt(endYear) + 543);
        store.close();
        return years;

    }
}
