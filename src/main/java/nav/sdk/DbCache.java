/*
 * Persistent cache of Packer entries keyed by name, backed by a StoreHandle record store and
 * indexed in memory by a RingCache that maps each key to its record slot. The constructor rebuilds
 * the index from records already in the store. findHandler resolves a key through the index and
 * deserializes its record. setHandler rewrites an existing slot, appends a new record, or, once
 * the ring is full, evicts the oldest key and reuses its slot. startAll wipes store, ring and key
 * map together so they stay in step.
 */
package nav.sdk;

public final class DbCache implements HandlerRegistry {
	private StoreHandle store;
	private RingCache index;
	private LogUtil log;
	private EmptyMarker cacheHook;

	public DbCache(int size, StoreHandle handle) {
		log = Log2.newChannel(67108864L);
		store = handle;
		index = new RingCache(size);
		cacheHook = null;
		loadIndex();
	}

	/**
	 * Returns null on an index miss, on a missing or empty record, and when the store throws
	 * NavException, which is logged.
	 */
	public final Packer findHandler(String key) {
		RingCache.Entry c = index.getEntry(key);
		Packer entry = null;
		if (c != null) {
			try {
				byte[] data = store.getRecord(c.getValue());
				if (data != null && data.length > 0) {
					if (FeatureFlags.cacheLogging) log.info("DBCache.get hit: " + key);
					entry = CacheEntrySerializer.deserialize(data);
				}
			} catch (NavException e) {
				log.logError(e);
			}
		} else {
			if (FeatureFlags.cacheLogging) log.info("DBCache.get miss: " + key);
		}		
		return entry;
	}

	public final void setHandler(Packer handler) {
	    int slot;
		try {
			if (FeatureFlags.cacheLogging) log.info("DBCache.put: " + handler.name);
			byte[] data = CacheEntrySerializer.serialize(handler);
			// Entries with a null value are not stored, although serialization has already run by
			// this point.
			if (handler.value == null) {
				return;
			}
			
			if (data == null) {
				return;
			}
			RingCache.Entry old = index.getEntry(handler.name);
			if (old == null) {
				// Full ring: the oldest key is removed from both the ring and the key map, and the
				// new data is written into the record slot it held instead of adding a record.
				if (index.ring.isFull()) {
					// evict the oldest entry and reuse its record slot
					RingCache.Entry entry = null;
					if (!index.ring.isEmpty()) {
						entry = index.ring.peek();
					}
					if (entry != null) {
						int freeSlot = -1;
						if (!index.ring.isEmpty()) {
							RingCache.Entry oldest = index.ring.remove();
							index.index.map.remove(oldest.getKey());
							freeSlot = oldest.getValue();
						}
						if (freeSlot != -1) {
							store.writeFlagged(freeSlot, data, 0, data.length, false);
							index.addEntry(freeSlot, handler.name);
						}
					}
				} else {
					if (data != null) {
						slot = store.addRecordFlagged(data, 0, data.length, false);
						index.addEntry(slot, handler.name);
					}
				}
			} else {
				// Existing key: its record is rewritten in place and the ring is left alone, so an
				// updated key keeps its original eviction position.
				slot = old.getValue();
				store.writeFlagged(slot, data, 0, data.length, false);
			}
			if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) MapStatistics.getInstance().persistentCacheEntries = index.ring.size();
		} catch (NavException e) {
			log.logError(e);
		}
	}

	public final void startAll() {
		store.clear();
		index.ring.reset();
		index.index.map.clear();
		if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) MapStatistics.getInstance().persistentCacheEntries = index.ring.size();
	}

	public final void close() {
		store.close();
    }

	public final void reset() {
	}

	private void loadIndex() {
		try {
			// A null enumerator means records are probed by handle from 1 to getSize(); otherwise
			// handles come from the enumerator until isLoaded turns false.
			Loadable autoLoad = store.enumerate(null);
			if (autoLoad == null) {
				int maxEntries = store.getSize();
				for (int i = 1; i <= maxEntries; i++) {
					byte[] data = store.getRecord(i);
					if (data != null && data.length > 0) {
						Packer entry = CacheEntrySerializer
								.deserialize(data);
						index.addEntry(i, entry.name);
					}
				}
			} else {
				while (autoLoad.isLoaded()) {
					int handle = autoLoad.getProgress();
					byte[] data = store.getRecord(handle);
					if (data != null && data.length > 0) {
						Packer entry = CacheEntrySerializer
								.deserialize(data);
						index.addEntry(handle, entry.name);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including a bad record during deserialization, ends loading and leaves
			// the index with whatever entries were added before it.
			log.warning("DBCache cannot be initizled");
			log.logError(e);
		}
	}
}
