/*
 * Inserts map tiles into a Hashtable keyed by "x$y". Before each insertion it evicts the oldest
 * tile until the table is below the size limit taken from MapConstants. Eviction prefers tiles
 * whose bit-0 lock flag is clear, and each removal increments evictions.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;

public class TileCache2
{
  public int evictions = 0;
  
  public void addTile(Point3D newTileObject)
  {
    MapConstants config = null;
    Hashtable tileMap = null;
    
    int cacheLimit = config.getDefaultZoom();
    
    // Example: a limit of 4 with 4 stored tiles evicts until 3 remain, then the new tile brings it
    // back to 4.
    while (tileMap.size() > cacheLimit - 1) {
      // Pick the oldest tile, preferring one whose lock flag (bit 0) is clear
      long oldestTime = System.currentTimeMillis();
      Object oldestKey = null;
      Object oldestUnlockedKey = null;
      long oldestUnlockedTime = oldestTime;
      Enumeration keys = tileMap.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        Point3D tile = (Point3D) tileMap.get(key);
        // Comparisons are strict against the current time, so a tile stamped in the current
        // millisecond is never chosen.
        if (tile.time < oldestTime) {
          oldestKey = key;
          oldestTime = tile.time;
        }
        if ((tile.flags & 1) == 0 && tile.time < oldestUnlockedTime) {
          oldestUnlockedKey = key;
          oldestUnlockedTime = tile.time;
        }
      }
      Object victimKey = oldestUnlockedKey != null ? oldestUnlockedKey : oldestKey;
      Point3D victim;
      boolean evicted;
      // The fallback oldest tile is removed only if its lock flag is clear. When every tile is
      // locked, nothing is evicted and the new tile is dropped.
      if (victimKey != null && ((victim = (Point3D) tileMap.get(victimKey)).flags & 1) == 0) {
        tileMap.remove(victimKey);
        evictions++;
        if (FeatureFlags.qaLogging) {
          ConfigWriter.write(victim.tileX, victim.tileY, victim.tileZ);
        }
        evicted = true;
      } else {
        evicted = false;
      }
      if (!evicted) {
        if (FeatureFlags.DEBUG) {
          Log2.logAt("Ignoring the new tile addition since no free slots are available in cache. Tile="
              + newTileObject.toString(), 4096L, (byte) 4);
        }
        return;
      }
    }
    int tileX = newTileObject.tileX;
    int tileY = newTileObject.tileY;
    
    // tileZ is not part of the key, so a tile sharing x and y with a stored one replaces it.
    String mapKey = tileX + "$" + tileY;
    
    newTileObject.time = System.currentTimeMillis();
    // New tiles get bit 0 set, so the eviction loop above never removes them.
    newTileObject.flags = 1;
    tileMap.put(mapKey, newTileObject);
    if (FeatureFlags.qaLogging) {
      ConfigWriter.write(newTileObject.tileX, newTileObject.tileY, newTileObject.tileZ);
    }
  }
  
  public Hashtable getTileMap()
  {
    return null;
  }
}
