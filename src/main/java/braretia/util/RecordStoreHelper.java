/*
 * Keeps one RecordStore per instance. open must succeed before close or any record call: a failed
 * open leaves the store null, and every later call then fails into ErrorState. Of these methods
 * only open resets ErrorState, so a later error stays set until the next reset. exists and delete
 * work by name and need no open store.
 */
package braretia.util;

import javax.microedition.rms.RecordStore;

/**
 * Wraps a RecordStore. Mode 3 opens a store and creates it when missing, mode 4 opens an existing
 * store only. Every failure sets ErrorState.
 */
public class RecordStoreHelper {

	private RecordStore store = null;

	public RecordStoreHelper() {
	}

	public void open(String name, int mode) {
		ErrorState.reset();
		try {
			// Any mode other than 3 passes false, so opening a missing store fails instead of
			// creating it.
			store = RecordStore.openRecordStore(name, mode == 3);
		} catch (Exception e) {
			store = null;
			ErrorState.setError(-1, e.toString());
		}
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
		}
	}

	public int getNumRecords() {
		try {
			return store.getNumRecords();
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
			// Returns 0 on failure, the same as an empty store, so check ErrorState to tell them
			// apart.
			return 0;
		}
	}

	public int getRecordSize(int recordId) {
		try {
			return store.getRecordSize(recordId);
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
			return 0;
		}
	}

	public void readRecord(int recordId, byte[] buffer) {
		try {
			store.getRecord(recordId, buffer, 0);
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
		}
	}

	public void addRecord(byte[] data) {
		try {
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
		}
	}

	public void setRecord(int recordId, byte[] data) {
		try {
			store.setRecord(recordId, data, 0, data.length);
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
		}
	}

	public static boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void delete(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
			ErrorState.setError(-1, e.toString());
		}
	}
}
