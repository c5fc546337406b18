/*
 * The counters are plain public int fields, read and written directly through the one instance
 * that getInstance returns.
 */
package nav.sdk;

/**
 * Singleton holding tile request and tile cache statistics.
 */
public final class MapStatistics {
	public int queuedTiles;
	public int loadedTiles;
	public int cachedTiles;
	public int memoryCacheEntries;
	public int persistentCacheEntries;
	public int memoryCacheEvictions;
	public int failedTiles;
	private static MapStatistics instance = new MapStatistics();

	public static MapStatistics getInstance() {
		return instance;
	}

	private MapStatistics() {
	}
}
