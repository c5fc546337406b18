/*
 * Fetches the tile source descriptions and keeps each one in a static field per type (base map,
 * route, traffic, satellite, hybrid), so every loader and the static getters share them. The
 * constructor registers with the resource cache and starts a MapTileSourceRequest unless base,
 * route and traffic sources are all set already; onStart() fetches again. onSourceReady files each
 * source by its type and forwards it to the listener. The transaction callbacks drop the pending
 * request and record the last error for callers to read.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class MapSourceLoader implements TransactionListener, Listener {
   private MapSourceListener listener;
   /**
    * Null until a source of this type arrives; each later one replaces it.
    */
   private static TileLayer2 baseMapSource = null;
   private static TileLayer2 routeSource = null;
   private static TileLayer2 trafficSource = null;
   private static TileLayer2 satelliteSource = null;
   private static TileLayer2 hybridSource = null;
   private MapTileSourceRequest pendingFetch;
   private NBException lastError;

   public MapSourceLoader(MapSourceListener listener) {
      if (listener == null) {
         throw new IllegalArgumentException("Listener cannot be null");
      } else {
         this.listener = listener;
         AppConfig.getInstance().getResourceCache().addListener(this);
         // Satellite and hybrid are not checked, so a missing one of those alone does not start a
         // fetch.
         if (baseMapSource == null || routeSource == null || trafficSource == null) {
            this.fetchSources();
         }

      }
   }

   static TileLayer2 getBaseMapSource() {
      return baseMapSource;
   }

   static TileLayer2 getSatelliteSource() {
      return satelliteSource;
   }

   static TileLayer2 getHybridSource() {
      return hybridSource;
   }

   static TileLayer2 getRouteSource() {
      return routeSource;
   }

   static TileLayer2 getTrafficSource() {
      return trafficSource;
   }

   final NBException getLastError() {
      return this.lastError;
   }

   private void fetchSources() {
      // Keeps at most one fetch outstanding per loader: a running one is cancelled before the new
      // one starts.
      if (this.pendingFetch != null) {
         this.pendingFetch.cancel();
      }

      this.pendingFetch = new MapTileSourceRequest(this);
      this.pendingFetch.start();
   }

   public final void onStart() {
      this.fetchSources();
   }

   final void onSourceReady(TileLayer2 source) {
      // Types other than these five are ignored. Satellite and hybrid are also passed to
      // onBaseMapSource, so the listener must tell them apart by getType().
      if (source.getType().equals("base_map")) {
         baseMapSource = source;
         this.listener.onBaseMapSource(source);
         // With QA logging on, base, traffic and route URLs are written under the tags 0, 1 and 2
         // respectively.
         if (FeatureFlags.qaLogging) {
            ConfigWriter.write((byte)0, baseMapSource.getUrl());
         }
      } else if (source.getType().equals("route")) {
         routeSource = source;
         this.listener.onRouteSource(source);
         if (FeatureFlags.qaLogging) {
            ConfigWriter.write((byte)2, routeSource.getUrl());
         }
      } else if (source.getType().equals("traffic")) {
         trafficSource = source;
         this.listener.onTrafficSource(source);
         if (FeatureFlags.qaLogging) {
            ConfigWriter.write((byte)1, trafficSource.getUrl());
         }
      } else if (source.getType().equals("satellite")) {
         satelliteSource = source;
         this.listener.onBaseMapSource(source);
      } else if (source.getType().equals("hybrid")) {
         hybridSource = source;
         this.listener.onBaseMapSource(source);
      }

   }

   /**
    * Every transaction callback except onProgress drops the pending request, so the next
    * fetchSources has nothing to cancel.
    */
   public final void onStart(Transaction transaction) {
      this.pendingFetch = null;
   }

   public final void onError(Transaction transaction, NBException error) {
      this.pendingFetch = null;
      // MapTileHandle.onError reads this through getLastError for tiles that fail without an
      // NBException.
      this.lastError = error;
      Log2.logThrowable(error, 268435456L, (byte)2);
   }

   public final void onProgress(Transaction transaction, int progress) {
   }

   /**
    * Records error 4101, which MapTileHandle.onError uses as the error code for failed tiles.
    */
   public final void onComplete(Transaction transaction) {
      this.pendingFetch = null;
      // Replaces any error stored earlier by onError.
      this.lastError = new NBException(NBException.NE_TPS_EXTERNAL_TIMEOUT, "Map tile source url timeout");
      Log2.logAt("Timeout when requesting tile map url", 268435456L, (byte)2);
   }

   public final void onResult(Transaction transaction, DataNode response) {
      this.pendingFetch = null;
   }

   public final void onStop() {
   }
}
