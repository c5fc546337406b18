/*
 * Stores map tiles in two layers: a primary cache supplied by the caller, and the tile service
 * client's cache when TileServiceClient.getInstance returns one. Reads and writes for custom map
 * layers go to the primary cache. Other tiles use the service cache if there is one, and the
 * primary cache otherwise. Lifecycle calls go to the primary cache first, then to the service
 * cache or to a no-op cache.
 */
package nav.sdk;

import android.content.Context;

/**
 * A tile cache that combines a primary cache with the cache provided by
 * the tile service client, if one is available.
 */
final class LayeredTileCache implements TileStore2 {


    /**
     * A cache whose open, evict, reset and close do nothing and whose
     * put and get throw.
     * 
     * @see LayeredTileCache#getSecondaryCache()
     */
    private static final class NullTileCache implements TileStore2 {
        public NullTileCache() {}
       public void open() throws NavException {}
        public void putTile(String key, byte[] data) throws NavException {
            throw new RuntimeException();
        }
        public byte[] getTile(String key) throws NavException {
            throw new RuntimeException();
        }
        public void evict(int maxTiles) throws NavException {
        }
        public void reset() { }
        public void close() throws NavException { }
    }
    
    /**
     * @param context 
     * @param primaryCache
     */
     public LayeredTileCache(Context context, TileStore2 primaryCache) {
        super();
    	// Both arguments are required, so the other methods dereference them without checks.
    	if ((context == null) || (primaryCache == null)) 
    	{
    	    throw new NullPointerException();
    	}
        this.context = context;
    	this.primaryCache = primaryCache;
    }

    private final Context context;
    private final TileStore2 primaryCache;

    private TileStore2 getDefaultCache() {
        final TileStore2 cache = TileServiceClient.getInstance(context);
        // The service client is looked up again on every call instead of being stored.
        return cache == null ? this.primaryCache : cache;
    }

    
    private TileStore2 getSecondaryCache() {
        final TileStore2 cache = TileServiceClient.getInstance(context);
        // Falling back to the shared no-op cache lets the lifecycle methods call a second layer
        // unconditionally. Its throwing putTile and getTile are never reached, because tile reads
        // and writes go through getDefaultCache or the primary cache.
        return cache == null ? LayeredTileCache.nullCache : cache;
    }

    
     public void open() throws NavException {
        // If the primary cache throws, the second layer is not opened; evict, reset and close
        // follow the same order.
        primaryCache.open();
        getSecondaryCache().open();
    }

    public void putTile(String key, byte[] tile) throws NavException {
        // custom map layers always go to the primary cache
        if (LayeredTileCache.isCustomMap(key)) { 
            this.primaryCache.putTile(key, tile);
        } else {
            getDefaultCache().putTile(key, tile);
        }
    }

    public byte[] getTile(String key) throws NavException {
        if (LayeredTileCache.isCustomMap(key)) { 
            return this.primaryCache.getTile(key);
        }
        return getDefaultCache().getTile(key);
    }

    public void evict(int maxTiles) throws NavException {
        this.primaryCache.evict(maxTiles);
        getSecondaryCache().evict(maxTiles);
    }

     public void reset() {
        this.primaryCache.reset();
        getSecondaryCache().reset();        
    }
    
    public void close() throws NavException {
        this.primaryCache.close();
        getSecondaryCache().close();
    }

    private static final NullTileCache nullCache = new NullTileCache();

    /**
     * The layer name from the key is compared ignoring case, so "Custom_Base_Map" and
     * "CUSTOM_OVERLAY_MAP" both count.
     */
    private static boolean isCustomMap(String key) {
        final String title = TileKey.findLayerName(key); 
        return "custom_base_map".equalsIgnoreCase(title) ||
               "custom_overlay_map".equalsIgnoreCase(title);
    }

}
