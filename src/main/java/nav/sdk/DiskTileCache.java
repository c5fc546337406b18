/*
 * Tile store backed by a TileCache that TileCacheManager opens under a fixed name. open must run
 * before put, get, evict, reset or close, since they all use the opened store. The tile limit
 * starts at 200.
 */
package nav.sdk;

import android.content.Context;

public final class DiskTileCache implements TileStore2 {
    private TileCache tileStore;
    private TileCacheManager cacheManager;
    private int maxTiles;

    public final void open() throws NavException {
        this.tileStore = (TileCache) this.cacheManager.openTile("nbitilecache", true);
    }

    public final void putTile(final String s, final byte[] array) throws NavException {
        this.tileStore.put(s, array);
    }

    public final byte[] getTile(final String s) throws NavException {
        return this.tileStore.load(s);
    }

    /**
     * Stores the limit as well as applying it, so reset can apply it again.
     */
    public final void evict(final int maxTiles) throws NavException {
        this.tileStore.setMaxTiles(this.maxTiles = maxTiles);
    }

    /**
     * The store is cleared, then closed and reopened, and the last limit is applied to the
     * reopened store.
     */
    public final void reset() throws NavException {
        this.tileStore.clear();
        this.close();
        this.open();
        this.evict(this.maxTiles);
    }

    public final void close() throws NavException {
        this.tileStore.close();
    }

    public DiskTileCache(final Context context) {
        this.maxTiles = 200;
        this.cacheManager = TileCacheManager.getInstance(context);
    }
}
