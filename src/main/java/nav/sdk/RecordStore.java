/*
 * Record store that adds records in batches, fetches or deletes them by a Vector of keys, and
 * checks a single long key.
 */
package nav.sdk;

import java.util.Vector;

public interface RecordStore {
    public void addRecords(Vector records) throws NavException;
    public Vector fetchRecords(Vector mapTileKeys) throws NavException;
    public void deleteRecords(Vector mapTileKeys) throws NavException;
    public boolean hasRecord(long key) throws NavException;
    public void clear();
    public void close() throws NavException;
}
