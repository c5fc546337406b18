/*
 * Wraps a TileStore2 as a HandlerRegistry keyed by tile ID, opening the store and passing maxTiles
 * to evict at construction. Reads and writes log and swallow NavException, so a failed lookup
 * yields null and a failed put is lost. Stored values must be byte arrays because of the cast in
 * setHandler. startAll resets the store and close closes it; nothing here reopens it afterwards.
 */
package nav.sdk;

public final class PersistentTileCache implements HandlerRegistry {
    private TileStore2 tileStore;
    private LogUtil log = Log2.newChannel(67108864L);

    public PersistentTileCache(TileStore2 store, int maxTiles) {
        tileStore = store;
        tileStore.open();
        tileStore.evict(maxTiles);
    }

    /**
     * @param id
     * @return the object keyed by id
     */
    public final Packer findHandler(String id) {
        Packer result = null;
        try {
            byte[] data = tileStore.getTile(id);
            if (data != null) {
                log.info("PersistentTileCache.get hit");
                result = new Packer(id, data);
            }
        } catch (NavException e) {
            log.warning(e);
        }
        return result;
    }

    public final void setHandler(Packer ref) {
        try {
            log.info("PersistentTileCache.put ");
            tileStore.putTile(ref.name, (byte[]) ref.value);
        } catch (NavException e) {
            log.warning(e);
        }
    }

    public final void startAll() {
        tileStore.reset();
    }

    public final void close() {
        tileStore.close();
    }

    public final void reset() {
    }
}
