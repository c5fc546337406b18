/*
 * SQLite-backed blob cache that stores byte arrays under text keys, with each row carrying a CRC32
 * of the data and a write timestamp. The constructor checks whether the table exists and can be
 * read, and otherwise recreates it along with its key and timestamp indexes. It then seeds
 * pendingCount from the highest id. put works inside one transaction: it rewrites a row only when
 * the CRC changes, inserts new keys, and once size() reaches maxEntries overwrites the oldest row
 * instead of growing. put and load require the store to be open, and clear empties the table and
 * rebuilds the indexes.
 */
package nav.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.zip.CRC32;

public final class SqliteBlobStore extends SqlQueueStore implements TileCache {
    /**
     * This is the capacity used by put. It defaults to 5000 and can only be replaced with a
     * positive value through setMaxTiles.
     */
    private int maxEntries = 5000;

    public SqliteBlobStore(Context ctx, String name) {
        super(ctx, name);
        Cursor cur = null;
        Cursor testCur = null;
        Cursor maxIdCur = null;
        boolean initData = true;
        try {
            // A non-empty result from sqlite_master means a table with this name already exists.
            cur = DbAccess.getWritableDatabase().rawQuery(
                "SELECT * FROM  'Sqlite_master' where type='table' and name='" + name + "'", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            if (cur != null && cur.getCount() > 0) {
                // Got table, now try to read one
                cur.close();
                cur = null;
                // The store is marked ready before the probe read. If the probe throws, initData
                // stays true and the table is rebuilt below.
                ready = true;
                try {
                    // The probe names the expected columns, so a table that lacks key, crc32 or
                    // timestamp makes this query throw.
                    testCur = DbAccess.getReadableDatabase().rawQuery(
                        "SELECT " + "key" + ", " + "crc32" + ", " + "timestamp" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            " from " + '\'' + name + '\'' + " LIMIT 1", null); //$NON-NLS-1$ //$NON-NLS-2$
                    initData = false;
                } catch (Exception x) {
                    // Unreadable table: drop it so that it is created again below.
                    Log2.logThrowable(x, 2251799813685248L, (byte) 1);
                    DbAccess.getWritableDatabase().execSQL("DROP TABLE IF EXISTS  " + '\'' + name + '\''); //$NON-NLS-1$
                } finally {
                    if (null != testCur) {
                        testCur.close();
                        testCur = null;
                    }
                }

            }
            if (cur != null) {
                cur.close();
                cur = null;
            }
            // This is reached when the table was absent or when the probe failed and the table was
            // dropped.
            if (initData) {
                // Create the table.
                DbAccess.getWritableDatabase().execSQL("PRAGMA synchronous = OFF"); //$NON-NLS-1$
                DbAccess.getWritableDatabase().execSQL(
                    "CREATE TABLE IF NOT EXISTS  " + '\'' + tableName + '\'' + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " //$NON-NLS-1$ //$NON-NLS-2$
                        + "key" + " TEXT, " + "value" + " BLOB, crc32 INTEGER, timestamp INTEGER );"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                createIndexes();
                ready = true;
            }
            if (ready) {
                DbAccess.getWritableDatabase().getVersion();
                // Get the max id
                maxIdCur = DbAccess.getReadableDatabase().rawQuery("SELECT MAX(id) FROM " + '\'' + name + '\'', null); //$NON-NLS-1$
                if (null != maxIdCur) {
                    if (maxIdCur.moveToFirst()) {
                        pendingCount = maxIdCur.getInt(0) + 1;
                    }
                }
                if (maxIdCur != null) {
                    maxIdCur.close();
                    maxIdCur = null;
                }
            }
        } catch (NavException ex) {
            // Only NavException is logged and swallowed here; any other exception leaves the
            // constructor after the finally block closes the cursors.
            Log2.logThrowable(ex, 2251799813685248L, (byte) 1);
        } finally {
            // Cursors still open on any exit path are closed here. Each one is set to null after
            // an earlier close, so none is closed twice.
            if (maxIdCur != null) {
                maxIdCur.close();
                maxIdCur = null;
            }
            if (cur != null) {
                cur.close();
                cur = null;
            }
            if (null != testCur) {
                testCur.close();
                testCur = null;
            }
        }
    }

    /**
     * Drops and recreates both indexes. The key index supports the lookups in put and load, and
     * the timestamp index supports the oldest-row query in put.
     */
    private void createIndexes() {
        SQLiteDatabase db = DbAccess.getWritableDatabase();
        db.execSQL("PRAGMA synchronous = OFF"); //$NON-NLS-1$

        // drop existing indexes.
        db.execSQL("DROP INDEX IF EXISTS '" + tableName + "_key';"); //$NON-NLS-1$ //$NON-NLS-2$
        db.execSQL("DROP INDEX IF EXISTS '" + tableName + "_timestamp';"); //$NON-NLS-1$ //$NON-NLS-2$

        db.execSQL("CREATE INDEX IF NOT EXISTS " + '\'' + tableName + '_' + "key" + '\'' + " ON " + '\'' + tableName //$NON-NLS-1$//$NON-NLS-2$
            + '\'' + '(' + "key" + ");");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        db.execSQL("CREATE INDEX IF NOT EXISTS " + '\'' + tableName + '_' + "timestamp" + '\'' + " ON " + '\'' + tableName //$NON-NLS-1$ //$NON-NLS-2$
            + '\'' + '(' + "timestamp" + ");"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public void put(String key, byte[] data) throws NavException {
        if (!open) {
            throw new NavException("Store Closed"); //$NON-NLS-1$
        }
        Cursor updateCursor = null;
        SQLiteDatabase db = DbAccess.getReadableDatabase();
        try {
            // Every change up to setTransactionSuccessful commits together. An SQLiteException
            // skips that call, so endTransaction rolls the whole put back.
            db.beginTransaction();
            ContentValues values = new ContentValues();
            int tempId = -1;
            CRC32 crc = new CRC32();
            // The CRC of the new bytes is stored with the row and compared with the existing row's
            // value so that unchanged data is not rewritten.
            crc.update(data);
            values.put("value", data); //$NON-NLS-1$
            values.put("crc32", crc.getValue()); //$NON-NLS-1$
            // Only rows that are actually written get this timestamp; load never touches it, so
            // "oldest" means least recently written.
            values.put("timestamp", System.currentTimeMillis()); //$NON-NLS-1$

            // At capacity a new key overwrites the oldest row in place, so the row count never grows
            // beyond maxEntries.
            if (size() >= maxEntries && DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + '\'' + tableName + '\'' //$NON-NLS-1$
                + " WHERE key = ?", new String[] { String.valueOf(key) }) == 0) { //$NON-NLS-1$
                // Replace oldest item.
                values.put("key", key); //$NON-NLS-1$
                // The row with the smallest timestamp is overwritten. For example, with maxEntries
                // 3 and rows written at 10, 20 and 30, a new key replaces the row stamped 10.
                updateCursor = db.rawQuery(
                    "SELECT id" + " from " + '\'' + tableName + '\'' + " order by timestamp asc LIMIT 1" //$NON-NLS-1$ //$NON-NLS-2$ 
                , null); //$NON-NLS-1$ //$NON-NLS-2$
                if (updateCursor.moveToFirst()) {
                    tempId = updateCursor.getInt(0);
                    // Updating by id reuses the evicted row's id rather than allocating a new one.
                    db.update('\'' + tableName + '\'', values, "id = " + Integer.toString(tempId), null //$NON-NLS-1$
                    );
                }
                if (updateCursor != null) {
                    updateCursor.close();
                    updateCursor = null;
                }
            } else {
                // Maybe replace matching tile data.
                // Quotes in the key are doubled so that it stays one SQL literal.
                String quotedKey = String.valueOf(key).replace("'", "''");
                // This branch also runs for keys that already exist when the store is full, so
                // those keys are updated in place and nothing is evicted.
                updateCursor = db.rawQuery(
                    "SELECT crc32" + " FROM " + '\'' + tableName + '\'' + " WHERE " + "key" + " = " + '\'' + quotedKey + '\'', null);//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                if (updateCursor.moveToFirst()) {
                    // An equal CRC is taken to mean identical bytes, so the row and its timestamp
                    // are left untouched.
                    if (updateCursor.getLong(0) != crc.getValue()) {
                        // The key is not in values here, so only value, crc32 and timestamp are
                        // rewritten, and this applies to every row with that key.
                        db.update('\'' + tableName + '\'', values, "key" + " = " + '\'' + quotedKey + '\'', null );
                    }
                } else {
                    // there is no existing tile in the table
                    values.put("key", key); //$NON-NLS-1$
                    // A new key below capacity gets a fresh autoincrement id.
                    db.insert('\'' + tableName + '\'', null, values);
                }
                if (updateCursor != null) {
                    updateCursor.close();
                    updateCursor = null;
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException ex) {
            // SQLite errors are logged and swallowed. Any other exception leaves put after the
            // finally block ends the transaction without committing.
            Log2.logThrowable(ex, 2251799813685248L, (byte) 1);
        } finally {
            if (updateCursor != null) {
                updateCursor.close();
            }
            db.endTransaction();
        }
    }

    /**
     * Returns the stored bytes for the key, or null when no row matches, and binds the key as a
     * query parameter. A closed store throws instead of returning null. Any failure is rethrown as
     * NavException, which this method throws without declaring, so it is unchecked.
     */
    public byte[] load(final String tileKey) {
        if (!open) {
            throw new NavException("Store Closed");
        }
        Cursor cursor = null;
        byte[] data = null;
        try {
            String sql = "SELECT " + "value" + "  FROM " + '\'' + tableName + '\'' + " WHERE " + "key" + " = ?";
            cursor = DbAccess.getReadableDatabase().rawQuery(sql, new String[] { tileKey });
            if (cursor != null) {
                // When several rows share the key, only the first row returned is used.
                if (cursor.moveToFirst()) {
                    data = cursor.getBlob(0);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception ex) {
            ex.getMessage();
            throw new NavException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * A zero or negative limit is ignored and the previous cap is kept. Lowering the cap deletes
     * nothing; put simply starts overwriting the oldest rows once size() reaches the new value.
     */
    public void setMaxTiles(int m) {
        if (m <= 0) {
            return;
        }
        maxEntries = m;
    }

    @Override
    public void clear() {
        // On a closed store clear does nothing, whereas put and load throw.
        if (!open) {
            return;
        }
        try {
            DbAccess.getWritableDatabase().execSQL("DELETE FROM " + '\'' + tableName + '\'');
            // The indexes are rebuilt after the delete. New ids continue from the AUTOINCREMENT
            // sequence, because DELETE does not reset it.
            createIndexes();
        } catch (SQLiteException ex) {
            ex.getMessage();
            throw new NavException(ex);
        }
    }
}
