import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps small values in numbered records of a record store. The "DoomsDay" store holds the score
 * table in record 1 and the furthest level reached in record 2. The RMS exceptions are left to the
 * callers, which log them and go on.
 */
public final class RecordStorage {
    private RecordStorage() {
    }

    /**
     * Returns the level saved in the record.
     */
    public static int loadProgress(String store, int recordId) throws RecordStoreException {
        // The digits were written as UTF-8, which reads the same in the default encoding.
        return Integer.parseInt(new String(readRecord(store, recordId)));
    }

    public static void saveProgress(String store, int recordId, int level) throws RecordStoreException, IOException {
        // getBytes("UTF-8") can throw UnsupportedEncodingException, which is an IOException.
        writeRecord(store, recordId, Integer.toString(level).getBytes("UTF-8"));
    }

    /**
     * Returns the record's bytes, or null for an empty record. A store that was never written
     * throws RecordStoreNotFoundException.
     */
    static byte[] readRecord(String store, int recordId) throws RecordStoreException {
        // false: a missing store is not created here, so the read throws.
        RecordStore records = RecordStore.openRecordStore(store, false);
        try {
            return records.getRecord(recordId);
        } finally {
            // The store is closed even when getRecord throws.
            records.closeRecordStore();
        }
    }

    /**
     * Writes the record, making the store and the records below it as needed, since record IDs
     * are given out in turn from 1.
     */
    static void writeRecord(String store, int recordId, byte[] data) throws RecordStoreException {
        RecordStore records = RecordStore.openRecordStore(store, true);
        try {
            // Example: in a new store getNextRecordID is 1, so writing record 2 first adds empty
            // records 1 and 2, then sets record 2.
            while (records.getNextRecordID() <= recordId) {
                records.addRecord(null, 0, 0);
            }
            records.setRecord(recordId, data, 0, data.length);
        } finally {
            records.closeRecordStore();
        }
    }
}
