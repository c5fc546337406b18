package nav.sdk;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

/**
 * Process-wide singleton holding the base map type, from which tile size and zoom limits are
 * derived.
 */
public final class MapTileSettings {

	 private static MapTileSettings instance;
	 private AppRuntime mapContext;
	 private PrefsStore mapTypeRegistry;
	 private TileLayer2 baseMapType;
	 
	 public static synchronized MapTileSettings getInstance() {
		 if (instance == null) {
			 instance = new MapTileSettings();
		 }
		 return instance;
	 }

	 /**
	  * Initializes the settings once with the given runtime and loads the stored base map type.
	  */
	 public final void init(AppRuntime app) {
		 
		 // Only a call made while no context is held takes effect. After release(), init runs
		 // again.
		 if (mapContext == null) {
			 mapContext = app;
			 mapTypeRegistry = new PrefsStore(app);
			 baseMapType = loadMapType("base_map");
			 
			 app.addLifecycleListener(new LifecycleListener() {
					public void onLowMemory() {
						
					}

					public void onContextDestroy() {
						// release references when the context is destroyed
						MapTileSettings.this.release();
					}

				    public void onStartLingerTimer()
				    { 
						// Starting the linger timer clears the TileKey cache.
						TileKey.clearCache();
				    }
				    public void onCancelLingerTimer()
				    {
				    }

				    public void onClearCache()
				    {
				    }				
				});
		 }
	 }

	 /**
	  * Releases all held references.
	  */
	 public final void release() {
		 baseMapType = null;
		 mapTypeRegistry = null;
		 mapContext = null;
	 }

	 private TileLayer2 loadMapType(String key) {
		 TileLayer2 mapType = mapTypeRegistry.loadSource(key);

		 return mapType;
	 }

	 public final TileLayer2 getBaseMapType() {
		 return baseMapType;
	 }

	 /**
	  * 64-px tiles lower the zoom by 2 and 128-px tiles by 1; 256 leaves it as is. For example,
	  * zoom 10 with 128-px tiles gives 9. zoomInAdjust is the reverse.
	  */
	 public final int zoomOutAdjust(int zoom) {
		 int tileSize = getTileSize();
		 if (tileSize == 64) {
			 zoom -= 2;
		 } else if (tileSize == 128) {
			 zoom--;
		 }
		 return zoom;
	 }
		
	 public final int zoomInAdjust(int zoom) {
		 int tileSize = getTileSize();
		 if (tileSize == 64) {
			 zoom += 2;
		 } else if (tileSize == 128) {
			 zoom++;
		 }
		 return zoom;
	 }

	 public final int getMinZoomForDisplay() {
		 return zoomOutAdjust(getMinZoom());
	 }

	 public final int getMaxZoomForDisplay() {
		 return zoomOutAdjust(getMaxZoom());
	}

	 public final void setBaseMapType(TileLayer2 type) {
		 // The type is saved only when it differs in zoom range, tile size or type name. type must
		 // not be null once a base type exists.
		 boolean changed = baseMapType == null || !isSameMapType(type, baseMapType);

		 if (changed) {
			 mapTypeRegistry.saveSource("base_map", type);
			 // refresh cache
			 baseMapType = loadMapType("base_map");
		 }
	 }

	 public final int getTileSize() {
		 int size = 256;

		 // Default is 256. With no base type but a context, a display whose longer side is under
		 // 640 gets 128; 480x800 keeps 256.
		 if (baseMapType != null) {
			 size = baseMapType.getTileSize();
		 } else if (mapContext != null) {
			 // derive the default from the display size
			 WindowManager wm = (WindowManager) mapContext.getAndroidContext().getSystemService(
					 Context.WINDOW_SERVICE);
			 Display dp = wm.getDefaultDisplay();
			 int wh = dp.getWidth();
			 int h = dp.getHeight();
			 int max = wh > h ? wh : h;

			 if (max < 640) {
				 // smaller displays use 128 pixel tiles
				 size = 128;
			 }
		 }
		 return size;
	}

	 public final int getMinZoom() {
		 int minZoom = 1;

		 // Without a base type the zoom range is 1 to 19.
		 if (baseMapType != null) {
			 minZoom = baseMapType.getMinZoom();
		 }
		 return minZoom;
	 }

	 public final int getMaxZoom() {
		 int maxZoom = 19;

		 if (baseMapType != null) {
			 maxZoom = baseMapType.getMaxZoom();
		 }

		 return maxZoom;
	 }

	 /**
	  * Tests whether two map types have the same zoom range, tile size and type.
	  * @param firstType - first map type to compare
	  * @param secondType - second map type to compare
	  * @return <code>true</code> if equal, <code>false</code> otherwise
	  */
	 public static boolean isSameMapType(TileLayer2 firstType, TileLayer2 secondType) {
		 // Type names are compared ignoring case. Null arguments throw.
		 if (firstType.getMinZoom() == secondType.getMinZoom() 
				 && firstType.getMaxZoom() == secondType.getMaxZoom() 
				 && firstType.getTileSize() == secondType.getTileSize() 
				 && firstType.getType().equalsIgnoreCase(secondType.getType())) {
			 return true;
		 }

		 return false;
	 }
}
