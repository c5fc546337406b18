package nav.sdk;

import android.content.Context;

public final class TileCacheManager implements TileSource {
    private Context context;

    /**
     * Drops the table for the given file if the store for it is ready.
     */
    public final void removeTile(String fileName) throws NavException {
        SqlQueueStore db = null;
        try {
            db = new SqliteBlobStore(context, fileName);
            try {
            // The table is dropped only when the store for the file is ready. Otherwise the store
            // is just closed.
            if(db.isReady()){
                DbAccess dbAccess = new DbAccess(context);
                try {
                // Escape quotes so the name cannot end the quoted identifier
                String tableName = String.valueOf(fileName).replace("'", "''");
                DbAccess.getWritableDatabase().execSQL( 
                        "DROP TABLE IF EXISTS"
                        + " '" + tableName + "'");
                
                } finally {
                dbAccess.close();
                }
            }
            } finally {
            db.close();
            }
        } catch (Exception e) {
            e.getMessage();
            // Any failure, including from close, is wrapped in a NavException that keeps the
            // cause.
            throw new NavException(e);
        }
    }

    
    /**
     * Opens the store for the given file; fails if it is not ready.
     * @param openForWrite Whether or not this is open for write
     */
     public final BlobStore openTile(String fileName, boolean openForWrite) throws NavException {
        try {
            SqlQueueStore db = new SqliteBlobStore(context, fileName); 
            // A store that is not ready is closed before throwing. The catch below rewraps that
            // exception and keeps only its message.
            if (!db.isReady()){
                db.close();
                throw new NavException( fileName + " Not found");
            }
            return db;
        } catch (Exception e) {
            throw new NavException(e.getMessage());
        }
    }
    
    
    /*******************************************************************
     * Start of singleton pattern.
     ********************************************************************/
    private static TileCacheManager instance;
    private TileCacheManager(Context context) {
        this.context = context;
    }
    
    /**
     * The first context wins. Later contexts are ignored until destroy.
     */
    public static final TileCacheManager getInstance(Context context) {
        if(instance==null) {
            instance = new TileCacheManager(context);
        }
        return instance;
    }
    
    /**
     * The next getInstance creates a new manager with the context it is given.
     */
    public static void destroy() {
        instance = null;
    }
    /******************************************************************
     * End of singleton pattern
     *******************************************************************/
}
