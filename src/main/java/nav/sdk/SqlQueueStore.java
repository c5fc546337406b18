/*
 * Keeps byte blobs as rows with an id and a value column in a SQLite table named at construction,
 * using the shared databases from DbAccess. store hands each insert to a background HandlerThread,
 * which opens one transaction for a burst of inserts and commits it once 100 ms pass with no new
 * insert, while the caller blocks for the new row id. read forces that commit first if a batch is
 * open, then queries the row; remove, write and clear act directly on the table. The lock, writer
 * thread, Handler and transaction flag are static, so all instances share one batch.
 */
package nav.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SqlQueueStore implements BlobStore
{
    /**
     * One row held in memory by RecordCursor: its id and its value blob.
     */
    final class StoredRecord
    {

        int id;
        byte value[];

         StoredRecord()
        {
        }
    }

    /**
     * Walks a snapshot of the rows read when it is built. isLoaded reports whether a row remains;
     * getProgress returns the next id, advances, and throws NavException once all rows are used.
     */
    final class RecordCursor
        implements Comparator<Object>, Loadable
    {

        public final boolean isLoaded()
        {
            return currentIndex < records.length;
        }

        public final int getProgress()
        {
            if(currentIndex < records.length)
                return records[currentIndex++].id;
            else
                throw new NavException("No More Records");
        }

        /**
         * Orders two StoredRecords by passing their value arrays to the ItemComparator given at
         * construction.
         */
        public final int compare(Object o, Object o1)
        {
            return comparator.compare(((StoredRecord)o).value, ((StoredRecord)o1).value);
        }

        private void loadRecords()
        {
            Cursor localCursor = null;
            try {
                ArrayList<StoredRecord> list = new ArrayList<StoredRecord>();
                // The query has no ORDER BY, so ids come back in whatever order SQLite returns
                // them; the table name is quoted straight into the SQL text.
                localCursor = DbAccess.getReadableDatabase().rawQuery("SELECT id, value  FROM '" + tableName + "'", null);
                while (localCursor.moveToNext()) {
                    StoredRecord localRecord = new StoredRecord();
                    int j = localCursor.getInt(0);
                    localRecord.value = localCursor.getBlob(1);
                    localRecord.id = j;
                    list.add(localRecord);
                }
                // Replaces the array pre-sized by size() with exactly the rows this query
                // returned.
                records = list.toArray(new StoredRecord[list.size()]);
            } catch (Exception localException) {
                Log2.logThrowable(localException, 2251799813685248L, (byte) 1);
            } finally {
                if (localCursor != null) {
                    localCursor.close();
                }
            }
        }

        RecordCursor(ItemComparator objectcomparator)
        {
            records = new StoredRecord[size()];
            loadRecords();
            if(objectcomparator != null)
            {
                comparator = objectcomparator;
            }
            currentIndex = 0;
        }

        private StoredRecord records[];
        private int currentIndex;
        private ItemComparator comparator;

    }
    /**
     * The writer thread that owns the batch transaction. beginTransaction and endTransaction run
     * only from tasks posted to its Handler: the insert task, the idle task and read's commit
     * task.
     */
    final class InsertThread extends HandlerThread
    {
        public final void beginTransaction()
        {
            Log2.logAt("beginTransaction", 2251799813685248L, (byte) 8);
            try
            {
                // A fresh DbAccess is made for each batch and closed in endTransaction, while the
                // transaction itself runs on the shared writable database from DbAccess.
                helper = new DbAccess(store.context);
                db = DbAccess.getWritableDatabase();
                db.beginTransaction();
            }
            catch(NavException navexception)
            {
                Log2.logException(navexception, 2251799813685248L);
            }
        }

        public final void endTransaction()
        {
            Log2.logAt("endTransaction", 2251799813685248L, (byte) 8);
            if(db != null) {
                try {
                    // The batch is always marked successful, so its inserts are committed
                    // together. endTransaction in finally still runs if the marking throws.
                    db.setTransactionSuccessful();
                } catch (Exception localException) {
                    Log2.logException(localException, 2251799813685248L);
                } finally {
                    db.endTransaction();
                    if (helper != null) {
                        helper.close();
                        helper = null;
                    }
                }
            }
            else
            {
                Log2.logAt("InsertThread db connection is NULL!", 2251799813685248L, (byte) 1);
            }
        }

        private SQLiteDatabase db;
        private DbAccess helper;
        private SqlQueueStore store;

        public InsertThread()
        {
            super("InsertThread");
            store = SqlQueueStore.this;
        }
    }

    /**
     * The store is open once built, and close later releases the DbAccess made here.
     */
    public SqlQueueStore(Context context, String s)
    {
        dbHelper = new DbAccess(context);
        this.context = context;
        tableName = s;
        open = true;
    }

    final boolean isReady()
    {
        return ready;
    }

    public void close()
    {
        dbHelper.close();
        context = null;
        open = false;
    }

    /**
     * A cursor is built only when the store is both ready and open, and it reads every row at once
     * in its constructor.
     */
    public final Loadable get(ItemComparator objectcomparator)
        throws NavException
    {
        if(ready && open)
            return new RecordCursor(objectcomparator);
        else
            throw new NavException("Store Closed");
    }

    /**
     * Returns 0 when the store is not ready or when the count query fails, in which case the error
     * is logged. On success the cursor is closed and nulled, so the finally block closes it only
     * after an exception.
     */
    public final int size()
    {
        if(!ready)
            return 0;
        Cursor cursor = null;
        try {
            cursor = DbAccess.getReadableDatabase().rawQuery("SELECT COUNT(id) FROM '" + tableName + "'", null);
            int i = 0;
            if(cursor != null && cursor.moveToFirst()) {
                i = cursor.getInt(0);
            }

            if(cursor != null) {
                cursor.close();
                cursor = null;
            }

            return i;
        } catch (Exception e) {
            Log2.logThrowable(e, 2251799813685248L, (byte) 1);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    public final byte[] read(int i)
        throws NavException
    {
        if(!open)
            throw new NavException("Store Closed");
        // The caller's thread is captured so the commit task can hand an interruption back to it.
        final Thread thread = Thread.currentThread();
        final ArrayBlockingQueue arrayblockingqueue;
        synchronized(lock)
        {
            if(inTransaction)
            {
                // Commit the pending insert batch before reading
                arrayblockingqueue = new ArrayBlockingQueue(1);
                // The idle task is unscheduled so it cannot end the batch and quit the thread
                // while this commit is pending. The commit task itself leaves the thread running
                // for later inserts.
                writeHandler.removeCallbacks(getIdleTask());
                writeHandler.post(new Runnable() {
                    public final void run() {
                        try {
                            synchronized (lock) {
                                if (inTransaction) {
                                    writeThread.endTransaction();
                                    inTransaction = false;
                                }
                            }
                        } finally {
                            // The single-slot queue is filled in finally, so the waiting reader is
                            // released even if endTransaction throws.
                            try {
                                arrayblockingqueue.put(0);
                            } catch (InterruptedException e) {
                                thread.interrupt();
                            }
                        }
                    }
                });
            } else
            {
                arrayblockingqueue = null;
            }
        }

        if(arrayblockingqueue != null)
        {
            // Interrupts during the wait are remembered and restored afterwards rather than
            // cutting the wait short; every 100 ms the transaction flag is checked again.
            boolean interrupted = false;
            while(true) {
                try {
                    if(arrayblockingqueue.poll(100L, TimeUnit.MILLISECONDS) != null)
                        break;
                }
                catch(InterruptedException interruptedexception) {
                    interrupted = true;
                }
                // The idle task may commit the batch and quit the thread before the posted
                // commit runs.
                synchronized(lock) {
                    if(!inTransaction)
                        break;
                }
            }
            if(interrupted)
                thread.interrupt();
        }
        byte data[] = null;
        Cursor cursor = null;
        try {
            // A missing id yields no row and the method returns null; query errors are rethrown as
            // NavException.
            cursor = DbAccess.getReadableDatabase().rawQuery("SELECT value  FROM '" + tableName + "' WHERE id = " + i, null);
            if(cursor != null)
            {
                if(cursor.moveToFirst())
                {
                    data = cursor.getBlob(0);
                }
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.getMessage();
            throw new NavException(e);

        } finally {
            if(cursor != null)
                cursor.close();
        }
        return data;
    }

    /**
     * Deletes every row of this table. On a closed store it returns quietly instead of throwing.
     */
    public void clear()
    {
        if(!open)
            return;
        try
        {
            String sqlCommand = "DELETE FROM '" + tableName + "'";
            SQLiteDatabase db = DbAccess.getWritableDatabase();
            db.execSQL(sqlCommand);
        }
        catch(SQLiteException sqliteexception)
        {
            sqliteexception.getMessage();
            throw new NavException(sqliteexception);
        }
    }

    // Inserts are batched into one transaction on a background thread; if that
    // fails, the record is inserted directly.
    public final int store(final byte data[])
        throws NavException
    {
        if(!open)
            throw new NavException("Store Closed");
        final Thread thread = Thread.currentThread();
        // The caller blocks until the write thread reports the new row id through this single-slot
        // queue; -1 means the batched insert failed.
        final ArrayBlockingQueue arrayblockingqueue = new ArrayBlockingQueue(1);
        Runnable runnable = new Runnable() {
            public final void run() {
                int i = -1;
                try {
                    ContentValues content = new ContentValues();
                    synchronized (lock) {
                        // The first insert of a batch opens the transaction, and later inserts
                        // within the idle window join it.
                        if(!inTransaction)
                        {
                            writeThread.beginTransaction();
                            inTransaction = true;
                        }
                        content.put("value", data);
                        i = (int)DbAccess.getWritableDatabase().insert("'" + tableName + "'", null, content);
                        // Each insert moves the idle task to 100 ms after itself, so with inserts
                        // at 0, 50 and 120 ms the batch commits at about 220 ms.
                        Runnable idle = getIdleTask();
                        writeHandler.removeCallbacks(idle);
                        writeHandler.postDelayed(idle, 100L);
                    }
                } catch (Throwable throwable) {
                    // Any throwable becomes -1, the same value SQLiteDatabase.insert returns on
                    // failure, so the caller takes the direct path.
                    i = -1;
                }

                try {
                    arrayblockingqueue.put(i);
                } catch (InterruptedException e) {
                    thread.interrupt();
                }
            }
        };
        synchronized(lock)
        {
            // The thread and its Handler are created on first use, and again after the idle task
            // has shut them down.
            if(writeHandler == null)
            {
                writeThread = new InsertThread();
                writeThread.start();
                writeHandler = new Handler(writeThread.getLooper());
            } else
            {
                // An already scheduled idle task is cancelled so the batch stays open for this
                // insert, which reschedules the task after it runs.
                Runnable runnable1 = getIdleTask();
                writeHandler.removeCallbacks(runnable1);
            }
            Message message = Message.obtain(writeHandler, runnable);
            // what = 1 marks insert messages; the idle task checks hasMessages(1) and does not
            // commit while an insert is still queued.
            message.what = 1;
            writeHandler.sendMessage(message);
        }
        Integer i = null;
        boolean interrupted = false;
        // Interrupts do not abandon the wait for the row id; they are recorded and re-asserted
        // once the id arrives.
        while(i == null)
        {
            try
            {
                i = (Integer) arrayblockingqueue.take();
            }
            catch(InterruptedException interruptedexception)
            {
                interrupted = true;
            }
        }
        if(interrupted)
            thread.interrupt();

        // Cancels any queued copy of this insert and lets the idle task commit any open batch. The
        // row is then inserted on the calling thread outside the batch, and its result, -1
        // included, is returned.
        if(i < 0) {
            synchronized(lock) {
                if(writeHandler != null) {
                    writeHandler.removeCallbacks(runnable);
                    writeHandler.removeCallbacks(getIdleTask());
                    if(inTransaction) {
                        writeHandler.post(getIdleTask());
                    }
                }
            }

            ContentValues values = new ContentValues();

            try {
                values.put("value", data);
                i = (int)DbAccess.getWritableDatabase().insert("'" + this.tableName + "'", null, values);
            } catch (SQLiteException e) {
                e.getMessage();
                throw new NavException(e);
            }
        }
        return i;
    }


    /**
     * Deletes the row with the given id; an id with no row deletes nothing and raises no error.
     */
    public final void remove(int i)
        throws NavException
    {
        if(!open)
            throw new NavException("Store Closed");
        try
        {
            SQLiteDatabase db = DbAccess.getWritableDatabase();
            String sqlCommand = "\'" + tableName + "\'";
            StringBuilder sb = new StringBuilder().append("id =");
            String sid = String.valueOf(i);
            sb.append(sid);
            String selection = sb.toString();
            db.delete(sqlCommand, selection, null);
        }
        catch(SQLiteException sqliteexception)
        {
            Log2.logThrowable(sqliteexception, 2251799813685248L, (byte)1);
            throw new NavException(sqliteexception);
        }
    }

    /**
     * Replaces the value of row id with bytes i to i + j - 1 of data; for 10 bytes with i 2 and j
     * 3 that is bytes 2, 3 and 4. With no row for that id, the slice goes through store as a new
     * row with an id store assigns. Any failure, including a bad range in copyOfRange, is rethrown
     * as NavException.
     */
    public final void write(int id, byte data[], int i, int j)
        throws NavException
    {
        if(!open)
            throw new NavException("Store Closed");
        try
        {
            ContentValues values = new ContentValues();
            byte[] part = Arrays.copyOfRange(data, i, i + j);
            values.put("value", part);
            SQLiteDatabase db = DbAccess.getWritableDatabase();

            String whereClause = "id=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(id);
            int nEffected = db.update("'" + tableName + "'", values, whereClause, whereArgs);
            if(nEffected == 0) {
                store(part);
            }
        } catch(Exception e) {
            e.getMessage();
            throw new NavException(e);
        }
    }

    // Commits the batch transaction once no insert is queued and stops the insert thread.
    private Runnable getIdleTask()
    {
        // The same instance is returned until the task clears it, because removeCallbacks cancels
        // a Runnable only by identity. When a batch is open but an insert is still queued, the
        // task does nothing and that insert reschedules it.
        if(idleTask == null)
            idleTask = new Runnable() {
                public final void run()
                {
                    synchronized (lock) {
                        if (inTransaction && !writeHandler.hasMessages(1)) {
                            writeThread.endTransaction();
                            inTransaction = false;
                            writeThread.quit();
                            // All three are cleared so the next store starts a new thread, Handler
                            // and idle task.
                            writeThread = null;
                            writeHandler = null;
                            idleTask = null;
                        }
                    }
                }
            };
        return idleTask;
    }

    protected DbAccess dbHelper;
    private static final Object lock = new Object();
    protected volatile int pendingCount;
    private static InsertThread writeThread;
    private static Handler writeHandler;
    private static boolean inTransaction = false;
    private static Runnable idleTask;
    /**
     * InsertThread reads this to build each batch's DbAccess, and close clears it.
     */
    private Context context;
    protected String tableName;
    protected boolean open;
    protected boolean ready;

}
