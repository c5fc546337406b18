/*
 * Keeps a two-level cache: an in-memory cache sized by setting 17 and a persistent cache sized by
 * setting 24, backed by the configured data provider or by a named record store. Reads check
 * memory first, then the persistent cache, and copy non-dirty persistent hits into memory.
 * Wherever both locks are held, the persistent cache's monitor is taken first and the memory
 * cache's inside it, which keeps the lock order the same in every method.
 */
package nav.sdk;

public final class DataCache {
    private final HandlerRegistry persistentCache;
    private final HandlerRegistry memCache;
    private LogUtil logger = Log2.newChannel(67108864L);

    public DataCache() {
        HandlerRegistry persistent = null;
        int memSize;
        // -1 means the setting is absent, so the default of 121 is used.
        if ((memSize = AppConfig.getInstance().getIntSetting(17)) == -1) {
            memSize = 121;
        }

        int persistentSize;
        if ((persistentSize = AppConfig.getInstance().getIntSetting(24)) == -1) {
            // Without its own setting, the persistent size defaults to twice the memory size, e.g.
            // 121 becomes 242.
            persistentSize = memSize << 1;
        }

        // A size of 0 puts a NullListener in place of a MemoryCache.
        if (memSize == 0) {
            this.memCache = new NullListener();
        } else {
            this.memCache = new MemoryCache(new AccessTimeComparator(), memSize);
        }

        TileStore2 store;
        if ((store = AppConfig.getInstance().getDataProvider()) != null) {
            persistent = new PersistentTileCache(store, persistentSize);
        }

        // With no data provider configured, the "comnimtm" record store is opened and its record
        // store type picks the hash-based or database implementation.
        if (persistent == null) {
            StoreHandle handle;
            if ((handle = StoreHandle.open("comnimtm", true)).getRecordStore() instanceof TileCache) {
                persistent = new PersistentHashCache(persistentSize, handle);
            } else {
                persistent = new DbCache(persistentSize, handle);
            }
        }

        this.persistentCache = persistent;
    }

    public final void put(String key, Object value, long size, boolean dirty) {
        Packer entry;
        (entry = new Packer(key, value)).size = size;
        entry.dirty = dirty;
        synchronized(this.persistentCache) {
            // Dirty entries are never placed in the memory cache.
            if (!dirty) {
                synchronized(this.memCache) {
                    this.memCache.setHandler(entry);
                }
            }

            // Only entries with size 0 reach the persistent cache, so a dirty entry with a nonzero
            // size is stored in neither cache.
            if (size == 0L) {
                this.persistentCache.setHandler(entry);
            }
        }

        if (FeatureFlags.qaLogging) {
            MapStatistics stats;
            EventLog.logRasterCacheState((stats = MapStatistics.getInstance()).memoryCacheEntries + stats.persistentCacheEntries, stats.memoryCacheEntries, stats.persistentCacheEntries, stats.queuedTiles, stats.memoryCacheEvictions);
        }

    }

    public final Object getFromMemory(String key) {
        synchronized(this.memCache) {
            Packer entry;
            if ((entry = this.memCache.findHandler(key)) != null) {
                if (FeatureFlags.cacheLogging) {
                    this.logger.info("From MemCache: " + key);
                }

                return entry.value;
            } else {
                return null;
            }
        }
    }

    public final Object get(String key) {
        Object value;
        // A memory hit is returned without taking the persistent lock.
        if ((value = this.getFromMemory(key)) != null) {
            return value;
        } else {
            synchronized(this.persistentCache) {
                Object memValue;
                // Checks memory again under the persistent lock, since another thread may have
                // added the key after the first check.
                if ((memValue = this.getFromMemory(key)) != null) {
                    return memValue;
                } else {
                    if (FeatureFlags.cacheLogging) {
                        this.logger.info("Cache get trying db");
                    }

                    Packer entry = this.persistentCache.findHandler(key);
                    if (FeatureFlags.cacheLogging && entry != null) {
                        this.logger.info("From PersistentCache: " + key);
                    }

                    // Only clean entries are promoted into memory, matching the rule put applies.
                    if (entry != null && !entry.dirty) {
                        synchronized(this.memCache) {
                            this.memCache.setHandler(entry);
                        }
                    }

                    return entry != null ? entry.value : null;
                }
            }
        }
    }

    /**
     * The memory cache always gets startAll; all chooses between startAll and reset for the
     * persistent cache.
     */
    public final void clear(boolean all) {
        synchronized(this.persistentCache) {
            synchronized(this.memCache) {
                this.memCache.startAll();
            }

            if (all) {
                this.persistentCache.startAll();
            } else {
                this.persistentCache.reset();
            }
        }

        if (FeatureFlags.qaLogging) {
            MapStatistics stats;
            EventLog.logRasterCacheState((stats = MapStatistics.getInstance()).memoryCacheEntries + stats.persistentCacheEntries, stats.memoryCacheEntries, stats.persistentCacheEntries, stats.queuedTiles, stats.memoryCacheEvictions);
        }

    }

    public final void clearMemory() {
        synchronized(this.persistentCache) {
            synchronized(this.memCache) {
                this.memCache.reset();
            }

            this.persistentCache.reset();
        }
    }

    public final void reloadAll() {
        synchronized(this.persistentCache) {
            synchronized(this.memCache) {
                this.memCache.startAll();
            }

            this.persistentCache.close();
        }
    }
}
