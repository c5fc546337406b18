/*
 * Keeps AES-encrypted records in a single SQLite table behind a process-wide instance, with
 * columns for record key, tile key, encrypted value and write time. The constructor builds the
 * cipher password from device properties, checks or rebuilds the table schema, and seeds
 * pendingCount from the highest id. addRecords, fetchRecords and deleteRecords each require an
 * open store and run inside one transaction. hasRecord deletes rows by age, and clear wipes and
 * recreates the table. The password must be the same for writes and later reads, or stored values
 * no longer decrypt.
 */
package nav.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.Settings;

import java.util.Vector;

public final class TileStore extends SqlQueueStore implements RecordStore {

  /**
   * Replaced in the constructor; every encrypt and decrypt uses the current value.
   */
  private String cachePassword = "CACHE_PASSWORD_PLACEHOLDER";
  /**
   * Capacity that addRecords checks against size() before each write.
   */
  private int maxEntries = 10000;

  private static TileStore instance = null;

  /**
   * The first call fixes the table name; later calls return the same instance and ignore their
   * arguments until close clears it.
   */
  public static TileStore getInstance(Context context, String tableName) {
    if (instance == null) {
      instance = new TileStore(context, tableName);
    }
    return instance;
  }

  /**
   * Build the store; the cache password is derived from the device.
   *
   * @param context   android app context
   * @param tableName table name
   */
  private TileStore(Context context, String tableName) {
    super(context, tableName);

    // device specific cache password
    StringBuffer sb = new StringBuffer();
    // Each Build field adds one digit, its length mod 10; for example, a 7-character BOARD adds
    // "7". Thirteen digits are followed by the Android ID.
    sb.append(Build.BOARD.length() % 10);
    sb.append(Build.BRAND.length() % 10);
    sb.append(Build.CPU_ABI.length() % 10);
    sb.append(Build.DEVICE.length() % 10);
    sb.append(Build.DISPLAY.length() % 10);
    sb.append(Build.HOST.length() % 10);
    sb.append(Build.ID.length() % 10);
    sb.append(Build.MANUFACTURER.length() % 10);
    sb.append(Build.MODEL.length() % 10);
    sb.append(Build.PRODUCT.length() % 10);
    sb.append(Build.TAGS.length() % 10);
    sb.append(Build.TYPE.length() % 10);
    sb.append(Build.USER.length() % 10);
    String androidId = Settings.Secure.getString(context.getContentResolver(),
        Settings.Secure.ANDROID_ID);
    sb.append(androidId);
    cachePassword = sb.toString();

    Cursor c = null;

    //create/upgrade db
    try {
      boolean upgrade = true;
      // Looks the table up in sqlite_master; a match sets ready and moves on to checking its
      // columns.
      c = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM " + " 'Sqlite_master' where type='table' and name='" + tableName + "'", null);
      if (c != null && c.getCount() > 0) {
        //table exists.
        c.close();
        c = null;
        ready = true;

        try {
          // Selecting the required columns fails if the existing table lacks any of them. That
          // case drops the table and leaves upgrade true, so the table is recreated below.
          c = dbHelper.getReadableDatabase().rawQuery("SELECT " + "key" + ", " + "tile_key"
              + ", " + "timestamp"
              + " from " + "'" + tableName + "' LIMIT 1", null);
          upgrade = false;
        } catch (Exception e) {
          Log2.logThrowable(e, 2251799813685248L, (byte) 1);
          dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + " '" + tableName + "'");
        } finally {
          if (c != null) {
            c.close();
            c = null;
          }
        }
      }
      if (c != null) {
        c.close();
        c = null;
      }
      // Reached both for a missing table and for one dropped above; ready becomes true once the
      // tables exist.
      if (upgrade) {
        createTables();
        ready = true;
      }

      /*
      * Get the highest sequence value from the db and increment it. Start the
      * pending record count from there.
      */
      if (ready) {
        dbHelper.getWritableDatabase().getVersion();
        try {
          // pendingCount becomes one past the highest stored id; for example, a highest id of 41
          // gives 42.
          c = dbHelper.getWritableDatabase().rawQuery("SELECT MAX(id) FROM " + "'" + tableName + "'", null);
          if (c != null && c.moveToFirst()) {
            pendingCount = c.getInt(0) + 1;
          }
          if (c != null) {
            c.close();
            c = null;
          }
        } catch (Exception e) {
          Log2.logThrowable(e, 2251799813685248L, (byte) 1);
        } finally {
          if (c != null) {
            c.close();
            c = null;
          }
        }
      }
    } catch (NavException e) {
      Log2.logThrowable(e, 2251799813685248L, (byte) 1);
    } finally {
      if (c != null) {
        c.close();
        c = null;
      }
    }
  }

  private void createTables() {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    StringBuilder sb = new StringBuilder();
    // Schema is an autoincrement id, TEXT key and tile_key, a BLOB value and an INTEGER timestamp;
    // IF NOT EXISTS keeps an existing table.
    sb.append("CREATE TABLE IF NOT EXISTS ").append(" '").append(tableName).append("' (");
    sb.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
    sb.append("key").append(" TEXT, ");
    sb.append("tile_key").append(" TEXT, ");
    sb.append("value").append(" BLOB, ").append("timestamp").append(" INTEGER").append(" );");
    db.execSQL(sb.toString());

    db = dbHelper.getWritableDatabase();
    StringBuilder sbb = new StringBuilder();
    // The three indexes on key, tile_key and timestamp are dropped and then recreated, so every
    // call, including the one from clear, rebuilds them.
    sbb.append("DROP INDEX IF EXISTS").append(" '");
    sbb.append(tableName).append("_").append("key").append("';");
    db.execSQL(sbb.toString());
    StringBuilder sbc = new StringBuilder();
    sbc.append("DROP INDEX IF EXISTS").append(" '");
    sbc.append(tableName).append("_").append("tile_key").append("';");
    db.execSQL(sbc.toString());
    StringBuilder sbd = new StringBuilder();
    sbd.append("DROP INDEX IF EXISTS").append(" '");
    sbd.append(tableName).append("_").append("timestamp").append("';");
    db.execSQL(sbd.toString());


    sbd = new StringBuilder();
    sbd.append("CREATE INDEX IF NOT EXISTS").append(" '");
    sbd.append(tableName).append("_").append("key").append("' ON");
    sbd.append(" '").append(tableName).append("'(").append("key").append(");");
    db.execSQL(sbd.toString());

    sbd = new StringBuilder();
    sbd.append("CREATE INDEX IF NOT EXISTS").append(" '");
    sbd.append(tableName).append("_").append("tile_key").append("' ON");
    sbd.append(" '").append(tableName).append("'(").append("tile_key").append(");");
    db.execSQL(sbd.toString());

    sbd = new StringBuilder();
    sbd.append("CREATE INDEX IF NOT EXISTS").append(" '");
    sbd.append(tableName).append("_").append("timestamp").append("' ON");
    sbd.append(" '").append(tableName).append("'(").append("timestamp").append(");");
    db.execSQL(sbd.toString());
  }

  /**
   * Close the local store. The shared instance is dropped.
   */
  @Override
  public final void close() throws NavException {
    super.close();
    // Clearing the instance makes the next getInstance build a new store and rerun the schema
    // checks.
    instance = null;
  }

  /**
   * Encrypt and store the records. When the store is full, the rows of the
   * oldest tile are deleted instead.
   *
   * @param records The records to store.
   * @throws NavException If the store is closed or a database error occurs.
   */
  public final void addRecords(Vector records) throws NavException {

    if (!open) {
      throw new NavException("Store Closed");
    }

    if (records == null || records.size() == 0) {
      return;
    }

    int i;
    Cursor c = null;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.beginTransaction();

      for (i = 0; i < records.size(); i++) {
        GeoDataItem geoDataItem = (GeoDataItem) records.elementAt(i);

        // Null items, null keys and empty cipher output are skipped silently, so the other records
        // are still written.
        if (geoDataItem == null) {
          continue;
        }

        String key = geoDataItem.getKey();
        if (key == null) {
          continue;
        }

        // Creates a new cipher for each record, each set with the same device password.
        AesCipher aes = new AesCipher();
        aes.setPassword(cachePassword);
        byte[] cypher = aes.encrypt(geoDataItem.getData());
        if (cypher == null || cypher.length == 0) {
          continue;
        }

        ContentValues cv = new ContentValues();
        cv.put("value", cypher);
        cv.put("tile_key", geoDataItem.getKey2());
        // Records the write time; the eviction query below and hasRecord both order or filter by
        // it.
        cv.put("timestamp", System.currentTimeMillis());

        boolean hit = false;
        long itemCount = size();
        // At capacity the record itself is not written. Instead the row with the smallest
        // timestamp is found and every row sharing its tile_key is deleted. Example: with 10000
        // rows, adding one removes all rows of the oldest tile and stores nothing for this record.
        if (itemCount >= maxEntries) {
          cv.put("key", key);
          c = db.rawQuery(
              "SELECT id, " + "tile_key" +
                  " from " + "'" + tableName + "' order by timestamp asc LIMIT 1", null);
          if (c.moveToFirst()) {
            String tileKey = c.getString(1);
            c.close();
            c = null;

            // drop all rows of the oldest tile
            dbHelper.getWritableDatabase().delete(tableName, "tile_key" + " = ?",
                new String[]{String.valueOf(tileKey)});
          }
          if (c != null) {
            c.close();
            c = null;
          }
        } else {

          c = db.rawQuery(
              "SELECT id FROM " + "'" + tableName + "' WHERE " + "key" + " = ?", new String[]{key});
          // An existing key is updated in place and keeps its id; cv has no key column on this
          // path, so the key is unchanged.
          if (c.moveToFirst()) {
            // update..
            hit = true;
            db.update("'" + tableName + "'", cv, "key = ?", new String[]{key});
          }

          if (!hit) {
            //insert..
            cv.put("key", key);
            db.insert("'" + tableName + "'", null, cv);
          }
        }

        if (c != null) {
          c.close();
          c = null;
        }
      }

      // Reached only when no exception escaped. endTransaction in finally then commits; otherwise
      // the whole batch rolls back.
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      // SQLite failures are rethrown as NavException carrying only the message.
      throw new NavException(e.getMessage());
    } finally {
      if (c != null) {
        c.close();
      }
      db.endTransaction();
    }
  }

  /**
   * Clear the local storage and recreate the table.
   *
   * @throws NavException on a database error
   */
  @Override
  public final void clear() {
    // A closed store returns without error, unlike the other operations, which throw.
    if (!open) {
      return;
    }

    try {
      // createTables follows so that the table and its indexes exist after the superclass clear.
      super.clear();
      createTables();
    } catch (SQLiteException e) {
      e.getMessage();
      throw new NavException(e);
    }
  }

  /**
   * Get the decrypted records for the given keys.
   *
   * @param keys Keys of the records to retrieve.
   * @return records retrieved records.
   * @throws NavException If the store is closed or a database error occurs.
   */
  public final Vector fetchRecords(Vector keys) throws NavException {

    if (!open) {
      throw new NavException("Store Closed");
    }

    // A null list returns null, while a list holding only null keys returns an empty vector.
    if (keys == null) {
      return null;
    }

    Vector result = new Vector();
    Cursor c = null;

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.beginTransaction();

      for (int i = 0; i < keys.size(); i++) {
        String key = (String) keys.elementAt(i);
        if (key == null) {
          continue;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("select ").append("key").append(", ").append("tile_key").append(", ").append("value").
            append(" ").append(" from ").append("'").append(tableName).append("' WHERE ").append("key").append(" = ?");
        // Runs one query per key; a key with no row adds nothing to the result.
        c = dbHelper.getWritableDatabase().rawQuery(sb.toString(), new String[]{key});
        if (c != null && c.moveToFirst()) {
          String recordKey = c.getString(0);
          c.getString(1);
          byte[] cypher = c.getBlob(2);

          GeoDataItem geoDataItem = null;

          // Chooses the record type from the key prefix: "CDMA:", "GSM:" or "WIFI:".
          if (recordKey.startsWith("CDMA:")) {
            geoDataItem = new CdmaFix();
          } else if (recordKey.startsWith("GSM:")) {
            geoDataItem = new GsmCellLocation2();
          } else if (recordKey.startsWith("WIFI:")) {
            geoDataItem = new WifiAccessPoint();
          }

          AesCipher aes = new AesCipher();
          aes.setPassword(cachePassword);
          // Records whose decryption yields null or no bytes are left out, so the result can be
          // shorter than keys; its order follows keys.
          byte[] blob = aes.decrypt(cypher);
          if (blob != null && blob.length > 0) {
            geoDataItem.setData(blob);
            result.addElement(geoDataItem);
          }
        }
        if (c != null) {
          c.close();
          c = null;
        }
      }
      if (c != null) {
        c.close();
        c = null;
      }
      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      throw new NavException(e.getMessage());
    } finally {
      if (c != null) {
        c.close();
      }
      db.endTransaction();
    }
    return result;
  }

  /**
   * Delete records by keys from store..
   *
   * @param keys the keys to the records to delete.
   * @throws NavException If store is not open or there was a problem deleting the records.
   */
  public final void deleteRecords(Vector keys) throws NavException {

    if (!open) {
      throw new NavException("Store Closed");
    }

    if (keys == null) {
      return;
    }

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    try {
      db.beginTransaction();

      // Null keys are skipped; deleting an absent key affects no rows and raises no error.
      for (int i = 0; i < keys.size(); i++) {
        String key = (String) keys.elementAt(i);
        if (key == null) {
          continue;
        }

        dbHelper.getWritableDatabase().delete("'" + tableName + "'", "key" + " = ?", new String[]{key});
      }

      db.setTransactionSuccessful();
    } catch (SQLiteException e) {
      throw new NavException(e.getMessage());
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Delete the records stored at or before the given time.
   *
   * @param time the time limit.
   * @throws NavException If store is not open.
   * @return false if the time is negative, true otherwise.
   */
  public final boolean hasRecord(long time) throws NavException {

    if (!open) {
      throw new NavException("Store Closed");
    }

    boolean result = true;

    try {
      // A negative time returns false and deletes nothing. Otherwise rows stamped at or before
      // time are deleted; for example, time 5000 removes rows stamped 5000 or earlier.
      if (time < 0) {
        result = false;
      } else {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(tableName).append(" WHERE ");
        sb.append("timestamp").append(" <= ");
        sb.append("'").append(Long.toString(time)).append("'");


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sb.toString());
        result = true;
      }

    } catch (SQLiteException e) {
      // ignore clean-up error.
    }
    // A swallowed SQLite error still leaves result true, so true does not show that the delete
    // ran.
    return result;
  }
}
