package nav.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.alvatec.common.NBIContext;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

/**
 * What the parts of the map (layers, projection, renderer, animations, gestures) ask of the map
 * that holds them. MapLayers is the map.
 */
public interface MapContext {

	/**
	 * The base of every part of the map. A part knows its context, its name, its parent and its
	 * settings; the map itself is the root of the parent chain, and the part asks it for the
	 * shared state (zoom, center, projection, view).
	 */
	public static class MapElement {
		private final NBIContext context;
		private final String name;
		private MapElement parent;
		private MapState settings;
		private boolean visible = true;
		private boolean active = true;
		private boolean pinStorage;
		private int layerId;

		protected MapElement(NBIContext context, String name, MapElement parent, MapState settings) {
			this.context = context;
			this.name = name;
			this.parent = parent;
			this.settings = settings;
		}

		public final String getName() {
			return name;
		}

		public final NBIContext getNbiContext() {
			return context;
		}

		public final NBIContext getNBIContext() {
			return context;
		}

		public final NBIContext getHost() {
			return context;
		}

		public final MapElement getParent() {
			return parent;
		}

		/**
		 * The element that holds this one: the map for its own layers, the layer manager for
		 * the pin layers.
		 */
		public final MapElement getOwner() {
			return parent;
		}

		/**
		 * The map at the root of the parent chain.
		 */
		private MapLayers root() {
			MapElement e = this;
			while (e.parent != null) {
				e = e.parent;
			}
			return (MapLayers) e;
		}

		public MapLayers getMapContext() {
			return root();
		}

		public MapLayers getContext() {
			return root();
		}

		public MapLayers getMapView() {
			return root();
		}

		/**
		 * The layer manager that holds this element, or the map's.
		 */
		public MapLayerManager getLayerManager() {
			for (MapElement e = parent; e != null; e = e.parent) {
				if (e instanceof MapLayerManager) {
					return (MapLayerManager) e;
				}
			}
			return root().getLayerManager();
		}

		public MapState getSettings() {
			return settings;
		}

		public MapState getMapSettings() {
			return settings;
		}

		public MapState getMapState() {
			return settings;
		}

		public MapContext getTileRequestManager() {
			return root();
		}

		public MapContext getTileProvider() {
			return root();
		}

		public MapContext getUserParameterProvider() {
			return root();
		}

		public MapOverlayListener getMapListener() {
			return root().getPinEventListener();
		}

		public ResourceCache getResourceCache() {
			return root().getResourceCache();
		}

		public ResourceCache getStrings() {
			return root().getResourceCache();
		}

		public MapProjection getProjection() {
			return root().getProjection();
		}

		public AnimationController getAnimationController() {
			return root().getAnimator();
		}

		public AnimationController getAnimator() {
			return root().getAnimator();
		}

		public MapOverlayListener getPinEventListener() {
			return root().getPinEventListener();
		}

		public MapViewport getViewport() {
			return root().getMapOverlay();
		}

		public View getView() {
			return root().getHostView();
		}

		public Rectangle getViewRect() {
			return root().getScreenRect();
		}

		public Rectangle getScreenRect() {
			return root().getScreenRect();
		}

		public int getZoomLevel() {
			return root().getZoomLevel();
		}

		public int getMinZoom() {
			return root().getMinZoom();
		}

		public int getMaxZoom() {
			return root().getMaxZoom();
		}

		public Coordinates getCenter() {
			return root().getCenter();
		}

		public double getCenterLatitude() {
			return root().getCenterLatitude();
		}

		public double getCenterLongitude() {
			return root().getCenterLongitude();
		}

		/**
		 * The scale of a pinch in progress (its scale is 1 when none is).
		 */
		public ScaleGestureHandler getScale() {
			return root().getScaleGestureHandler();
		}

		public boolean isScaled() {
			return root().isScaling();
		}

		public boolean isScaling() {
			return root().isScaling();
		}

		public int dpToPx(int dp) {
			Context c = ((AppRuntime) context.getInternalObject()).getAndroidContext();
			return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
		}

		public void post(Runnable r) {
			root().post(r);
		}

		public boolean isVisible() {
			return visible;
		}

		public boolean isLayerVisible() {
			return isVisible();
		}

		/**
		 * Whether the layer shows now; overlays that can be switched off add their own state.
		 */
		public boolean isDisplayed() {
			return isVisible();
		}

		public boolean isLayerOn() {
			return isVisible();
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		boolean isActive() {
			return active;
		}

		public void setActive(boolean active, boolean redraw) {
			this.active = active;
			if (redraw) {
				requestUpdate(false);
			}
		}

		public int getLayerId() {
			return layerId;
		}

		public void setLayerId(int layerId) {
			this.layerId = layerId;
		}

		public void setPinStorage(boolean pinStorage) {
			this.pinStorage = pinStorage;
		}

		public boolean isOverlay() {
			return false;
		}

		public boolean isTrafficAvailable() {
			return true;
		}

		/**
		 * The scale mode of a pinch: set while a pinch scales the map.
		 */
		public boolean isScaleMode() {
			return settings.isScaleMode();
		}

		public void setScaleMode(boolean enabled) {
			settings.setScaleMode(enabled);
			root().setScaling(enabled);
		}

		public void setInteractive(boolean interactive) {
			root().setInteractive(interactive);
		}

		public void requestUpdate(boolean force) {
			root().requestUpdate(force);
		}

		public void updateLayers(boolean redraw, boolean force) {
			root().redraw(redraw, force);
		}

		public void invalidate(MapElement element, Rectangle bounds) {
			root().onPositionChanged(element, bounds);
		}

		public void centerMap(double latitude, double longitude, boolean animate, boolean announce) {
			root().panTo(latitude, longitude, animate, announce, false);
		}

		public void centerOn(double latitude, double longitude, boolean animate, boolean announce) {
			root().panTo(latitude, longitude, animate, announce, false);
		}

		public void moveTo(double latitude, double longitude, boolean animate, boolean announce) {
			root().panTo(latitude, longitude, animate, announce, false);
		}

		public void panBy(int dx, int dy, boolean animate, boolean announce) {
			root().pan(dx, dy, animate, announce);
		}

		public void scrollBy(int dx, int dy, boolean animate, boolean announce) {
			root().pan(dx, dy, animate, announce);
		}

		public void scrollByY(int dy, boolean animate, boolean announce) {
			root().pan(0, dy, animate, announce);
		}

		public void setZoomLevel(int zoom, boolean announce, boolean animate) {
			root().setZoomInternal(zoom, animate, false);
		}

		/**
		 * Zooms to the level keeping the map point under the view point (x, y) where it is.
		 */
		public void zoomAround(int zoom, boolean announce, boolean animate, int x, int y) {
			root().zoomAround(zoom, announce, x, y);
		}

		/**
		 * Whole zoom levels that a pinch scale stands for: 2 is one level in, 0.5 one out.
		 */
		public int zoomStepForScale(float scale) {
			return Math.round((float) (Math.log(scale) / Math.log(2)));
		}

		public float scaleForZoomStep(int step) {
			return (float) Math.pow(2, step);
		}

		/**
		 * Ends a pinch: the map takes the zoom level that the pinch scale stands for.
		 */
		public void finishScaling() {
			MapLayers map = root();
			int step = zoomStepForScale(map.getScaleGestureHandler().scale);
			if (step != 0) {
				int zoom = Math.max(map.getMinZoom(), Math.min(map.getMaxZoom(), map.getZoomLevel() + step));
				map.setZoomInternal(zoom, false, false);
			}
		}

		public void destroy() {
			parent = null;
		}

		public void onLowMemory() {
		}

		protected void onPause() {
		}

		protected void onFocusChanged(boolean focused) {
		}

		public boolean hasPendingWork() {
			return false;
		}

		public void draw(Canvas canvas, Rectangle bounds, boolean animating) {
		}

		/**
		 * Draws what lies above the tiles (pins, markers).
		 */
		public void drawChildren(Canvas canvas, Rectangle bounds, boolean animating) {
		}

		protected void reset() {
		}

		protected void update(boolean async) {
		}

		public boolean needsRefresh() {
			return false;
		}

		public boolean refresh() {
			return false;
		}

		public boolean handleInputEvent(InputEvent event) {
			return false;
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public boolean handleDoubleTapEvent(MotionEvent e) {
			return false;
		}

		public boolean handleShowPress(MotionEvent e) {
			return false;
		}

		public boolean handleLongPress(MotionEvent e) {
			return false;
		}

		public boolean onKeyPressed(KeyEventWrapper event) {
			return false;
		}

		public boolean onKeyReleased(KeyEventWrapper event) {
			return false;
		}

		public boolean onKeyInput(KeyInputEvent event) {
			return false;
		}

		public boolean onTouchInput(TouchInputEvent event) {
			return false;
		}

		public boolean onPinch(ResultEvent event) {
			return false;
		}

		public boolean onTouch(TouchEventItem event) {
			return false;
		}
	}

	/**
	 * Map log: debug lines go to the platform log when debugging is on.
	 */
	public static final class Logger {
		public static void debug(String tag, String message) {
			if (FeatureFlags.DEBUG) {
				android.util.Log.d(tag, message);
			}
		}

		public static void log(String tag, String message) {
			if (FeatureFlags.DEBUG) {
				android.util.Log.i(tag, message);
			}
		}
	}

	public static final Logger logger = new Logger();
	public static final Logger Log = logger;

	/**
	 * Builds the layers that the layer manager holds.
	 */
	public static final class LayerFactory {
		public static CompassLayer createLocationLayer(NBIContext context, String name, MapLayerManager parent,
				MapSettings settings) {
			return new CompassLayer(context, name, parent, settings);
		}

		public static PinLayer createPinLayer(NBIContext context, String name, MapLayerManager parent,
				MapSettings settings) {
			return new PinLayer(context, name, parent, settings);
		}

		public static PinLayer createPinLayer(NBIContext context, String name, MapLayerManager parent,
				MapSettings settings, int layerId) {
			PinLayer layer = new PinLayer(context, name, parent, settings);
			layer.setLayerId(layerId);
			return layer;
		}
	}

	/**
	 * Keeps a renderer's zoom level in step with the map's.
	 */
	public static final class ViewportListener {
		private final ViewportRenderer renderer;

		public ViewportListener(ViewportRenderer renderer) {
			this.renderer = renderer;
		}

		public final ViewportRenderer getRenderer() {
			return renderer;
		}
	}

	/**
	 * Whether the renderer may match bitmap slots of old pages to new ones.
	 */
	public interface RenderConfig {
		boolean isEngineReady();

		boolean isDuplicateCheckEnabled();
	}

	/**
	 * Vertical scrolling of the map: free, or limited to a range.
	 */
	public interface VerticalScroll {
		boolean isFreeScroll();

		int getScrollY();
	}

	void addMapListener(ViewportListener listener);

	int getViewHeight();

	RenderConfig getOptions();

	VerticalScroll getVerticalScroll();

	int getScrollLimit();

	int getTileSize();

	Bitmap.Config getBitmapConfig();

	int getZoomLevel();

	int getMinZoom();

	int getMaxZoom();

	int getMinZoomLevel();

	int getMaxZoomLevel();

	int getAllowedZoom(int zoom);

	/**
	 * The map scale at a zoom level: how many levels it lies below the closest zoom.
	 */
	int scaleForZoom(int zoom);

	int zoomOutAdjust(int zoom);

	boolean isHighDensity();

	boolean isAnimating();

	void setAnimating(boolean animating);

	boolean isInteractive();

	ElementRegistry getElementRegistry();

	MapElement getActiveOverlay();

	double getCenterLatitude();

	double getCenterLongitude();

	Rectangle getScreenBounds();

	Rectangle getScreenRect();

	MapViewport getMapOverlay();

	MapViewport getMarkerOverlay();

	MapViewport getRenderer();

	MapProjection getProjection();

	TileManager getTileManager();

	Vector getTiles();

	MapLayerManager getPinLayers();

	Vector getTileKeys(TileLayer layer);

	void requestRefresh(TileLayer layer);

	String getParameters(com.alvatec.map.android.MapView.UserParameterCallbackListener callback,
			com.alvatec.map.android.CustomLayer layer, int x, int y, int zoom, String name, int nameLength,
			Object userData);

	void drawOverlays(Canvas canvas, Rectangle bounds, boolean animating, boolean force);

	void prepareDraw();

	void prepareZoom();

	void setHidden(boolean hidden);

	void setActive(boolean active, boolean redraw);

	void setDirty(boolean dirty);

	void setTrackingEnabled(boolean enabled);

	void refreshElement(MapElement element);

	void addLayer(MapElement layer);

	void removeLayer(MapElement layer);

	void addTileLayer(TileLayer layer);

	void removeTileLayer(TileLayer layer);

	void requestUpdate(boolean force);

	void redraw(boolean redraw, boolean force);

	void onPositionChanged(MapElement element, Rectangle bounds);

	void onZoomAnimationComplete(boolean immediate);

	void pan(double latitude, double longitude, boolean animate, boolean announce);

	void pan(int dx, int dy, boolean animate, boolean announce);

	void panTo(double latitude, double longitude, boolean animate, boolean announce, boolean force);

	void panAndZoomTo(double latitude, double longitude, int zoom, boolean animate, boolean announce);

	boolean zoomToBounds(Coordinates corner1, Coordinates corner2, Rectangle rect, boolean fullZoomOut, int maxZoom,
			boolean animate);

	void fling(float velocityX, float velocityY);

	int getSelectedPinId();

	Pin getPin(int index);

	int getNextPin(POILayer layer, int index);

	int getPrevPin(POILayer layer, int index);

	boolean selectPin(int index, boolean expandBubble);
}
