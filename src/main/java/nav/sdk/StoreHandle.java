package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;

/**
* This class wraps a BlobStore object and handles the registration
* of any given store in the index store.
*/
public final class StoreHandle
{
    
        /* Open stores, keyed by prefixed name. */
        private static Hashtable openStores;

        /* True if a tile source is set. */
        public static boolean enabled = false;

        /* The source for all map data */
        protected static TileSource store;


        /* The closed (or never opened) blob store object. */
        private BlobStore recordStore;
        /* Reverse mapping for record stores. Ignores internal stores. */
        private String storeName;

        /* Index store deals with a list of registered stores, so we can enumerate them. */
        private static Index index;

        /**
         * Computed once when the class loads, so the brand prefix in effect at that moment fixes
         * the index store's name.
         */
        private static final String indexStoreName = prefixName("nim-master-store");
        
        /* Log facility */
        private static LogUtil log = Log2.newChannel(2305843009213693952L);
        
        private static FileStore fileSystem;
        
    /**
     * Sets the strategy for storing the map data.
     * @param tss an implementation of the TileSource interface
     * @param fs implementation of FileStore interface
     */
    static void init(TileSource tss, FileStore fs)
    {
        // init must run before open, delete or close. They use openStores, store and index
        // without null checks.
        openStores = new Hashtable();
        store = tss;
        // validate
        enabled = (null != tss);
        // May be null; the file helpers below then do nothing or return null.
        fileSystem = fs;
        
        // The index is created after enabled is set, because Index.load copies
        // StoreHandle.enabled.
        index = new Index();
        index.load();     
    }
    
    private StoreHandle(BlobStore rs, String name) 
    {
        recordStore = rs;       
        storeName = name;
    }
    
    /**
     * @return the name of this store handle
     */
    public final String getStoreName() { return storeName; }
    
    /**
     * Global name prefix to distinct nims partitions.
     * Not for external api.
     * @param name
     * @return the name of the store
     */
    private static String prefixName(String name) 
    {
            // Every tile name, map key and index entry carries this prefix. Handles keep the bare
            // name.
            name = FeatureFlags.brandPrefix + name;
            return name;
    }

    /**
     * Opens the store specified by the parameters.
     * @throws NavException 
     */
    public static StoreHandle open(String name, boolean create) throws NavException
    {
            // The map key and the tile use the prefixed name, while the handle keeps the caller's
            // name. Opening the same name again replaces the map entry.
            String pname = prefixName(name);        
            BlobStore rs  = store.openTile(pname, create);
            openStores.put(pname, rs);
            // Store the store in the index store.
            index.register(rs, pname);
            return new StoreHandle(rs, name);
    }

    /**
     * Deletes the data in the specified store.
     * @throws NavException
     */
    public static void delete(String name) throws NavException
    {
            // Works whether or not the store is currently open.
            String pname = prefixName(name);        
            // Check if in open stores.
            BlobStore rs = (BlobStore)openStores.get(pname);
            if (rs != null) 
                    openStores.remove(pname);
            // The tile is removed and unregistered even when it was never opened in this session.
            store.removeTile(pname);
            // Unregister the store from the index store.
            index.unregister(pname);
    }
    
    /**
     * Adds the data to this store as a new record.
     * @param data
     * @param offset
     * @param length
     * @return the id of the new record
     */
    public final int addRecord(byte[] data, int offset, int length) throws NavException
    {
            // The offset and length are ignored; the whole array is stored.
            return recordStore.store(data);
    }
    
    public final int addRecordFlagged(byte[] data, int offset, int length, boolean replace) throws NavException
    {
        return recordStore.store(data);
    }
    
    /**
     * Removing the map entry first means a later closeAll will not close this store again.
     */
    public final void close() throws NavException {
        String pname = prefixName(storeName);
        openStores.remove(pname);
        recordStore.close();
    }
    
    /**
     * Removes all data in this store.
     * @throws NavException 
     */
    public final void clear() throws NavException
    {
            recordStore.clear();
    }
    
   /*                     RMS like API                      */
    
    /**
     * Returns the record of the given id.
     * @param id
     * @return record
     * @throws NavException 
     */
    public final byte[] getRecord(int id) throws NavException
    {
            return recordStore.read(id);
    }
    
    /**
     * Deletes the record with the given id.
     * @param id
     * @throws NavException 
     */
    public final void deleteRecord(int id) throws NavException
    {
        recordStore.remove(id);
    }
    
    /**
     * Writes data to the record of the given index.
     * @param id
     * @param byteData
     * @param byteOffset
     * @param byteLen
     * @throws NavException 
     */
    public final void write(int id, byte[] byteData, int byteOffset, int byteLen)  throws NavException    
    {
            recordStore.write(id, byteData, byteOffset, byteLen);
    }
    
    public final void writeFlagged(int id, byte[] byteData, int byteOffset, int byteLen, boolean replace)  throws NavException    
    {
            recordStore.write(id, byteData, byteOffset, byteLen);
    }
    
    
    // Collection API from here
    
    public final int getSize()
    {
        return recordStore.size();
    }
    
    public final BlobStore getRecordStore() { return recordStore; }
    
    public final Loadable enumerate(ItemComparator introsorter) 
            throws NavException
    {
        return recordStore.get(null);
    }

    /**
     * Closes every open store and then drops the map. After that, open, delete and close need
     * init to run again. An empty map is left in place.
     */
    public static void closeAll() 
    {
            if (openStores != null && openStores.size() > 0) {
                    Enumeration rts = openStores.elements();
                    while(rts.hasMoreElements()) {
                            BlobStore rs = (BlobStore) rts.nextElement();
                            rs.close();
                    }
                    openStores.clear();
                    openStores = null;
            }
    }
    
    
    /** Deletes a file on the device's file system. */
    public static void removeUri(String filePath)
    {
        // A null path throws even when no file store is set; with no file store the call does
        // nothing.
        if (filePath == null)
            throw new IllegalArgumentException("invalid uri : null");
        if (null != fileSystem)
            fileSystem.deleteFile(filePath);
    }
    
    /**
     * Lists file on device's file system.
     * @param filePath
     * @return the list of names, null if no file store is set
     */
    public static String[] listFiles(String filePath)
    {
        if (filePath == null)
            throw new IllegalArgumentException("invalid filename : null");
        if (null != fileSystem)
            return fileSystem.listFiles(filePath);
        else
            return null;
    }

    /**
     * Reads file on device's file system.
     * @param filePath
     * @return file content, null if no file store is set
     */
    public static byte[] readFile(String filePath)
    {
        if (filePath == null)
            throw new IllegalArgumentException("invalid filename : null");
        if (null != fileSystem)
            return fileSystem.readFile(filePath);
        else
            return null;
    }

    /**
     * Helper class to maintain an up to date index of opened stores.
     */
    private static final class Index
    {
            /**
             * Maps each prefixed store name to its record id in the index store.
             */
            private Hashtable ids = null;
            private boolean enabled = false;
            
            public Index() {}
            
            /**
             * Rebuilds the name-to-id map from the index store. Any failure clears the map and
             * disables the index, after which register and unregister do nothing. The index store
             * is always closed afterwards.
             */
            public final void load()
            {
                
                ids = new Hashtable();
                // Nothing is indexed when stores are disabled.
                enabled = StoreHandle.enabled;
                if (!enabled)
                    return;
                Loadable loadable;
                BlobStore rs = null;
                // If the index store cannot be opened, indexing stays off for the rest of the
                // session.
                if ((rs = openIndexStore()) == null) {
                    // The index store could not be opened.
                    enabled = false;
                    return;
                }
                try {
                    // Parser enumerates store names registered in the index store.
                    if ((loadable = rs.get(null)) != null)
                    while(loadable.isLoaded()) {
                            // Record ID
                            int id = loadable.getProgress();
                            // Fetch the record data.
                            byte[] data;
                            // Null and empty records are skipped.
                            if ((data = rs.read(id)) != null && data.length > 0)  {
                                // Decoded with the platform default charset, the same one register
                                // uses with getBytes(). The two must stay in step.
                                String name = new String(data);
                                ids.put(name, new Integer(id));
                            }
                    }
                                                                                             
                } catch (Exception re) {
    					log.debug(re);
    					ids.clear();
    					enabled = false;
                } finally {
                    if (rs != null)
                        rs.close();
                }
            }
            
            /**
             * Names that are already registered are skipped. A negative id from the index store
             * leaves the name unmapped.
             */
            public final synchronized void register(BlobStore blobStore, String fullname)
            {
                if (!enabled)
                    return;
                if (ids.get(fullname) != null)
                    return;
                BlobStore rs = null;
                // If the index store cannot be opened, the new store is closed and its tile
                // deleted.
                if ((rs = openIndexStore()) == null) {
                    // Without an index store the new store is dropped.
                    if (blobStore != null)
                        blobStore.close();
                    store.removeTile(fullname);
                    return;
                }
                int id = rs.store(fullname.getBytes());
                rs.close();
                if (id >= 0)
                    ids.put(fullname, new Integer(id));
            }
            
            /**
             * The name is removed from the map even when the index store cannot be opened. Only
             * the stored record is kept in that case.
             */
            public final synchronized void unregister(String name)
            {
                if (!enabled)
                    return;
                BlobStore rs = openIndexStore();
                Integer id = (Integer)ids.remove(name);
                if (rs != null) {
                    int i;
                    if (id != null && (i = id.intValue()) >= 0)
                        rs.remove(i);
                    rs.close();
                }
            }
        
            /**
             * Opened with create set to true, so the first use creates the index store.
             */
            private static BlobStore openIndexStore()
            {
                return store.openTile(indexStoreName, true);
            }
    
    }
}
