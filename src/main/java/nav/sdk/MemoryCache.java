/*
 * Keeps Packer items in a Hashtable keyed by item name, with a fixed capacity, and expires and
 * evicts them on demand. findHandler drops an item whose lifetime has passed; otherwise it returns
 * the item after stamping its access time and raising its reference count. setHandler evicts a
 * batch whenever the table is exactly full before it inserts, using the injected comparator to
 * order candidates. Logging goes through a LogUtil channel gated by FeatureFlags, and statistics
 * are updated only when DEBUG or qaLogging is set.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MemoryCache implements HandlerRegistry {

  private AccessTimeComparator evictionHandler;
  private int maxSize;
  private Hashtable entries;
  private LogUtil log;


  /**
   * Only this constructor sets up the table, log and comparator; the no-argument one leaves them
   * null.
   */
  public MemoryCache(AccessTimeComparator comparator, int memCacheSize) {
    log = Log2.newChannel(67108864L);
    evictionHandler = comparator;
    maxSize = memCacheSize;
    entries = new Hashtable();
  }

  public MemoryCache() {
  }

  public final Packer findHandler(String key) {
    Packer item = (Packer) entries.get(key);
    if (item == null) {
      return null;
    }

    //check to see if this item has expired
    if (item.size > 0) {
      long expireTime = item.createdTime + item.size;
      if (expireTime < System.currentTimeMillis()) {
        entries.remove(key);
        item = null;
      }
    }
    if (item != null) {
      if (FeatureFlags.cacheLogging) {
        log.info("MemCache.get hit: " + key);
      }
      item.accessTime = System.currentTimeMillis();
      item.refCount++;
    } else {
      if (FeatureFlags.cacheLogging) {
        log.info("MemCache.get miss: " + key);
      }
    }
    return item;
  }

  public final void setHandler(Packer item) {
    if (FeatureFlags.cacheLogging) {
      log.info("MemCache.put:" + item.name);
    }
    // Eviction triggers only at exact equality with maxSize, and it also runs when the put merely
    // replaces an existing name.
    if (entries.size() == maxSize) {
      if (FeatureFlags.cacheLogging) {
        log.info("MemCache.put shrink");
      }
      evictEntries();
    }
    entries.put(item.name, item);

    if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
      MapStatistics.getInstance().memoryCacheEntries = entries.size();
    }
  }


  /**
   * Closing just empties the table through startAll; reset does nothing.
   */
  public final void close() {
    startAll();
  }

  public final void reset() {
  }


  public final void startAll() {
    entries.clear();
    if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
      MapStatistics.getInstance().memoryCacheEntries = entries.size();
    }
  }

  /**
   * Sorts the caller's vector in place with a StringComparator through ShellSorter, without
   * touching any instance state.
   */
  public static void submitEviction(Vector v) {
    StringComparator stringComparator = new StringComparator();
    ShellSorter.sort(new VectorList2(v), stringComparator);
  }

  private void evictEntries() {
    Vector v = new Vector(maxSize);
    Enumeration e = entries.elements();
    while (e.hasMoreElements()) {
      Packer h = (Packer) e.nextElement();
      v.addElement(h);
    }
    // After sorting, the first positions are the ones evicted, so the comparator's order decides
    // which entries go.
    evictionHandler.sortVector(v);

    //evict "toEvict" count..
    int toEvict = Math.max(1, maxSize / 5);
    int removed = 0;
    long currentTime = System.currentTimeMillis();
    // Looping to maxSize relies on setHandler calling this only when the table holds exactly
    // maxSize entries. Expired items anywhere in the order are removed as well as the first
    // toEvict positions.
    for (int i = 0; i < maxSize; i++) {
      Packer item = (Packer) v.elementAt(i);

      //check to see if this item has expired
      if (item.size > 0) {
        long expireTime = item.createdTime + item.size;
        if (expireTime < currentTime) {
          entries.remove(item.name);
          removed++;
          continue;
        }
      }

      if (i < toEvict) {
        entries.remove(item.name);
        removed++;
      }
    }

    if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
      MapStatistics.getInstance().memoryCacheEvictions += removed;
      MapStatistics.getInstance().memoryCacheEntries = entries.size();
    }
  }
}
