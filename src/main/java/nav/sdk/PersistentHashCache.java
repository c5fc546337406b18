/*
 * Stores and fetches byte payloads by name in a TileCache record store, exposed through the
 * HandlerRegistry methods. The constructor opens the store named by the handle and passes the
 * capacity to setMaxTiles. findHandler and setHandler reopen the store by that name when it has
 * been closed, and they log and swallow NavException, so a failed read returns null and a failed
 * write is dropped. startAll clears and closes the store, close only closes it, and either leaves
 * it to be reopened on next use.
 */
package nav.sdk;

final class PersistentHashCache implements HandlerRegistry {
    private TileCache store;
    private String cacheName;
    private LogUtil log = Log2.newChannel(67108864L);

    PersistentHashCache(int capacity, StoreHandle handle) {
        cacheName = handle.getStoreName();
        store = (TileCache) handle.getRecordStore();
        store.setMaxTiles(capacity);

        if (FeatureFlags.DEBUG) {
            log.info("Using Persistent HashCache");
        }
    }

    public final Packer findHandler(String name) {
        Packer result = null;
        try {
            ensureStore();
            byte[] data = store.load(name);
            if (data != null) {
                log.info("DBCache.get hit");
                result = new Packer(name, data);
            }
        } catch (NavException e) {
            log.warning(e);
        }
        return result;
    }

    public final void setHandler(Packer ref) {
        try {
            log.info("DBCache.put ");
            ensureStore();
            // The Packer value is cast to byte[], so any other value type throws
            // ClassCastException.
            store.put(ref.name, (byte[]) ref.value);
        } catch (NavException e) {
            log.warning(e);
        }
    }

    public final void startAll() {
        if (store == null)
            return;
        store.clear();
        store.close();
        store = null;
    }

    public final void close() {
        if (store == null)
            return;
        store.close();
        store = null;
    }

    public final void reset() {
    }

    // reopens the store after it was closed
    private void ensureStore() {
        if (store == null) {
            store = (TileCache) StoreHandle.open(cacheName, true).getRecordStore();
        }
    }
}
