/*
 * Runs an Android map view. It keeps a center latitude and longitude and an internal zoom level,
 * converts between public and internal zoom through MapTileSettings, and owns the projection, two
 * viewports, the animation controller, the scale gesture handler and a tile store. init stacks the
 * layers in a registry: base, traffic and route tile layers, a layer manager for pins, and a
 * gesture handler. Every center or zoom change ends in announce, which refreshes the projection,
 * marks the map dirty, reports only what changed and posts an invalidate; the next onDraw then
 * updates the tile layers and paints pages and pins. Arriving tiles are handed to layers on the
 * handler's thread, and input goes to the visible top-level elements until one consumes it;
 * destroy must come last, since it clears the view and handler.
 */
package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapConfiguration;
import com.alvatec.map.android.MapLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

/**
 * The map: the root of its layers. It keeps the center and zoom, the projection, the renderer
 * that holds the tile pages, the animations and the gesture handler, asks the tile store for the
 * tiles of its tile layers and draws the tiles, then the pins, on the view's canvas.
 */
public class MapLayers extends TileLayer implements MapContext, MapContext.RenderConfig, MapContext.VerticalScroll {
	/**
	 * Registry names of the three built-in tile layers that init creates.
	 */
	private static final String BASE_MAP_LAYER = "NBI_MAP_LAYER";
	private static final String TRAFFIC_LAYER = "NBI_TRAFFIC_LAYER";
	private static final String ROUTE_LAYER = "NBI_ROUTE_LAYER";

	/**
	 * Read during init for the starting zoom, center and place, and later only by
	 * isForce256Enabled.
	 */
	private final MapConfiguration configuration;
	/**
	 * Receives center, zoom, resize, paint and visibility notifications; announce, resize and
	 * onDraw check it for null before calling it.
	 */
	private final MapOverlayListener callbacks;
	/**
	 * Both this and the handler are set to null by destroy, and the methods that use them check
	 * for null first.
	 */
	private View view;
	private Handler handler;
	private final Rectangle screenRect = new Rectangle();
	private final Paint paint = new Paint();

	/**
	 * Internal zoom scale. toPublicZoom maps it to the caller's scale, and the setters pass new
	 * values through clampZoom.
	 */
	private int zoomLevel;
	private double centerLatitude;
	private double centerLongitude;
	/**
	 * The center and public zoom last reported to the listener. announce compares against them to
	 * decide which change flags to send, then overwrites them.
	 */
	private int announcedZoom;
	private double announcedLatitude;
	private double announcedLongitude;

	/**
	 * Holds every layer. Drawing, updating and input dispatch all walk its elements, and destroy
	 * replaces it with an empty registry.
	 */
	private ElementRegistry layers = new ElementRegistry();
	private Vector<ViewportListener> mapListeners = new Vector<ViewportListener>();
	private ZoomLevelMap projection;
	/**
	 * The renderer that holds the tile pages and their bitmap. markerOverlay is refreshed
	 * alongside it, and both are rebuilt when the tile size changes.
	 */
	private MapViewport mapOverlay;
	private MapViewport markerOverlay;
	private AnimationController animator;
	private ScaleGestureHandler scaleHandler;
	private MapLayerManager layerManager;
	private TileLayer baseMapLayer;
	private TileLayer trafficLayer;
	private RouteOverlay routeLayer;
	/**
	 * Fetches tiles and reports them to TileArrivals. destroy sets it to null.
	 */
	private MapTileHandlerDecorator tileStore;
	/**
	 * Created on first use by getResourceCache.
	 */
	private ResourceCache resourceCache;
	private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	/**
	 * Set while a pan, fling or animated zoom started here runs. isAnimating also asks the
	 * animator, so this can be false while the map still moves.
	 */
	private boolean animating;
	private boolean interactive;
	private boolean scaling;
	/**
	 * Starts true so the first onDraw refreshes the viewports and updates the tile layers. onDraw
	 * clears it, and announce, requestUpdate and resize set it again.
	 */
	private boolean dirty = true;
	/**
	 * When true, onDraw still paints the tiles but skips drawOverlays, so pins and other non-tile
	 * layers vanish.
	 */
	private boolean hidden;
	private boolean trackingEnabled = true;

	/**
	 * The third argument to super is null, while every layer created here is given this map
	 * instead. topLevel later keeps only the elements whose parent is this map.
	 */
	protected MapLayers(MapConfiguration configuration, MapOverlayListener callbacks, View view, Handler handler,
			MapSettings settings) {
		super(configuration.getNBIContext(), "NBI_MAP", null, settings);
		this.configuration = configuration;
		this.callbacks = callbacks;
		this.view = view;
		// Falls back to a main-looper handler, so post and refreshControls still deliver when the
		// caller passes none.
		this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
		// Set before any decoding, so tile bitmaps decode as RGB_565 without alpha.
		decodeOptions.inPreferredConfig = getBitmapConfig();
	}

	/**
	 * Creates the map for a view, centered and zoomed as the configuration says.
	 */
	public static MapLayers create(MapConfiguration configuration, MapOverlayListener callbacks, View view,
			Handler handler, Rectangle viewRect) {
		MapSettings settings = new MapSettings();
		// With no view rectangle the bounds are empty. onDraw then returns at once until resize
		// supplies a non-zero size.
		settings.setBounds(viewRect != null ? viewRect : new Rectangle());

		MapLayers map = new MapLayers(configuration, callbacks, view, handler, settings);
		map.init(viewRect);
		return map;
	}

	/**
	 * Order matters here. Center and zoom are set before the projection is built, and baseMapLayer
	 * and mapOverlay must exist before setRoadMapType, which calls refreshElement and
	 * mapOverlay.invalidate.
	 */
	private void init(Rectangle viewRect) {
		NBIContext ctx = getNbiContext();
		MapSettings settings = (MapSettings) getSettings();
		if (viewRect != null) {
			screenRect.set(viewRect);
		}
		// The configuration's zoom is on the public scale, so it is converted to the internal one.
		zoomLevel = MapTileSettings.getInstance().zoomInAdjust(configuration.getZoom());
		Coordinates center = configuration.getCenter();
		// Without a configured center the center stays at 0,0 until the place fallback further
		// down.
		if (center != null) {
			centerLatitude = center.getLatitude();
			centerLongitude = center.getLongitude();
		}

		projection = new ZoomLevelMap(this);
		mapOverlay = new MapViewport(ctx, this);
		markerOverlay = new MapViewport(ctx, this);
		// A first refresh from the configured center. It runs again at the end of init because the
		// place fallback can still move the center.
		projection.refreshView(this);
		scaleHandler = new ScaleGestureHandler(this);
		// onDraw reads scaleHandler.scale and focus on every frame, so they are reset before the
		// first frame.
		scaleHandler.reset();
		animator = new AnimationController(this, view);
		tileStore = new MapTileHandlerDecorator(this, new TileArrivals(), ctx);

		baseMapLayer = new TileLayer(ctx, BASE_MAP_LAYER, this, (MapSettings) settings.copy());
		// The value is chosen by isHighDensity (display density of at least 1.5), and the traffic,
		// route and custom layers copy it from here.
		baseMapLayer.setLanguage(isHighDensity() ? "192" : "96");
		baseMapLayer.setApiKey("png");
		baseMapLayer.setDrawEnabled(true);
		// Layer ids order the parts: tiles are drawn from the base up, and input reaches the pin
		// layers (under the layer manager) before the gestures.
		baseMapLayer.setLayerId(1);
		addLayer(baseMapLayer);

		trafficLayer = new TileLayer(ctx, TRAFFIC_LAYER, this, (MapSettings) settings.copy());
		trafficLayer.setTileType("traffic");
		trafficLayer.setApiKey("png");
		trafficLayer.setLanguage(baseMapLayer.getLanguage());
		trafficLayer.setDrawEnabled(true);
		// Traffic tiles stay hidden until showTrafficLayer turns them on.
		trafficLayer.setVisible(false);
		trafficLayer.setLayerId(2);
		addLayer(trafficLayer);

		routeLayer = new RouteOverlay(ctx, ROUTE_LAYER, this, (MapSettings) settings.copy());
		routeLayer.setTileType("route");
		routeLayer.setApiKey("png");
		routeLayer.setLanguage(baseMapLayer.getLanguage());
		routeLayer.setDrawEnabled(true);
		// Hidden until showRouteLayer receives at least one maneuver list.
		routeLayer.setVisible(false);
		routeLayer.setLayerId(3);
		addLayer(routeLayer);

		// Receives the map's own settings object instead of a copy, as the gesture handler does.
		// The tile layers above each get a copy.
		layerManager = new MapLayerManager(ctx, "NBI_LAYER_MANAGER", this, settings);
		layerManager.setLayerId(20000);
		addLayer(layerManager);
		// No layer id is set for the gesture handler here.
		addLayer(new MapGestureHandler(ctx, "NBI_GESTURES", this, settings));

		// Selects the road tiles and marks the base layer for reloading.
		setRoadMapType();
		Coordinates center2 = configuration.getCenter();
		// The place's location is used only when the configuration gives no center.
		if (center2 == null && configuration.getPlace() != null && configuration.getPlace().getLocation() != null) {
			centerLatitude = configuration.getPlace().getLocation().getLatitude();
			centerLongitude = configuration.getPlace().getLocation().getLongitude();
		}
		projection.refreshView(this);
		// Sets the baseline that announce compares against, so the first announce reports only
		// changes made after startup.
		announcedZoom = toPublicZoom(zoomLevel);
		announcedLatitude = centerLatitude;
		announcedLongitude = centerLongitude;
	}

	//*******************************************************************
	//* state
	//*******************************************************************

	public final MapLayerManager getLayerManager() {
		return layerManager;
	}

	public final MapOverlayListener getPinEventListener() {
		return callbacks;
	}

	public final View getHostView() {
		return view;
	}

	public final ScaleGestureHandler getScaleGestureHandler() {
		return scaleHandler;
	}

	final void setScaling(boolean scaling) {
		this.scaling = scaling;
	}

	public final boolean isScaling() {
		return scaling;
	}

	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public final boolean isInteractive() {
		return interactive;
	}

	public final void post(Runnable r) {
		if (handler != null) {
			handler.post(r);
		}
	}

	/**
	 * On the internal scale. Callers on the public scale convert with toPublicZoom.
	 */
	public final int getZoomLevel() {
		return zoomLevel;
	}

	public final int getTileSize() {
		return MapTileSettings.getInstance().getTileSize();
	}

	/**
	 * The lowest zoom level a caller may set, in the public scale: the base map source's.
	 */
	public final int getMinZoom() {
		return MapTileSettings.getInstance().getMinZoomForDisplay();
	}

	public final int getMaxZoom() {
		return MapTileSettings.getInstance().getMaxZoomForDisplay();
	}

	public final int getMinZoomLevel() {
		return MapTileSettings.getInstance().getMinZoom();
	}

	public final int getMaxZoomLevel() {
		return MapTileSettings.getInstance().getMaxZoom();
	}

	public final int toPublicZoom(int zoom) {
		return MapTileSettings.getInstance().zoomOutAdjust(zoom);
	}

	public final int toInternalZoom(int zoom) {
		return MapTileSettings.getInstance().zoomInAdjust(zoom);
	}

	/**
	 * Difference from the highest public display zoom. For example, with a maximum of 20, zoom 15
	 * gives 5.
	 */
	public final int scaleForZoom(int zoom) {
		return getMaxZoom() - zoom;
	}

	public final int zoomOutAdjust(int zoom) {
		return toPublicZoom(zoom);
	}

	/**
	 * Converts a public zoom to the internal scale and caps it at the maximum internal level. No
	 * lower bound is applied.
	 */
	public final int getAllowedZoom(int zoom) {
		return Math.min(toInternalZoom(zoom), getMaxZoomLevel());
	}

	/**
	 * Builds a new Coordinates on each call, so changing the result does not move the map.
	 */
	public final Coordinates getCenter() {
		return new Coordinates(centerLatitude, centerLongitude);
	}

	public final double getCenterLatitude() {
		return centerLatitude;
	}

	public final double getCenterLongitude() {
		return centerLongitude;
	}

	/**
	 * Returns the map's own rectangle, which resize writes into. A caller that modifies it changes
	 * the map's screen bounds.
	 */
	public final Rectangle getScreenBounds() {
		return screenRect;
	}

	public final Rectangle getScreenRect() {
		return screenRect;
	}

	/**
	 * Integer division. A rectangle at left 10 with width 481 gives 10 + 240 = 250.
	 */
	public final int getCenterX() {
		return screenRect.getLeft() + screenRect.getWidth() / 2;
	}

	public final int getCenterY() {
		return screenRect.getTop() + screenRect.getHeight() / 2;
	}

	/**
	 * The height of the whole map at this zoom, in pixels.
	 */
	public final int getViewHeight() {
		// The tile size doubled once per zoom level. For example, 256-pixel tiles at level 3 give
		// 256 << 3 = 2048.
		return getTileSize() << zoomLevel;
	}

	public final MapProjection getProjection() {
		return projection;
	}

	public final MapViewport getMapOverlay() {
		return mapOverlay;
	}

	public final MapViewport getMarkerOverlay() {
		return markerOverlay;
	}

	/**
	 * The same viewport object as getMapOverlay.
	 */
	public final MapViewport getRenderer() {
		return mapOverlay;
	}

	public final AnimationController getAnimator() {
		return animator;
	}

	public final ResourceCache getResourceCache() {
		if (resourceCache == null) {
			resourceCache = new ResourceCache(getNbiContext());
		}
		return resourceCache;
	}

	public final boolean isHighDensity() {
		// False once destroy has cleared the view, and then init or a later caller gets the
		// low-density choice.
		return view != null && view.getResources().getDisplayMetrics().density >= 1.5f;
	}

	public final Bitmap.Config getBitmapConfig() {
		// Used for tile decoding. createImage makes ARGB_8888 images on its own.
		return Bitmap.Config.RGB_565;
	}

	protected final BitmapFactory.Options getDecodeOptions() {
		return decodeOptions;
	}

	public final TileManager getTileSet() {
		return mapOverlay.getTileSet();
	}

	public final TileManager getTileManager() {
		return mapOverlay.getTileSet();
	}

	/**
	 * Copies the page set's tiles into a new vector, so later changes to the set do not appear in
	 * the result.
	 */
	public final Vector getTiles() {
		Vector tiles = new Vector();
		TileManager set = mapOverlay.getTileSet();
		for (int i = 0; i < set.size(); i++) {
			tiles.addElement(set.getTile(i));
		}
		return tiles;
	}

	public final SearchResultProvider getTileStore() {
		return tileStore;
	}

	/**
	 * The map implements RenderConfig and VerticalScroll itself, so this and getVerticalScroll
	 * return the map.
	 */
	public final RenderConfig getOptions() {
		return this;
	}

	public final boolean isEngineReady() {
		return false;
	}

	public final boolean isDuplicateCheckEnabled() {
		return true;
	}

	/**
	 * What a page shows where no tile has come yet: none, so the page is filled white.
	 */
	public final Bitmap getDefaultTileBitmap() {
		return null;
	}

	public final VerticalScroll getVerticalScroll() {
		return this;
	}

	public final boolean isFreeScroll() {
		return true;
	}

	public final int getScrollY() {
		return 0;
	}

	/**
	 * Same value as getViewHeight: the full map height at the current zoom.
	 */
	public final int getScrollLimit() {
		return getTileSize() << zoomLevel;
	}

	public final ElementRegistry getElementRegistry() {
		return layers;
	}

	/**
	 * Returns the traffic layer when it is visible, otherwise the route layer, whether or not the
	 * route layer is visible.
	 */
	public final MapElement getActiveOverlay() {
		return trafficLayer.isVisible() ? trafficLayer : routeLayer;
	}

	public final MapLayerManager getPinLayers() {
		return layerManager;
	}

	public final boolean isForce256Enabled() {
		return configuration.getForce256Enabled();
	}

	public final boolean isAnimating() {
		// True if either this map's flag or the animator reports motion.
		return animating || (animator != null && animator.isAnimating());
	}

	public final void setAnimating(boolean animating) {
		this.animating = animating;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public final void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public final void setTrackingEnabled(boolean enabled) {
		trackingEnabled = enabled;
	}

	public final void addMapListener(ViewportListener listener) {
		mapListeners.addElement(listener);
	}

	//*******************************************************************
	//* layers
	//*******************************************************************

	public final void addLayer(MapElement layer) {
		layers.addElement(layer);
		requestUpdate(false);
	}

	/**
	 * For tile layers the renderer's overlay for that layer is removed as well, so it is not left
	 * among the pages.
	 */
	public final void removeLayer(MapElement layer) {
		layers.removeElement(layer);
		if (layer instanceof TileLayer) {
			mapOverlay.removeOverlay((TileLayer) layer);
		}
		requestUpdate(false);
	}

	/**
	 * Only enables drawing. The layer is drawn and updated only if it is also in the registry
	 * through addLayer, because onDraw walks the registry.
	 */
	public final void addTileLayer(TileLayer layer) {
		layer.setDrawEnabled(true);
	}

	public final void removeTileLayer(TileLayer layer) {
		mapOverlay.removeOverlay(layer);
	}

	/**
	 * Used after a tile layer's visibility or type changes. Its overlay is dropped, and the dirty
	 * pass has the layer update again.
	 */
	public final void refreshElement(MapElement element) {
		if (element instanceof TileLayer) {
			mapOverlay.removeOverlay((TileLayer) element);
		}
		requestUpdate(false);
	}

	/**
	 * The tile keys of the pages in view that a tile layer needs, nearest to the center first.
	 */
	public final Vector getTileKeys(TileLayer layer) {
		return layer.getMarkerLayer().getOverlays(layer);
	}

	/**
	 * Like refreshElement, but for a layer already known to be a tile layer, and it passes force
	 * through to requestUpdate.
	 */
	public final void requestRefresh(TileLayer layer) {
		mapOverlay.removeOverlay(layer);
		requestUpdate(true);
	}

	public final String getParameters(MapView.UserParameterCallbackListener callback, CustomLayer layer, int x, int y,
			int zoom, String name, int nameLength, Object userData) {
		// Forwards the custom layer's request for a URL parameter to the listener.
		return callbacks.invokeUserParameter(callback, layer, x, y, zoom, name, nameLength, userData);
	}

	/**
	 * Builds a tile layer for a caller's URL and returns a new MapLayer handle. findLayer later
	 * finds the layer by that handle's identity. A layerType of 1 makes it a base map, and any
	 * other value makes it an overlay; the zoom range is converted to internal levels, and
	 * validityPeriod in seconds becomes milliseconds (300 gives 300000).
	 */
	public final MapLayer addMapLayer(String url, BoundingBox bounds, int minZoom, int maxZoom, int layerType,
			int validityPeriod, MapView.UserParameterCallbackListener callback, Object userData) {
		MapLayer mapLayer = new MapLayer();
		TileLayer layer = new TileLayer(getNbiContext(), "NBI_CUSTOM_LAYER" + mapLayer.hashCode(), this,
				(MapSettings) getSettings().copy());
		layer.setMapLayer(mapLayer);
		layer.setMapType(new TileLayer2(layerType == 1 ? "custom_base_map" : "custom_overlay_map", url, "png",
				"", "", false, toInternalZoom(minZoom), toInternalZoom(maxZoom), 0, "", "", getTileSize()));
		layer.setTileType(layerType == 1 ? "custom_base_map" : "custom_overlay_map");
		layer.setApiKey("png");
		layer.setLanguage(baseMapLayer.getLanguage());
		layer.setBounds(bounds);
		layer.setParamCallback(callback);
		layer.setUserData(userData);
		layer.setRefreshInterval(validityPeriod * 1000);
		layer.setDrawEnabled(true);
		// Layer id 4 places it after the route layer (3) and before the layer manager (20000).
		layer.setLayerId(4);
		addLayer(layer);
		return mapLayer;
	}

	public final POILayer addPOILayer(String url, BoundingBox bounds, int minZoom, int maxZoom, int layerType,
			int validityPeriod, MapView.POIExtractionCallbackListener poiCallback,
			MapView.UserParameterCallbackListener userCallback, Object userData) {
		return layerManager.addPOILayer(url, bounds, minZoom, maxZoom, layerType, validityPeriod, poiCallback,
				userCallback, userData);
	}

	public final POILayer addPOILayer(int layerType) {
		return layerManager.addPOILayer(layerType);
	}

	public final POILayer getDefaultPOILayer() {
		return layerManager.getDefaultPOILayer();
	}

	/**
	 * Linear search comparing MapLayer handles by identity. Returns null when no tile layer
	 * carries the handle, for example after destroyLayer.
	 */
	private TileLayer findLayer(CustomLayer layer) {
		Vector<MapElement> all = layers.getElements();
		for (int i = 0; i < all.size(); i++) {
			MapElement e = all.elementAt(i);
			if (e instanceof TileLayer && ((TileLayer) e).getMapLayer() == layer) {
				return (TileLayer) e;
			}
		}
		return null;
	}

	/**
	 * POI layers are shown or hidden through the layer manager, and all other layers through their
	 * tile layer. Returns false when the handle is unknown.
	 */
	public final boolean showLayer(CustomLayer layer, boolean show) {
		if (layer instanceof POILayer) {
			PinLayer pins = layerManager.getPinLayer((POILayer) layer);
			if (pins == null) {
				return false;
			}
			layerManager.setChildVisible(pins, show);
			return true;
		}
		TileLayer tiles = findLayer(layer);
		if (tiles == null) {
			return false;
		}
		tiles.setVisible(show);
		refreshElement(tiles);
		return true;
	}

	public final boolean isLayerVisible(CustomLayer layer) {
		if (layer instanceof POILayer) {
			PinLayer pins = layerManager.getPinLayer((POILayer) layer);
			return pins != null && pins.isVisible();
		}
		TileLayer tiles = findLayer(layer);
		return tiles != null && tiles.isVisible();
	}

	/**
	 * The layer is removed from the registry and renderer before it is destroyed, so no later draw
	 * or update reaches it.
	 */
	public final boolean destroyLayer(CustomLayer layer) {
		if (layer instanceof POILayer) {
			return layerManager.removePOILayer((POILayer) layer);
		}
		TileLayer tiles = findLayer(layer);
		if (tiles == null) {
			return false;
		}
		removeLayer(tiles);
		tiles.destroy();
		return true;
	}

	public final void setRoadMapType() {
		setBaseMapType("base_map");
	}

	public final void setAerialMapType() {
		setBaseMapType("satellite");
	}

	public final void setHybridMapType() {
		setBaseMapType("hybrid");
	}

	/**
	 * Changes the base layer's tile type, drops its overlay, invalidates the pages and marks the
	 * map dirty, so the next onDraw asks for tiles of the new type.
	 */
	private void setBaseMapType(String type) {
		baseMapLayer.setTileType(type);
		refreshElement(baseMapLayer);
		mapOverlay.invalidate();
		redraw(true, true);
	}

	public final boolean isRouteLayerVisible() {
		return routeLayer.isVisible();
	}

	public final boolean isTrafficLayerVisible() {
		return trafficLayer.isVisible();
	}

	public final boolean isTrafficIncidentsLayerVisible() {
		return layerManager.isTrafficIncidentsLayerVisible();
	}

	public final void showTrafficLayer(boolean show, boolean announce) {
		// The previous visibility is read first so the listener receives both old and new values.
		// refreshControls keeps the MapView's traffic button in step.
		boolean old = trafficLayer.isVisible();
		trafficLayer.setVisible(show);
		refreshElement(trafficLayer);
		refreshControls();
		callbacks.notifyTrafficVisibleChange(show, old);
	}

	public final void showTrafficIncidentsLayer(boolean show, boolean announce) {
		// The incident layer lives under the layer manager, so only a redraw is requested. No
		// overlay has to be dropped.
		boolean old = layerManager.isTrafficIncidentsLayerVisible();
		layerManager.setTrafficIncidentsVisible(show);
		requestUpdate(false);
		callbacks.notifyTrafficIncidentsVisibleChange(show, old);
	}

	public final void showPinLayer(boolean show) {
		layerManager.setPinLayerVisible(show);
		requestUpdate(false);
	}

	public final void showRouteLayer(ManeuverList route, ManeuverList current, String name, String color,
			boolean animate, boolean centerOnOrigin, boolean announce) {
		// The same color argument is passed twice.
		routeLayer.setRoutes(route, current, color, color);
		// Visible when either list is non-null; passing two nulls hides the route.
		routeLayer.setVisible(route != null || current != null);
		refreshElement(routeLayer);
		// Only the full route's bounding box moves the map. A call with just the current list
		// leaves the view where it is.
		if (route != null && route.routeBoundingBox() != null) {
			BoundingBox box = route.routeBoundingBox();
			zoomToBounds(box.getPoint1(), box.getPoint2(), animate, announce);
		}
		callbacks.notifyRouteVisibleChange(routeLayer.isVisible(), false);
	}

	//*******************************************************************
	//* center and zoom
	//*******************************************************************

	/**
	 * Tells the listener where the map is now when its center or zoom changed since it was last
	 * told, and which of them changed; a zoom change refreshes the MapView's buttons too.
	 */
	private void announce(boolean forwardAnnouncement) {
		projection.refreshView(this);
		dirty = true;
		// Exact comparisons, so any movement of the center counts. Zoom is compared on the public
		// scale: two internal levels that map to the same public zoom report no zoom change.
		boolean centerChanged = centerLatitude != announcedLatitude || centerLongitude != announcedLongitude;
		boolean zoomChanged = toPublicZoom(zoomLevel) != announcedZoom;
		// The baseline is updated before the listener is called. A listener that moves the map
		// from inside the notification therefore has its own change compared with the new
		// position. For example, going from internal 14 to 15 with the same center sends
		// centerChanged false and zoomChanged true, and refreshes the controls.
		announcedZoom = toPublicZoom(zoomLevel);
		announcedLatitude = centerLatitude;
		announcedLongitude = centerLongitude;
		if (zoomChanged) {
			refreshControls();
		}
		if (callbacks != null && (centerChanged || zoomChanged)) {
			callbacks.notifyCenterAndZoomChanged(centerLatitude, centerLongitude, toPublicZoom(zoomLevel),
					centerChanged, zoomChanged);
		}
		if (view != null) {
			view.postInvalidate();
		}
	}

	/**
	 * Asks the MapView to bring its zoom and traffic buttons in line with the map (its message 1000).
	 */
	private void refreshControls() {
		if (handler != null) {
			// Message what 0 with arg1 1000 goes to the handler's target.
			handler.obtainMessage(0, 1000, 0).sendToTarget();
		}
	}

	/**
	 * With an internal range of 2 to 20, a request for 25 gives 20 and a request for -1 gives 2.
	 */
	private int clampZoom(int zoom) {
		return Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), zoom));
	}

	public final void setCenter(double latitude, double longitude, boolean animate, boolean announce) {
		panTo(latitude, longitude, animate, announce, false);
	}

	/**
	 * Animated, the map scales from its level to the new one, as a pinch's snap does, and takes
	 * the level at the end.
	 */
	public final void setZoomInternal(int zoom, boolean animate, final boolean snap) {
		// Clamped once and kept final so the end callback re-applies the same level.
		final int level = clampZoom(zoom);
		// An animated request for the current level goes straight to announce, which reports
		// nothing if nothing else changed.
		if (animate && level != zoomLevel && animator != null) {
			animating = true;
			scaleHandler.focus.set(getCenterX(), getCenterY());
			// The target is the scale factor minus one. From 12 to 14 it is 2^2 - 1 = 3, so the
			// scale runs from 1 to 4. From 14 to 12 it is 0.25 - 1 = -0.75, so the scale shrinks
			// to 0.25, around the view center.
			animator.animateScale((float) Math.pow(2, level - zoomLevel) - 1, new AnimationValueListener() {
				public void onValueChanged(double value) {
					scaleHandler.scale = (float) (1 + value);
				}

				public void onAnimationEnd(android.view.animation.Animation animation) {
					// The animation fills after its end; stopped here, it sets no scale on later frames.
					animator.stopAnimations(true);
					scaleHandler.reset();
					animating = false;
					// The scale is reset first so the new level's pages are drawn unscaled. The
					// call without animation then sets the level, invalidates the pages and
					// announces.
					setZoomInternal(level, false, snap);
				}

				public void onAnimationStart(android.view.animation.Animation animation) {
				}

				public void onAnimationRepeat(android.view.animation.Animation animation) {
				}
			});
			return;
		}
		if (level != zoomLevel) {
			zoomLevel = level;
			// Pages are thrown away only when the level really changes, but announce runs either
			// way.
			mapOverlay.invalidate();
		}
		announce(false);
	}

	public final void setCenterAndZoom(double latitude, double longitude, int zoom, boolean animate,
			boolean announce) {
		panAndZoomTo(latitude, longitude, zoom, animate, announce);
	}

	/**
	 * Zooms to a level keeping the map point under the view point (x, y) in place.
	 */
	final void zoomAround(int zoom, boolean announce, int x, int y) {
		double[] before = new double[2];
		projection.viewToLatLon(x, y, before);
		zoomLevel = clampZoom(zoom);
		mapOverlay.invalidate();
		projection.refreshView(this);
		double[] after = new double[2];
		projection.viewToLatLon(x, y, after);
		centerLatitude += before[0] - after[0];
		centerLongitude += before[1] - after[1];
		announce(announce);
	}

	/**
	 * Animates only when the animator reports the target within fling range. Otherwise, or without
	 * animation, the center jumps and is announced at once.
	 */
	public final void panTo(double latitude, double longitude, boolean animate, boolean announce, boolean force) {
		if (animate && animator != null && animator.isWithinFlingRange(centerLatitude, centerLongitude, latitude,
				longitude)) {
			animating = true;
			animator.animatePan(centerLatitude, centerLongitude, latitude, longitude, announce);
			return;
		}
		centerLatitude = latitude;
		centerLongitude = longitude;
		announce(announce);
	}

	/**
	 * The zoom takes effect immediately, even when the pan then animates. The projection is
	 * refreshed so it already matches the new zoom when panTo runs.
	 */
	public final void panAndZoomTo(double latitude, double longitude, int zoom, boolean animate, boolean announce) {
		zoomLevel = clampZoom(zoom);
		mapOverlay.invalidate();
		projection.refreshView(this);
		panTo(latitude, longitude, animate, announce, false);
	}

	/**
	 * Moves the center to a latitude and longitude (the end of a pan animation).
	 */
	public final void pan(double latitude, double longitude, boolean animate, boolean announce) {
		centerLatitude = latitude;
		centerLongitude = longitude;
		announce(announce);
	}

	/**
	 * Moves the map by view pixels: a positive dx shows what lies east.
	 */
	public final void pan(int dx, int dy, boolean animate, boolean announce) {
		// Converts the center to map pixels, offsets it and converts back. With the center at
		// pixel (1000, 800), dx 50 and dy -20 give the point at (1050, 780).
		int[] center = new int[2];
		projection.latLonToPixel(centerLatitude, centerLongitude, center);
		double[] latLon = new double[2];
		projection.pixelToLatLon(center[0] + dx, center[1] + dy, latLon);
		centerLatitude = latLon[0];
		centerLongitude = latLon[1];
		announce(announce);
	}

	/**
	 * Uses the animator without a null check, so it must not run after destroy.
	 */
	public final void fling(float velocityX, float velocityY) {
		animating = true;
		animator.animateFling(true, velocityX, velocityY);
	}

	public final boolean zoomToBounds(Coordinates corner1, Coordinates corner2, Rectangle rect, boolean fullZoomOut,
			int maxZoom, boolean animate) {
		double[] lat = new double[1];
		double[] lon = new double[1];
		int[] zoom = new int[1];
		// Gets the center and zoom that fit both corners.
		projection.fitZoom(0, 0, corner1.getLatitude(), corner1.getLongitude(), corner2.getLatitude(),
				corner2.getLongitude(), lat, lon, zoom);
		int z = zoom[0];
		// A maxZoom of zero or less means no cap. A fitted 17 with a maximum of 15 gives 15, and
		// panAndZoomTo still clamps the result to the supported range.
		if (maxZoom > 0 && z > maxZoom) {
			z = maxZoom;
		}
		panAndZoomTo(lat[0], lon[0], z, animate, true);
		return true;
	}

	public final void zoomToBounds(Coordinates corner1, Coordinates corner2, boolean animate, boolean announce) {
		double[] lat = new double[1];
		double[] lon = new double[1];
		int[] zoom = new int[1];
		projection.fitZoom(0, 0, corner1.getLatitude(), corner1.getLongitude(), corner2.getLatitude(),
				corner2.getLongitude(), lat, lon, zoom);
		// Clamps the fitted zoom and announces only if the caller asks. The other overload always
		// announces.
		panAndZoomTo(lat[0], lon[0], clampZoom(zoom[0]), animate, announce);
	}

	public final void cancelAnimation() {
		if (animator != null) {
			animator.stopAnimations(true);
		}
		// Cleared even when no animator exists, so isAnimating can fall back to false.
		animating = false;
	}

	public final void onZoomAnimationComplete(boolean immediate) {
		animating = false;
		// Reports the position reached by the animation.
		announce(true);
	}

	public final void prepareZoom() {
		mapOverlay.drawToBuffer(true);
	}

	public final void prepareDraw() {
		mapOverlay.registerCurrent();
	}

	public final void resize(Rectangle rect) {
		// Written into the existing rectangle, so holders of getScreenBounds see the new size.
		screenRect.set(rect);
		getSettings().setBounds(rect);
		mapOverlay.invalidate();
		projection.refreshView(this);
		dirty = true;
		// The listener receives the new width and height. Drawing follows on the next pass,
		// because dirty is set.
		if (callbacks != null) {
			callbacks.notifyMapResize(rect.getWidth(), rect.getHeight());
		}
	}

	public final void requestUpdate(boolean force) {
		dirty = true;
		if (view != null) {
			// postInvalidate may be called from any thread, so requestUpdate is usable outside the
			// UI thread.
			view.postInvalidate();
		}
	}

	public final void redraw(boolean redraw, boolean force) {
		if (redraw) {
			mapOverlay.invalidate();
		}
		requestUpdate(force);
	}

	public final void onPositionChanged(MapElement element, Rectangle bounds) {
		projection.refreshView(this);
		requestUpdate(false);
	}

	public final void stop(boolean clear, boolean keep) {
		// Uses the tile store without a null check, so it must not run after destroy.
		tileStore.cancelRequest();
	}

	public final void onLowMemory() {
		// The tile store is trimmed first, then every registered layer.
		tileStore.onLowMemory();
		Vector<MapElement> all = layers.getElements();
		for (int i = 0; i < all.size(); i++) {
			all.elementAt(i).onLowMemory();
		}
	}

	/**
	 * Stops and releases animations before the tile store so nothing drives the map during
	 * teardown. After the view and handler are set to null, post, refreshControls and
	 * requestUpdate deliver nothing.
	 */
	public final void destroy() {
		if (animator != null) {
			animator.stopAnimations(false);
			animator.destroy();
			animator = null;
		}
		if (tileStore != null) {
			tileStore.destroy();
			tileStore = null;
		}
		Vector<MapElement> all = layers.getElements();
		for (int i = 0; i < all.size(); i++) {
			all.elementAt(i).destroy();
		}
		layers = new ElementRegistry();
		if (mapOverlay != null) {
			mapOverlay.destroy();
		}
		if (markerOverlay != null) {
			markerOverlay.destroy();
		}
		view = null;
		handler = null;
	}

	//*******************************************************************
	//* drawing
	//*******************************************************************

	/**
	 * Lays out the pages around the center, asks the tile layers for their tiles, draws the tiles
	 * on the page bitmap and that bitmap, then the pins, on the canvas.
	 */
	public final void onDraw(Canvas canvas) {
		// Nothing is drawn, and no tiles are asked for, while the view has no area.
		if (screenRect.getWidth() == 0 || screenRect.getHeight() == 0) {
			return;
		}
		projection.refreshView(this);
		if (dirty) {
			// Cleared before the update, so a layer that calls requestUpdate during this pass
			// schedules another pass instead of losing the request.
			dirty = false;
			mapOverlay.refresh(false, false);
			markerOverlay.refresh(false, false);
			Vector<MapElement> all = layers.getElements();
			for (int i = 0; i < all.size(); i++) {
				// The incident overlay asks for the incidents in view while it is shown.
				if (all.elementAt(i) instanceof TileLayer || all.elementAt(i) instanceof TrafficOverlay) {
					all.elementAt(i).update(true);
				}
			}
		}
		// Without a page canvas no tiles are painted, but pins and the listener's paint still run.
		Canvas pageCanvas = mapOverlay.getCanvas();
		Rectangle pageBounds = mapOverlay.getBounds();
		if (pageCanvas != null) {
			Vector<MapElement> all = layers.getElements();
			for (int i = 0; i < all.size(); i++) {
				if (all.elementAt(i) instanceof TileLayer) {
					// Tile layers paint into the page bitmap in registry order, base first.
					all.elementAt(i).draw(pageCanvas, pageBounds, false);
				}
			}
			canvas.save();
			// The pinch or animated-zoom scale applies to the page bitmap only. Pins are drawn
			// afterwards, unscaled.
			canvas.scale(scaleHandler.scale, scaleHandler.scale, scaleHandler.focus.x, scaleHandler.focus.y);
			canvas.drawBitmap(mapOverlay.getBitmap(), mapOverlay.getSrcRect(), mapOverlay.getDstRect(), paint);
			canvas.restore();
		}
		if (!hidden) {
			drawOverlays(canvas, screenRect, isAnimating(), false);
		}
		if (callbacks != null) {
			// Called last so the listener draws on top of tiles and pins.
			callbacks.notifyMapPaint(canvas);
		}
	}

	/**
	 * Draws only non-tile top-level elements, each element itself before its children. Tile layers
	 * are skipped because onDraw already painted them into the page bitmap.
	 */
	public final void drawOverlays(Canvas canvas, Rectangle bounds, boolean animating, boolean force) {
		Vector<MapElement> all = topLevel(layers.getElements());
		for (int i = 0; i < all.size(); i++) {
			MapElement e = all.elementAt(i);
			if (!(e instanceof TileLayer)) {
				e.draw(canvas, bounds, animating);
				e.drawChildren(canvas, bounds, animating);
			}
		}
	}

	/**
	 * The parts that this map holds itself; the layer manager passes drawing and input on to its
	 * own layers.
	 */
	private Vector<MapElement> topLevel(Vector<MapElement> elements) {
		Vector<MapElement> result = new Vector<MapElement>();
		for (int i = 0; i < elements.size(); i++) {
			// Compared by identity. The result is a new vector, so an element that adds or removes
			// layers while handling input does not disturb the loop.
			if (elements.elementAt(i).getParent() == this) {
				result.addElement(elements.elementAt(i));
			}
		}
		return result;
	}

	/**
	 * The service's base map source: MapTileSettings takes its tile size and zoom range, and the map
	 * keeps its public zoom, laying out its pages again for a new tile size.
	 */
	@Override
	public void onMapTypeChanged(TileLayer2 source) {
		// The public zoom and tile size are saved before the source changes, because the internal
		// scale and tile size come from that source. For example, a public zoom of 10 is
		// re-expressed on the new source's internal scale and clamped to its range.
		int zoom = toPublicZoom(zoomLevel);
		int tileSize = getTileSize();
		MapTileSettings.getInstance().setBaseMapType(source);
		// The viewports are rebuilt only when the tile size differs, since their pages are sized
		// by it.
		if (getTileSize() != tileSize) {
			mapOverlay.destroy();
			markerOverlay.destroy();
			mapOverlay = new MapViewport(getNbiContext(), this);
			markerOverlay = new MapViewport(getNbiContext(), this);
		}
		zoomLevel = clampZoom(toInternalZoom(zoom));
		refreshControls();
		announce(false);
	}

	/**
	 * A tile reached the store: it is drawn when the map draws next.
	 */
	private final class TileArrivals implements GuidanceListener {
		/**
		 * post moves the list changes onto the handler's thread. After destroy the handler is null
		 * and the tile is dropped.
		 */
		public void onUpdate(final EncodedPayload payload, SearchResultProvider results) {
			post(new Runnable() {
				public void run() {
					// Only the layers of the tile's type take it, each in a list of its own: the store
					// hands all layers one vector.
					Vector<MapElement> all = layers.getElements();
					for (int i = 0; i < all.size(); i++) {
						if (all.elementAt(i) instanceof TileLayer) {
							TileLayer layer = (TileLayer) all.elementAt(i);
							// Layers without a tile list are skipped. The type match ignores case,
							// so a payload of type "TRAFFIC" reaches a layer of type "traffic".
							if (layer.drawableTiles != null
									&& payload.getSource().getType().equalsIgnoreCase(layer.getTileType())) {
								layer.drawableTiles = new Vector<EncodedPayload>(layer.drawableTiles);
								layer.drawableTiles.addElement(payload);
							}
						}
					}
					if (view != null) {
						view.invalidate();
					}
				}
			});
		}

		public void onNotify(TileLayer2 layer) {
		}

		public void onRequestStart(com.jalnetec.nb.NBRequest request) {
		}

		public void onRequestProgress(int percent, com.jalnetec.nb.NBRequest request) {
		}

		public void onRequestComplete(com.jalnetec.nb.NBRequest request) {
		}

		public void onRequestCancelled(com.jalnetec.nb.NBRequest request) {
		}

		public void onRequestError(com.jalnetec.nb.NBException error, com.jalnetec.nb.NBRequest request) {
		}

		public void onRequestTimedOut(com.jalnetec.nb.NBRequest request) {
		}
	}

	//*******************************************************************
	//* images
	//*******************************************************************

	public final boolean isImageReady(int x, int y, int width, int height) {
		return !mapOverlay.isLoaded();
	}

	/**
	 * Always ARGB_8888, whatever getBitmapConfig says.
	 */
	public final Bitmap createImage(int x, int y, int width, int height) {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		getImage(x, y, width, height, image);
		return image;
	}

	/**
	 * Draws the part of the map at (x, y) of the view, of the image's size, into the image.
	 */
	public final boolean getImage(int x, int y, int width, int height, Bitmap destImg) {
		if (destImg == null || destImg.isRecycled()) {
			return false;
		}
		Canvas canvas = new Canvas(destImg);
		// Shifts the canvas so view point (x, y) lands at the image's origin. The full onDraw
		// runs, including the dirty refresh and the listener's notifyMapPaint on this canvas.
		canvas.translate(-x, -y);
		onDraw(canvas);
		return true;
	}

	//*******************************************************************
	//* input
	//*******************************************************************

	/**
	 * Only a key-down (action 0) acts; the key-up and the other forms of the same press don't.
	 */
	public final boolean handleInput(KeyEventWrapper event) {
		if (event.getAction() != 0) {
			return false;
		}
		// Visible top-level elements are offered the event in registry order, and the first that
		// returns true ends the loop. The other dispatchers below work the same way.
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onKeyPressed(event)) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleKeyUp(KeyEventWrapper event) {
		// Key-up is dispatched separately through onKeyReleased, unlike the key-down path above.
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onKeyReleased(event)) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleInput(KeyInputEvent event) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onKeyInput(event)) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleInput(TouchEventItem event) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onTouch(event)) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleInput(TouchInputEvent event) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onTouchInput(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Pinch events reach the elements through onPinch.
	 */
	public final boolean handleScale(ResultEvent event) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onPinch(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always false. Touches reach the elements through the gesture callbacks below.
	 */
	public final boolean handleTouch(MotionEvent event) {
		return false;
	}

	/**
	 * Tap callbacks skip hidden elements, because only visible top-level elements are asked.
	 */
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onSingleTapConfirmed(e)) {
				return true;
			}
		}
		return false;
	}

	public final boolean onDoubleTap(MotionEvent e) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onDoubleTap(e)) {
				return true;
			}
		}
		return false;
	}

	public final boolean onSingleTapUp(MotionEvent e) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onSingleTapUp(e)) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleShowPress(MotionEvent e) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).handleShowPress(e)) {
				return true;
			}
		}
		return false;
	}

	public final boolean handleLongPress(MotionEvent e) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).handleLongPress(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scroll distances are passed through to the elements unchanged.
	 */
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onScroll(e1, e2, distanceX, distanceY)) {
				return true;
			}
		}
		return false;
	}

	public final boolean onDown(MotionEvent e) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onDown(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Elements receive the raw velocities. fling is the method that starts the animation.
	 */
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Vector<MapElement> all = topLevel(layers.getVisibleElements());
		for (int i = 0; i < all.size(); i++) {
			if (all.elementAt(i).onFling(e1, e2, velocityX, velocityY)) {
				return true;
			}
		}
		return false;
	}

	//*******************************************************************
	//* pins and location
	//*******************************************************************

	public final int getPinCount(POILayer layer) {
		return layerManager.getPinCount(layer);
	}

	public final Pin getPin(int index) {
		return layerManager.getPin(index);
	}

	public final int getNextPin(POILayer layer, int index) {
		return layerManager.getNextPin(layer, index);
	}

	public final int getPrevPin(POILayer layer, int index) {
		return layerManager.getPrevPin(layer, index);
	}

	public final int getSelectedPinIndex() {
		return layerManager.getSelectedPinIndex();
	}

	public final int getSelectedPinId() {
		return layerManager.getSelectedPinIndex();
	}

	public final Pin getSelectedPin() {
		return layerManager.getSelectedPin();
	}

	public final int addPin(POILayer layer, Pin pin, boolean bringIntoView, boolean keepState, boolean announce) {
		// keepState is passed inverted. An index of -1 means the pin was not added.
		int index = layerManager.addPin(layer, pin, true, !keepState);
		// The map jumps, without animation, to the pin's place only when the pin was added,
		// bringIntoView is set and the place has a location. A redraw is requested either way.
		if (index != -1 && bringIntoView && pin.getPlace() != null && pin.getPlace().getLocation() != null) {
			panTo(pin.getPlace().getLocation().getLatitude(), pin.getPlace().getLocation().getLongitude(), false,
					announce, false);
		}
		requestUpdate(false);
		return index;
	}

	public final boolean setPin(int index, Pin pin, boolean animate, boolean announce) {
		Pin old = layerManager.getPin(index);
		// Replaced in place: the pin keeps its id and its POI layer.
		if (old == null || !layerManager.addPinToAnyLayer(index, pin, false, false)) {
			return false;
		}
		pin.setPOILayer(old.getPOILayer());
		requestUpdate(false);
		return true;
	}

	public final void removePin(int index) {
		layerManager.removePin(index);
		requestUpdate(false);
	}

	public final void removeAllPins(POILayer layer) {
		layerManager.removeAllPins(layer);
		requestUpdate(false);
	}

	public final boolean selectPin(int index, boolean expandBubble) {
		Pin pin = layerManager.getPin(index);
		// An unknown index gives false without asking the layer manager.
		return pin != null && layerManager.selectPin(pin, expandBubble);
	}

	public final boolean selectPin(Pin pin, boolean expandBubble) {
		return layerManager.selectPin(pin, expandBubble);
	}

	public final void deselectAll() {
		layerManager.clearPinFocus();
		requestUpdate(false);
	}

	public final int dropPin(int x, int y) {
		return layerManager.dropPin(x, y);
	}

	public final void cancelPinDrag() {
		layerManager.cancelPinDrag();
	}

	public final void setPinDuringDrag(Pin pin) {
		layerManager.setPinDuringDrag(pin);
	}

	public final boolean setPinImage(int index, PinImage image) {
		return layerManager.setPinImage(index, image);
	}

	public final boolean setStandardPinImage(int type, PinImage image) {
		return layerManager.setStandardPinImage(type, image);
	}

	public final boolean zoomToAllPins(POILayer layer, Rectangle rect, boolean animate) {
		// A null rectangle means fitting into the whole screen.
		return layerManager.zoomToLayer(layer, rect != null ? rect : screenRect, animate);
	}

	public final boolean zoomToPin(int index, int behavior, boolean announce) {
		Pin pin = layerManager.getPin(index);
		if (pin == null || pin.getPlace() == null || pin.getPlace().getLocation() == null) {
			return false;
		}
		// behavior is treated as a public zoom and converted to the internal scale. The move is
		// immediate and is always announced.
		panAndZoomTo(pin.getPlace().getLocation().getLatitude(), pin.getPlace().getLocation().getLongitude(),
				toInternalZoom(behavior), false, true);
		return true;
	}

	public final boolean updateLocation(Coordinates coordinates, int zoom, boolean show, boolean animate,
			boolean create, boolean announce) {
		// The location marker's visibility is set before the position, so a hidden marker is moved
		// without being shown.
		layerManager.mapShowLocation(show);
		return layerManager.setLocation(coordinates, 0, true, false, animate, announce);
	}

	public final boolean updateLocation(Location location, boolean show, boolean animate, boolean create,
			boolean centerOnLocation, boolean announce) {
		layerManager.mapShowLocation(show);
		// Shows or hides the marker, then lets the layer manager take the position from the
		// Location, centering on it when centerOnLocation is set.
		return layerManager.updateFromLocation(location, false, centerOnLocation, false, animate, announce);
	}

	public final Coordinates mapGetLocation() {
		return layerManager.mapGetLocation();
	}

	public final boolean mapShowLocation(boolean show) {
		return layerManager.mapShowLocation(show);
	}
}
