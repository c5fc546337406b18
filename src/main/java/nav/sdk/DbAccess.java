package nav.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DbAccess provides static access to a database handle. The
 * database connection held by this class is shared between all instances
 * of DbAccess and managed with reference counting.
 *
 */
public final class DbAccess {

    /**
     * Shared by all instances and guarded by lock together with refCount.
     */
    private static NimStoreHelper dbHelper;

    private static int refCount;
    
    private static Object lock = new Object();
    
    /**
     * Per-instance flag, so each instance lowers refCount at most once.
     */
    private boolean open;
    
    /**
     * Acquire access to the database. Must be paired with a call to close().
     * 
     * @param context the context to use for resolving the database.
     * @throws NavException if an error occurs.
     */
    public DbAccess(Context context) throws NavException {

        synchronized (lock) {
            refCount++;
            
            Log2.logAt("DbAccess open, ref count: " + refCount + " " + this, 2251799813685248L, (byte) 8);
            
            open = true;
    
            // Only the first opener creates the helper. The context passed to later constructors
            // is not used.
            if (dbHelper == null) {
                dbHelper = new NimStoreHelper(context);
            }
        }
    }

    /**
     * dbHelper stays null until a DbAccess has been constructed, so call this only after that.
     */
    public static SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    /**
     * Release access to the database. Closes the database handle if no
     * other active references still exist.
     */
    public final void close() {
    
        if (!open) {
            return;
        }
        
        synchronized (lock) {
        
            refCount--;
            
            Log2.logAt("DbAccess close, ref count: " + refCount + " " + this, 2251799813685248L, (byte) 8);
            
            open = false;
    
            // The helper is closed at zero references but not cleared, so a later instance reuses
            // the same helper.
            if (refCount <= 0					&&
        		dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    @Override
	protected final void finalize() throws Throwable {
        // Releases this instance's reference if close() was never called.
        if (open) {
            close();
        }
        super.finalize();
    }
	
    private static final class NimStoreHelper extends SQLiteOpenHelper {
        
        public NimStoreHelper(Context context) {
            // Version 1 with empty onCreate and onUpgrade, so no schema is created or migrated
            // here.
            super(context, "NIMSTORE.db", null, 1);
        }

        @Override
		public void onCreate(SQLiteDatabase db) { }

        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }
}
