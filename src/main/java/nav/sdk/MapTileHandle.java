/*
 * Serves map tile requests. findResults returns tiles already in GlobalCache at once and queues
 * the rest on one of two shared MapTileQueue instances; downloads come back through onPayload and
 * failures through onError(TileKey, Exception). pendingCount, raised in findResults and lowered
 * per finished tile, drives progress and completion, while requestInProgress gates the listener
 * callbacks so a cancelled request stops reporting. Each payload is stored in GlobalCache with a
 * lifetime chosen by layer type. Source updates from the handle's MapSourceLoader are compared
 * with those in SourceRegistry, and a changed source clears the caches.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

import java.util.Vector;

public final class MapTileHandle extends Theme implements TransactionListener, ErrorListener, MapSourceListener {
   /**
    * Static: built by the first constructor call that finds it null and shared by all handles;
    * later handles keep it even if the size setting changes.
    */
   private static HandlerRegistry tileCache = null;
   private GuidanceListener listener;
   private ApnResolver tileSource;
   private NavEngine params;
   private ItemList request;
   /**
    * Tiles queued but not yet delivered or failed. Increments happen under this object's lock, and
    * decrements happen in the synchronized tile callbacks.
    */
   private int pendingCount;
   private MapSourceLoader sourceManager;
   private MapTileQueue memoryLoader;
   private MapTileQueue diskLoader;
   /**
    * Gates the listener callbacks. It is set when tiles are queued and cleared on completion,
    * timeout, cancellation or a transaction start.
    */
   private boolean requestInProgress;

   public MapTileHandle(GuidanceListener listener, ApnResolver tileSource, NavEngine params) {
      if (params != null && params.isValid()) {
         this.listener = listener;
         this.tileSource = tileSource;
         this.params = params;
         // The queues are not assigned yet at this point, so this only clears requestInProgress.
         this.cancelRequest();
         // sourceManager is still null in a new object, so this condition always holds and each
         // handle creates its own MapSourceLoader.
         if (this.sourceManager == null || MapSourceLoader.getBaseMapSource() == null || MapSourceLoader.getRouteSource() == null || MapSourceLoader.getTrafficSource() == null) {
            this.sourceManager = new MapSourceLoader(this);
         }

         this.memoryLoader = MapTileQueue.getInstance();
         this.diskLoader = MapTileQueue.getSecondaryInstance();
         // Setting 27 sizes the tile cache. A value of -1 falls back to 121 entries, and 0
         // installs a NullListener and returns early.
         int cacheSize = AppConfig.getInstance().getIntSetting(27);
         if (cacheSize == -1) {
            cacheSize = 121;
         }

         if (tileCache == null) {
            if (cacheSize == 0) {
               tileCache = new NullListener();
               return;
            }

            // Entries are ordered by AccessTimeComparator, and the cache is wrapped in a
            // SynchronizedDelegate before being shared.
            MemoryCache memoryCache = new MemoryCache(new AccessTimeComparator(), cacheSize);
            tileCache = new SynchronizedDelegate(memoryCache);
         }

      } else {
         throw new IllegalArgumentException("Input parameters are invalid");
      }
   }

   @Override
   public final Vector findResults(ItemList request) throws NBException {
      if (request == null) {
         throw new IllegalArgumentException("Invalid input parameter");
      } else {
         this.request = request;
         // For an unflagged request, a token from setting 26 that differs from the registry's
         // replaces it and clears the caches, persistent entries included, before any lookup.
         if (!request.getFlag()) {
            String token = AppConfig.getInstance().getSettings().getString(26);
            SourceRegistry registry = SourceRegistry.getInstance();
            if (!equalOrNull(token, registry.getToken())) {
               registry.setToken(token);
               this.clear(true);
            }
         }

         Vector tiles = request.getItems();
         // Removes cache hits and persistable misses from tiles, so afterwards tiles holds only
         // what is to be fetched.
         Vector cached = this.takeCachedTiles(tiles, request);
         TileKey firstTile = null;
         if (tiles.size() > 0) {
            firstTile = (TileKey)tiles.firstElement();
         }

         // The first remaining tile decides the queue for the whole batch: no source sends all
         // tiles to memoryLoader, and a source sends them to diskLoader.
         boolean hasSource = firstTile != null && firstTile.getSource() != null;
         // A flagged request queues and counts nothing and only returns the cache hits.
         if (!request.getFlag()) {
            int remaining = tiles.size();
            synchronized (this) {
               // Added rather than assigned, so tiles still outstanding from an earlier request
               // stay counted.
               this.pendingCount += remaining;
            }
            if (remaining > 0) {
               this.requestInProgress = true;
               if (!hasSource) {
                  this.memoryLoader.enqueue(tiles);
               } else {
                  this.diskLoader.enqueue(tiles);
               }
            } else {
               // With nothing to fetch, completion is reported before the cached tiles are
               // returned to the caller.
               this.listener.onRequestComplete(this);
            }

            if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
               MapStatistics.getInstance().cachedTiles += cached.size();
            }

            return cached;
         } else {
            return cached;
         }
      }
   }

   /**
    * Removes this handle's tiles from both queues. pendingCount is left as it is.
    */
   public final void cancelRequest() {
      if (this.memoryLoader != null) {
         this.memoryLoader.cancelFor(this);
      }

      if (this.diskLoader != null) {
         this.diskLoader.cancelFor(this);
      }

      this.requestInProgress = false;
   }

   public final boolean isRequestInProgress() {
      return this.requestInProgress;
   }

   /**
    * A transaction start is reported to the listener as a cancellation.
    */
   public final void onStart(Transaction transaction) {
      this.requestInProgress = false;
      this.listener.onRequestCancelled(this);
   }

   public final void onError(Transaction transaction, NBException error) {
      if (this.requestInProgress) {
         this.listener.onRequestError(error, this);
      }

   }

   public final void onProgress(Transaction transaction, int progress) {
      if (this.requestInProgress) {
         int total = this.request.getItems().size();
         // The incoming progress value is replaced by a share computed from pendingCount, for
         // example 10 items with 4 pending gives (10 - 4) * 100 / 10 = 60.
         progress = (total - this.pendingCount) * 100 / total;
         this.listener.onRequestProgress(progress, this);
      }

   }

   /**
    * Reported as a timeout, but only while a request is running.
    */
   public final void onComplete(Transaction transaction) {
      if (this.requestInProgress) {
         this.listener.onRequestTimedOut(this);
      }

      this.requestInProgress = false;
   }

   /**
    * Also reached from onPayload with null arguments when the last pending tile arrives.
    */
   public final void onResult(Transaction transaction, DataNode response) {
      try {
         this.requestInProgress = false;
         this.listener.onRequestComplete(this);
      } catch (Exception e) {
         Log2.logAt("Internal Exception on Map Tile Handling", 256L, (byte)2);
         Log2.logThrowable(e, 256L, (byte)2);
         this.listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, e), this);
      }

   }

   public final void onBaseMapSource(TileLayer2 source) {
      SourceRegistry registry = SourceRegistry.getInstance();
      // A source that differs from the registered one of its type clears the caches only if one
      // was registered before; the first source of a type is stored without clearing.
      if (!this.sameSource(source, registry.getSource(source.getType()))) {
         if (registry.getSource(source.getType()) != null) {
            this.clear(true);
         }

         if (source != null) {
            registry.setSource(source);
         }
      }

      // Unlike route and traffic sources, every base source is also passed on to the listener.
      if (this.listener != null) {
         this.listener.onNotify(source);
      }

   }

   public final void onRouteSource(TileLayer2 source) {
      SourceRegistry registry = SourceRegistry.getInstance();
      if (!this.sameSource(source, registry.getSource("route"))) {
         if (registry.getSource(source.getType()) != null) {
            this.clear(true);
         }

         if (source != null) {
            registry.setSource(source);
         }
      }

   }

   public final void onTrafficSource(TileLayer2 source) {
      SourceRegistry registry = SourceRegistry.getInstance();
      if (!this.sameSource(source, registry.getSource("traffic"))) {
         if (registry.getSource(source.getType()) != null) {
            this.clear(true);
         }

         if (source != null) {
            registry.setSource(source);
         }
      }

   }

   /**
    * Synchronized with onError(TileKey, Exception), so the countdown and the completion check see
    * a consistent pendingCount.
    */
   public final synchronized void onPayload(EncodedPayload payload) {
      TileKey tile = payload.getSource();
      // Unties the tile from this handle, which takeCachedTiles tied it to.
      tile.setTheme((Theme)null);
      String type = tile.getType();
      // Base layers other than custom_base_map are stored persistently, traffic for 290000 ms, and
      // other types with the plain put. auto_pin, custom_base_map and custom_overlay_map get a
      // lifetime taken from the tile's flags. Empty payloads are not stored, except for auto_pin.
      if (isBaseLayer(type) && !type.equals("custom_base_map")) {
         if (payload.getData() != null && payload.getData().length > 0) {
            GlobalCache.putPersistent(tile.getKey(), payload.getData(), false);
         } else if (FeatureFlags.DEBUG) {
            Log2.debug("MapTileHandleImpl: Bad map tile downloaded.");
         }
      } else if (type.equals("traffic")) {
         if (payload.getData() != null && payload.getData().length > 0) {
            GlobalCache.putWithTtl(tile.getKey(), payload.getData(), 290000L);
         } else if (FeatureFlags.DEBUG) {
            Log2.debug("MapTileHandleImpl: Bad traffic tile downloaded.");
         }
      } else if (!type.equals("auto_pin") && !type.equals("custom_base_map") && !type.equals("custom_overlay_map")) {
         if (payload.getData() != null && payload.getData().length > 0) {
            GlobalCache.put(tile.getKey(), payload.getData());
         }
      } else {
         // Flags below 10000 give a lifetime of 0, and flags above it lose the 10000 offset, so
         // 15000 becomes 5000. Exactly 10000, 0 and negative values pass through unchanged.
         long ttl = tile.getFlags();
         if (ttl > 0L && ttl < 10000L) {
            ttl = 0L;
         } else if (ttl > 10000L) {
            ttl -= 10000L;
         }

         if (payload.getData() != null && payload.getData().length > 0 || type.equals("auto_pin")) {
            GlobalCache.putWithTtl(tile.getKey(), payload.getData(), ttl);
         }
      }

      // Counted down for every payload, empty or not, whether or not a request is running.
      --this.pendingCount;
      if (this.requestInProgress) {
         this.listener.onUpdate(payload, this);
         // The last outstanding tile completes the request through onResult.
         if (this.pendingCount == 0) {
            this.onResult((Transaction)null, (DataNode)null);
         }
      }

      if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
         ++MapStatistics.getInstance().loadedTiles;
      }

   }

   /**
    * Errors that are not an NBException are wrapped with the loader's last error code, or 2001
    * when it has none, and the tile key goes into the message.
    */
   public final synchronized void onError(TileKey tile, Exception cause) {
      tile.setTheme((Theme)null);
      --this.pendingCount;
      NBException error;
      if (cause instanceof NBException) {
         error = (NBException)cause;
      } else {
         int errorCode = this.sourceManager.getLastError() == null ? 2001 : this.sourceManager.getLastError().getErrorCode();
         error = new NBException(errorCode, "Failed to retrieve tile, key=" + tile.getKey() + ", exception=" + cause.getMessage(), tile);
      }

      // Reaches the listener only while a request is running; a countdown to zero here does not
      // call onResult.
      this.onError((Transaction)null, error);
      if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
         ++MapStatistics.getInstance().failedTiles;
      }

   }

   final ApnResolver getTileSource() {
      return this.tileSource;
   }

   final MapSourceLoader getSourceManager() {
      return this.sourceManager;
   }

   /**
    * True for base_map, satellite, hybrid and custom_base_map.
    */
   private static boolean isBaseLayer(String type) {
      return !type.equals("base_map") && !type.equals("satellite") && !type.equals("hybrid") && !type.equals("custom_base_map") ? false : true;
   }

   /**
    * Walks backwards so removals do not shift tiles still to be visited, and the hits come back in
    * reverse input order. Flagged requests read with getCached and others with get. Each tile is
    * first tied to this handle and untied again on a hit. Persistable misses also leave the vector
    * but are not returned.
    */
   private Vector takeCachedTiles(Vector tiles, ItemList request) {
      int count = tiles.size();
      Vector cached = new Vector();

      for(int index = count - 1; index >= 0; --index) {
         TileKey tile = (TileKey)tiles.elementAt(index);
         tile.setTheme(this);
         String key = tile.getKey();
         byte[] data;
         if (request.getFlag()) {
            data = (byte[])GlobalCache.getCached(key);
         } else {
            data = (byte[])GlobalCache.get(key);
         }

         // an empty cached entry is a hit only for non-base layers
         boolean hit = data != null && (data.length != 0 || !isBaseLayer(tile.getType()));
         if (hit) {
            tile.setTheme((Theme)null);
            cached.addElement(new EncodedPayload(tile, data));
            tiles.removeElementAt(index);
         } else if (tile.isPersistable()) {
            tiles.removeElementAt(index);
         }
      }

      return cached;
   }

   @Override
   public final void clear(boolean persistent) {
      // Resets the shared tile cache, then passes persistent on to GlobalCache.clear.
      tileCache.startAll();
      GlobalCache.clear(persistent);
   }

   /**
    * Sources match when they are the same object, or both are non-null with equal type, generation
    * and URL, where two null strings count as equal. A type mismatch is logged.
    */
   private boolean sameSource(TileLayer2 first, TileLayer2 second) {
      if (first == second) {
         return true;
      } else if (first == null || second == null) {
         return false;
      } else if (!equalOrNull(first.getType(), second.getType())) {
         Log2.logAt("Comparing map source info with different types", 256L, (byte)4);
         return false;
      } else if (!equalOrNull(first.getGeneration(), second.getGeneration())) {
         return false;
      } else {
         return !equalOrNull(first.getUrl(), second.getUrl()) ? false : true;
      }
   }

   /**
    * Two nulls are equal; exactly one null is not.
    */
   private static boolean equalOrNull(String first, String second) {
      return first == null ? (second == null ? true : false) : first.equals(second);
   }
}
