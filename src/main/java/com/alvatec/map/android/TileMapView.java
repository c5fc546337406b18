/*
 * Wraps a tile map engine in an Android View: the view forwards layout, drawing, touch and key
 * input to the engine and offers map operations for zoom, center, location, pins, layers,
 * snapshots and a URL round-trip. Until setConfiguration creates the engine, and again once
 * release has run, each operation returns a neutral value (-1, 0, null or false) or does nothing.
 * Touch input goes through a platform gesture detector whose two listeners forward to whatever
 * engine is current. Engine events come back through ViewCallbacks, which hands them to the
 * listeners stored by the setters and passes along the MapView this view was built for. Release is
 * one-way: nothing sets the active flag back to true.
 */
package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import nav.sdk.AppRuntime;
import nav.sdk.ContextInitializer;
import nav.sdk.GlobalCache;
import nav.sdk.InputHandler;
import nav.sdk.KeyEventWrapper;
import nav.sdk.KeyInputEvent;
import nav.sdk.MapLayers;
import nav.sdk.MapOverlayListener;
import nav.sdk.MapProjection;
import nav.sdk.PlatformFactory;
import nav.sdk.ResourceCache;
import nav.sdk.ResultEvent;
import nav.sdk.ScaleGestureState;
import nav.sdk.TouchEventItem;
import nav.sdk.TouchHandler;
import nav.sdk.TouchInputEvent;
import nav.sdk.ViewContext;

/**
 * Readiness depends on two things: active, which release clears once and for all, and mapEngine,
 * which stays null until setConfiguration runs; isInitialized requires both, and most public
 * methods check it before touching the engine.
 */
final class TileMapView extends View implements ContextInitializer {
	/**
	 * The public MapView passed as the first argument of each listener callback; release sets it
	 * to null.
	 */
	private MapView mapView = null;
	/**
	 * Created by setConfiguration, replaced by a later call to it, and destroyed and set to null
	 * by release.
	 */
	private MapLayers mapEngine = null;
	/**
	 * Kept so that release can reach the runtime through the configuration's NBIContext and
	 * unregister this view.
	 */
	private MapConfiguration configuration;
	private Paint paint;
	/**
	 * The last type that setMapViewType accepted. It stays 0 until the first accepted call, so
	 * getMapViewType can return 0, which mapToURL writes as "r".
	 */
	private int mapViewType;
	/**
	 * Read only when setConfiguration builds the engine, so it has to be set before that call to
	 * reach the engine.
	 */
	private Handler handler;
	/**
	 * Starts true and becomes false only in release; every input handler and setter returns early
	 * once it is false.
	 */
	private boolean active = true;

	// Inner listeners - catching appropriate touch events
	private InputHandler gestureDetector;

	// Registered listeners
	private MapView.OnMapCenterAndZoomChangeListener centerAndZoomListener;
	private MapView.OnMapPaintListener mapPaintListener;
	private MapView.OnMapResizeListener mapResizeListener;
	private MapView.OnPinEventListener pinEventListener;
	private MapView.OnKeyEventListener keyEventListener;
	private MapView.OnLayerVisibleChangeListener layerVisibleListener;
	/**
	 * Filled on the first getOrCreateDefaultPoiLayer call and returned unchanged on later calls.
	 */
	private POILayer cachedPoiLayer;

	//*******************************************************************
	//* construction and destruction
	//*******************************************************************

	public TileMapView(Context context, MapView mapView) {
		super(context);
		this.mapView = mapView;
		
		// Only the MapView is stored here; the engine is not created until setConfiguration, so
		// map operations stay no-ops until then.
		paint = new Paint();
		paint.setAntiAlias(true);
		active = true;
		
		//
		//  Gesture detector is used for multitouch & pinch zoom.
		//
		try {
			// The factory may return null or throw one of the three reflection exceptions below;
			// in both cases the view works without gesture detection.
			gestureDetector = PlatformFactory.createPlatformImpl();
			if (gestureDetector != null) {
				// Both listeners read owner.mapEngine on each event instead of capturing it, so
				// they follow the engine when setConfiguration replaces it and do nothing after
				// release.
				gestureDetector.init(context, new GestureListener(), new MapInputListener());
			}
		} catch (IllegalAccessException e) {
			// Each failure is printed and swallowed, which leaves gestureDetector null.
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Request focus, so map will receive DPad events from keypad/trackball
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Focus is requested for both non-touch and touch mode, so key and trackball events reach
		// this view in either mode.
		requestFocus();
		requestFocusFromTouch();
		
		MapLayers.logger.log("TileMapView",
				"constructor");
	}
	
	/**
	 * Stores the handler for the next setConfiguration call; an engine that already exists does
	 * not receive it.
	 */
	void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Tears the view down once; a second call returns at the active check. The engine is destroyed
	 * before the fields it depends on are cleared, and the runtime is unregistered while
	 * configuration can still reach it.
	 */
	private void release() {
		if (!active) {
			return;
		}
		
		// Clearing active first makes every public method and input handler return early from here
		// on, and no code sets it back.
		active = false;
		mapView = null;
		gestureDetector = null;
		centerAndZoomListener = null;
		keyEventListener = null;
		pinEventListener = null;
		mapResizeListener = null;
		mapPaintListener = null;
		layerVisibleListener = null;
		
		if (mapEngine != null) {
			mapEngine.destroy();
		}
		mapEngine = null;
		paint = null;
		handler = null;
		if (configuration != null) {
			// The runtime is reached through the configuration's NBIContext, which is why
			// configuration is set to null only after unregistering.
			final AppRuntime runtime = (AppRuntime) configuration.getNBIContext().getInternalObject();
			if (runtime != null) {
				runtime.unregister(this);
			}

			configuration = null;
		}
        
    	// Runs on every release that gets past the guard; onClearCache clears with true instead of
    	// false.
    	GlobalCache.clear(false);
	}
	
	@Override
	public void onContextDestroy() {
		// Runtime callback received because setConfiguration registered this view; it releases
		// everything.
		release();
	}
	
	@Override
	public void initialize(Context context) {
		// If the context given differs from this view's own context, the engine is only stopped;
		// if it is the same context, the whole view is released.
		if (!active) {
			return;
		}
		
		if (context != this.getContext()) {
			if (mapEngine != null) {
				mapEngine.stop(false, true);
			}
		} else {
			release();
		}
	}

	@Override
	public void onLowMemory() {
		// Forwarded only when an engine exists; before setConfiguration it has no effect.
		if (mapEngine != null) {
			mapEngine.onLowMemory();
		}
	}

	@Override
	public void onStartLingerTimer() {
		// Starting the linger timer releases the view for good; since onCancelLingerTimer does
		// nothing, cancelling afterwards does not restore it.
		release();
	}

	@Override
	public void onCancelLingerTimer() {
	}
	
	//*******************************************************************
	//* position and paint
	//*******************************************************************

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The layout box is turned into a position plus size. For example, left 0, top 50, right
		// 480, bottom 800 gives Rectangle(0, 50, 480, 750); the engine is resized only when
		// Android reports a change.
		if (!isInitialized()) {
			return;
		}
		
		if (changed) {
			mapEngine.resize(new Rectangle(left, top, right - left, bottom - top));
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Before an engine exists, or after release, nothing is drawn.
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.onDraw(canvas);
	}

	//*******************************************************************
	//* Map operations
	//*******************************************************************

	public int getZoomLevel() {
		// The engine's internal level is turned into a public level and then clamped. For example,
		// with min 2 and max 18, a converted value of 20 returns 18. Returns -1 when
		// uninitialized.
		if (!isInitialized()) {
			return -1;
		}
		
		int zoom = mapEngine.toPublicZoom(mapEngine.getZoomLevel());
		
		if (zoom < mapEngine.getMinZoom()) {
			zoom = mapEngine.getMinZoom();
		} else if (zoom > mapEngine.getMaxZoom()) {
			zoom = mapEngine.getMaxZoom();
		}
		
		return zoom;
	}

	/**
	 * Returns -1 when uninitialized. The zoom helpers below check initialization first, so they
	 * never compare against this -1.
	 */
	public int getMaxZoomLevel() {
		if (!isInitialized()) {
			return -1;
		}
		
		return mapEngine.getMaxZoom();
	}

	public int getMinZoomLevel() {
		if (!isInitialized()) {
			return -1;
		}
		
		return mapEngine.getMinZoom();
	}

	public ResourceCache getMapState() {
		if (!isInitialized()) {
			return null;
		}
		
		return mapEngine.getResourceCache();
	}
	
	/**
	 * 
	 * @return map center coordinates.
	 */
	public Coordinates getMapCenter() {
		if (!isInitialized()) {
			return null;
		}
		
		return mapEngine.getCenter();
	}

	/**
	 * The coordinates are dereferenced, so passing null throws NullPointerException.
	 */
	public void setMapCenter(Coordinates coordinates, boolean animate) {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.setCenter(coordinates.getLatitude(), coordinates.getLongitude(), animate, false);
	}

	/**
	 * Out-of-range levels are clamped instead of rejected. For example, with min 2 and max 18,
	 * zoom 25 becomes the internal value of 18 and zoom 0 becomes the internal value of 2. Nothing
	 * in the method itself throws the declared exception.
	 */
	public void setCenterAndZoomLevel(final Coordinates coordinates, int zoom, boolean animate)
			throws IllegalArgumentException {
		if (!isInitialized()) {
			return;
		}

		int trueZoom = 0;

		if (zoom < getMinZoomLevel()) {
			trueZoom = mapEngine.toInternalZoom(getMinZoomLevel());
		} else if (zoom > getMaxZoomLevel()) {
			trueZoom = mapEngine.toInternalZoom(getMaxZoomLevel());
		} else {
			trueZoom = mapEngine.toInternalZoom(zoom);
			
		}
		
		mapEngine.setCenterAndZoom(coordinates.getLatitude(), coordinates
				.getLongitude(), trueZoom, animate, false);
	}
	
	/**
	 * Unlike setCenterAndZoomLevel, a level outside min..max is rejected and false is returned;
	 * the change is not snapped.
	 */
	public boolean setZoomLevel(int zoom, boolean animate) {
		return setZoomLevelInternal(zoom, animate, false);
	}

	/**
	 * Accepts only public levels within min..max inclusive, converts the level to the engine's
	 * internal scale, and passes snap on to the engine.
	 */
	private boolean setZoomLevelInternal(int zoom, boolean animate, boolean snap) {
		if (!isInitialized()) {
			return false;
		}
		
		if ((zoom >= getMinZoomLevel()) && (zoom <= getMaxZoomLevel())) {
			final int internalZoom = mapEngine.toInternalZoom(zoom); 
			
			mapEngine.setZoomInternal(internalZoom, animate, snap);
			return true;
		}
		
		return false;
	}

	/**
	 * Steps one public level down from the clamped current level, with snapping. For example, at
	 * level 5 with min 2 it asks for 4; at level 2 it does nothing.
	 */
	public void zoomOut(boolean animate, boolean keepCenter) {
		if (!isInitialized()) {
			return;
		}
		
		final int zoom = getZoomLevel();
		
		if (zoom > getMinZoomLevel()) {
			setZoomLevelInternal(zoom - 1, animate, true);
		}
	}

	/**
	 * Steps one public level up from the clamped current level, with snapping; at the maximum
	 * level it does nothing.
	 */
	public void zoomIn(boolean animate, boolean keepCenter) {
		if (!isInitialized()) {
			return;
		}
		
		final int zoom = getZoomLevel();
		
		if (zoom < getMaxZoomLevel()) {
			setZoomLevelInternal(zoom + 1, animate, true);
		}		
	}
	
	/**
	 * The two corners are handed to the engine as given, and the last argument is always false.
	 */
	public void zoomToBoundingBox(Coordinates corner1, Coordinates corner2, boolean animate) {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.zoomToBounds(corner1, corner2, animate, false);
	}

	public boolean isAnimating() {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.isAnimating();
	}
	
	public void cancelAnimation() {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.cancelAnimation();
	}

	//*******************************************************************
	//* listeners
	//*******************************************************************

	public void setOnMapCenterAndZoomChangeListener(final MapView.OnMapCenterAndZoomChangeListener listener) {
		// The listener setters below ignore calls after release, so a listener given to a released
		// view is not stored.
		if (!active) {
			return;
		}
		
		centerAndZoomListener = listener;
	}
	
	public void setOnPinEventListener(final MapView.OnPinEventListener listener) {
		if (!active) {
			return;
		}
		
		pinEventListener = listener;
	}

	public void setOnKeyEventListener(final MapView.OnKeyEventListener listener) {
		if (!active) {
			return;
		}
		
		keyEventListener = listener;
	}

	public void setOnMapPaintListener(final MapView.OnMapPaintListener listener) {
		if (!active) {
			return;
		}
		
		mapPaintListener = listener;
	}

	public void setOnMapResizeListener(final MapView.OnMapResizeListener listener) {
		// This setter has no active check, so it stores the listener in any state.
		mapResizeListener = listener;
	}
	
	/**
	 * One listener receives route, traffic and traffic-incident visibility changes, all routed
	 * through ViewCallbacks.
	 */
	public void setOnMapTrafficVisibleChangeListener(final MapView.OnLayerVisibleChangeListener listener) {
		if (!active) {
			return;
		}
		
		layerVisibleListener = listener;
	}
	
	//*******************************************************************
	//* Last known location
	//*******************************************************************

	public boolean mapUpdateLocation(final Coordinates coordinates, int zoom, boolean show, boolean animate, boolean create) {
		// Both overloads pass false as the engine's last argument and return false while
		// uninitialized.
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.updateLocation(coordinates, zoom, show, animate, create, false);
	}

	public boolean mapUpdateLocation(final Location location, boolean show, boolean animate, boolean create, boolean centerOnLocation) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.updateLocation(location, show, animate, create, centerOnLocation, false);
	}

	public Coordinates mapGetLocation() {
		if (!isInitialized()) {
			return null;
		}
		
		return mapEngine.mapGetLocation();
	}

	public boolean mapShowLocation(boolean show) {
		if (!isInitialized()) {
			return false;		
		}
		
		return mapEngine.mapShowLocation(show);
	}

	//*******************************************************************
	//* Pin operations
	//*******************************************************************

	public int dropPin(int x, int y) {
		// Returns -1 when uninitialized; otherwise returns the engine's result for the view point.
		if (!isInitialized()) {
			return -1;
		}
		
		return mapEngine.dropPin(x, y);
	}

	public void cancelPinDrag() {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.cancelPinDrag();
	}

	public void setPinDuringDrag(final Pin pin) {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.setPinDuringDrag(pin);
	}

	public int addPin(Pin pin, boolean bringIntoView, boolean keepState) {
		if (!isInitialized()) {
			return -1;
		}
		
		// Delegates to the layer overload with the engine's default POI layer, so the same type
		// checks apply.
		return addPin(mapEngine.getLayerManager().getDefaultPOILayer(), pin, bringIntoView, keepState);
	}

	/**
	 * A null layer or pin returns -1 before the pin type is checked.
	 */
	public int addPin(POILayer layer, Pin pin, boolean bringIntoView, boolean keepState) {
		if (!isInitialized() || layer == null || pin == null) {
			return -1;
		}
		
		// Validate pin type
		final int configType = pin.getPinType();
		
		// A type is accepted when it lies in 1..PIN_STANDARD_MAX or equals PIN_CUSTOM_IMAGE. For
		// example, 0 or a negative type returns -1, and so does PIN_STANDARD_MAX + 1 unless it
		// equals PIN_CUSTOM_IMAGE.
		if ((configType <= 0) || (configType > Pin.PIN_STANDARD_MAX)) {
			if (configType != Pin.PIN_CUSTOM_IMAGE) {
				return -1;
			}
		}
		
		return mapEngine.addPin(layer, pin, bringIntoView, keepState, false);
	}

	public void deselectAllPins() {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.deselectAll();
	}

	public int getPinCount() {
		// Returns 0 rather than -1 when uninitialized, so callers cannot tell that case from an
		// empty layer.
		if (!isInitialized()) {
			return 0;
		}
		
		return getPinCount(mapEngine.getLayerManager().getDefaultPOILayer());
	}

	public int getPinCount(POILayer layer) {
		if (!isInitialized() || (layer == null)) {
			return 0;
		}
		
		return mapEngine.getPinCount(layer);
	}
	
	public Pin getPin(int zIndex) {
		if (!isInitialized()) {
			return null;
		}
		
		return mapEngine.getPin(zIndex);
	}

	/**
	 * Walks the default layer: pass an index to get the one after it. mapToURL passes -1 to get
	 * the first pin.
	 */
	public int getNextPin(int zIndex) {
		if (!isInitialized()) {
			return -1;
		}
		
		return this.getNextPin(mapEngine.getLayerManager().getDefaultPOILayer(), zIndex);
	}

	public int getNextPin(POILayer layer, int zIndex) {
		if (!isInitialized() || layer == null) {
			return -1;
		}
		
		return mapEngine.getNextPin(layer, zIndex);
	}

	public int getPrevPin(int zIndex) {
		if (!isInitialized()) {
			return -1;
		}
		
		return this.getPrevPin(mapEngine.getLayerManager().getDefaultPOILayer(), zIndex);
	}

	/**
	 * Mirrors getNextPin, moving backward through the given layer; a null layer returns -1.
	 */
	public int getPrevPin(POILayer layer, int zIndex) {
		if (!isInitialized() || layer == null) {
			return -1;
		}
		
		return mapEngine.getPrevPin(layer, zIndex);
	}

	/**
	 * Returns -1 when uninitialized; mapToURL also treats -1 from the engine as "no pin selected".
	 */
	public int getSelectedPin() {
		if (!isInitialized()) {
			return -1;
		}
		
		return mapEngine.getSelectedPinIndex();
	}

	/**
	 * This method will remove all instances of pins from the default layer.
	 */
	public void removeAllPins() {
		if (!isInitialized()) {
			return;
		}
		
		this.removeAllPins(mapEngine.getLayerManager().getDefaultPOILayer());
	}

	/**
	 * This method will remove all instances of pins from the passed layer. 
	 * @param layer
	 */
	public void removeAllPins(POILayer layer) {
		if (!isInitialized() || layer == null) {
			return;
		}
		
		mapEngine.removeAllPins(layer);
	}

	/**
	 * Takes the pin's index, not a Pin object, and works without naming a layer.
	 */
	public void removePin(int zIndex) {
		if (!isInitialized()) {
			return;
		}
		
		mapEngine.removePin(zIndex);
	}

	/**
	 * Both selectPin overloads pass false as the engine's last argument.
	 */
	public boolean selectPin(int zIndex) {	
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.selectPin(zIndex, false);
	}
	
	public boolean selectPin(Pin pin) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.selectPin(pin, false);
	}
	
	public boolean setPin(int zIndex, Pin pin, boolean animate) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.setPin(zIndex, pin, animate, false);
	}

	public boolean setPinImage(int zIndex, PinImage pinImage) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.setPinImage(zIndex, pinImage);
	}

    /**
     * Same guard as setPinImage, but it calls the engine's standard-image setter instead.
     */
    public boolean setStandardPinImage(int zIndex, PinImage pinImage) {
       if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.setStandardPinImage(zIndex, pinImage);
	}

	/**
	 * Zooms into a rectangular bounding box that contains all pins of the
	 * default layer.
	 */
	public boolean zoomToAllPinsIntoRect(Rectangle rectangle) {
		if (!isInitialized()) {
			return false;
		}
		
		return this.zoomToAllPinsIntoRect(mapEngine.getLayerManager().getDefaultPOILayer(),
					   rectangle);
	}

	/**
	 * A null layer returns false; the rectangle is passed to the engine unchecked, with false as
	 * the last argument.
	 */
	public boolean zoomToAllPinsIntoRect(POILayer layer, 
																	   Rectangle rectangle) {
		if (!isInitialized() || layer == null) {
			return false;
		}
		
		return mapEngine.zoomToAllPins(layer,
														 rectangle,
														 false);
	}
	
	/**
	 * The behavior value is passed through to the engine uninterpreted.
	 */
	public boolean zoomToPin(int zIndex, int behavior) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.zoomToPin(zIndex, behavior, false);
	}

	//*******************************************************************
	//* Palette operations
	//*******************************************************************

	public int getMapViewType() {
		// Returns the stored field, not a value read from the engine, and -1 when uninitialized.
		if (!isInitialized()) {
			return -1;
		}
		
		return mapViewType;
	}

	public boolean isRouteLayerVisible() {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.isRouteLayerVisible();
	}

	public boolean isTrafficIncidentsLayerVisible() {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.isTrafficIncidentsLayerVisible();
	}

	public boolean isTrafficLayerVisible() {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.isTrafficLayerVisible();
	}

	/**
	 * @param mapViewType 1 for road, 2 for aerial, 4 for hybrid
	 * @return false for an unknown type
	 */
	public boolean setMapViewType(int mapViewType) {
		if (!isInitialized()) {
			return false;
		}
        // The field is updated only for the three accepted types; any other value changes neither
        // the engine nor the field and returns false.
        switch (mapViewType) {
           case MapView.VIEW_MAP:
                mapEngine.setRoadMapType();
                this.mapViewType = mapViewType;
                return true;
             case MapView.VIEW_SATELLITE:
                mapEngine.setAerialMapType();
                this.mapViewType = mapViewType;
                return true;
             case MapView.VIEW_HYBRID:
                this.mapViewType = mapViewType;
                mapEngine.setHybridMapType();
                return true;
             default:
          
            return false;
        }
	}

	/**
	 * Adds a route path to the map as one of its layers.
	 */
	public boolean showRouteLayer(ManeuverList primaryRoute, ManeuverList secondaryRoute, String routeName, 
			                      String routeId, boolean animate, boolean centerOnOrigin) {
		if (!isInitialized()) {
			return false;
		}
		// Returns true once the engine has been called, whatever the engine did with the routes.
		mapEngine.showRouteLayer(primaryRoute, secondaryRoute, routeName, routeId, animate, centerOnOrigin, false);
		return true;
	}

	/**
	 * This method switches the traffic layer on/off.
	 * 
	 * @param showLayer
	 * @return Always true, if initialized.
	 */
	public boolean showTrafficLayer(boolean showLayer) {
		if (!isInitialized()) {
			return false;
		}
		
		mapEngine.showTrafficLayer(showLayer, false);
		return true;
	}

	
	/**
	 * This method switches the pin layer on/off.
	 * true for on, false for off.
	 * 
	 * @param showLayer
	 * @return Always true, if initialized.
	 */
	public boolean showPinLayer(boolean showLayer) {
		if (!isInitialized()) {
			return false;
		}
		
		mapEngine.showPinLayer(showLayer);
		return true;
	}

    public boolean showTrafficIncidentsLayer(boolean showLayer) {
		if (!isInitialized()) {
			return false;
		}
		
		// Like the other show methods, it returns true whenever the view is initialized.
		mapEngine.showTrafficIncidentsLayer(showLayer, false);
		return true;
	}
    
    /**
     * Convert map coordinates to point X, Y of the view
     */
    public Point convertCoordindatesToMapXY(Coordinates coordinates) {
    	if (!isInitialized()) {
			return null;
		}
    	
    	// The projection fills the array with x at index 0 and y at index 1 in view pixels; a null
    	// coordinates argument throws NullPointerException.
    	final int[] viewPoint = new int[2];
    	
    	final MapProjection projection = mapEngine.getProjection();
    	
    	projection.toViewPoint(coordinates.getLatitude(), coordinates.getLongitude(), viewPoint);
    	
    	return new Point(viewPoint[0], viewPoint[1]);
    }
    
    /**
     * Convert view point X, Y to map coordinates
     */
    public Coordinates convertMapXYToCoordinates(Point point) {
    	if (!isInitialized()) {
			return null;
		}
    	
    	// The projection fills the array with latitude at index 0 and longitude at index 1.
    	final double[] latLon = new double[2];
    	
    	final MapProjection projection = mapEngine.getProjection();
    	
    	projection.viewToLatLon(point.getX(), point.getY(), latLon);
    	
    	return new Coordinates(latLon[0], latLon[1]);
    }

	/**
	 * Builds a URL representing current map state.
	 */
	public String mapToURL() {
		// Writes center, zoom and type, then at most two pins. Two pins are written only when one
		// is a start flag and the other a destination flag, in either order. A single pin on the
		// default layer is always written. In any other case, the selected pin is written if there
		// is one.
		if (!isInitialized()) {
			return null;
		}
		
		final Coordinates centerLoc = mapEngine.getCenter();
		// This is the engine's internal level, not the public one from getZoomLevel. mapFromURL
		// passes it straight to setZoomInternal, so the level survives the round-trip unchanged.
		final int zoomLevel = mapEngine.getZoomLevel();
		final int currentMapType = getMapViewType();
		final String mapTypeChar;

		// Satellite maps to "a" and hybrid to "h"; everything else, including the 0 of a never-set
		// type, maps to "r".
		if (currentMapType == MapView.VIEW_SATELLITE) {
			mapTypeChar = "a";
		} else if (currentMapType == MapView.VIEW_HYBRID) {
			mapTypeChar = "h";
		} else {
			mapTypeChar = "r";
		}
		
		String mapURL = new String("http://maps.example/map/map?"
				+ "center=" + formatCoordinate(centerLoc.getLatitude()) + ","
				+ formatCoordinate(centerLoc.getLongitude())
				+ "&zoom=" + zoomLevel 
				+ "&type=" + mapTypeChar);

		// Only allow directions pins to be persisted across URL->map->URL.
		Pin fromPin = null;
		Pin toPin = null;
		// Pins are counted and walked only in the default POI layer.
		final int pinCount = mapEngine.getPinCount(mapEngine.getDefaultPOILayer());
		final int selectedPin = mapEngine.getSelectedPinIndex();
		int previousPin = -1;

		if (pinCount == 2) {
			// The walk starts at -1 to get the first pin and then asks for the pin after it.
			int index = mapEngine.getNextPin(mapEngine.getDefaultPOILayer(), previousPin);
			fromPin = mapEngine.getPin(index);
			previousPin = index;
			index = mapEngine.getNextPin(mapEngine.getDefaultPOILayer(), previousPin);
			toPin = mapEngine.getPin(index);
			previousPin = index;
			
			// Two pins survive only as a start/destination pair in either order. For example,
			// start and a blue pin are both dropped, so the selected pin is used further down.
			if (!((fromPin.getPinType() == Pin.PIN_START_FLAG)
					&& (toPin.getPinType() == Pin.PIN_DESTINATION_FLAG))
					&& !((toPin.getPinType() == Pin.PIN_START_FLAG)
					&& (fromPin.getPinType() == Pin.PIN_DESTINATION_FLAG))) {
				
				fromPin = null;
				toPin = null;
				
			}
		}

		// A single pin is always written, even if it is not selected. For a count other than 1,
		// the selected pin is used only when no start/destination pair was kept above.
		if (pinCount == 1) {
			int index = mapEngine.getNextPin(mapEngine.getDefaultPOILayer(), previousPin);
			fromPin = mapEngine.getPin(index);

		} else {
			if (fromPin == null && toPin == null) {
				if (selectedPin != -1) {
					fromPin = mapEngine.getSelectedPin();
				}
			}
		}
		
		if (fromPin != null) {
			// The place bytes are turned into a string with the default charset. Titles and
			// subtitles go through Place.makeSafeString, and the type is written in decimal for
			// mapFromURL to parse.
			mapURL += "&place1=" + new String(fromPin.getPlace().toByteArray());
			if (fromPin.getTitle() != null && fromPin.getTitle().length() > 0) {
				mapURL += "&pin1line1=" + Place.makeSafeString(fromPin.getTitle());
			}
			if (fromPin.getSubTitle().length() > 0) {
				mapURL += "&pin1line2=" + Place.makeSafeString(fromPin.getSubTitle());
			}
			
			mapURL += "&pin1Type=" + fromPin.getPinType();
		}
		
		// The second pin appears only for a kept start/destination pair, using the same keys with
		// 2 in place of 1.
		if (toPin != null) {
			mapURL += "&place2=" + new String(toPin.getPlace().toByteArray());
			if (toPin.getTitle() != null && toPin.getTitle().length() > 0) {
				mapURL += "&pin2line1=" + Place.makeSafeString(toPin.getTitle());
			}
			if (toPin.getSubTitle().length() > 0) {
				mapURL += "&pin2line2=" + Place.makeSafeString(toPin.getSubTitle());
			}
			mapURL += "&pin2Type=" + toPin.getPinType();
		}
		
		return mapURL;
	}
	
	/**
	 * Helper method to cut the digits after the sixth one behind the decimal point.
	 */
	private static String formatCoordinate(double coord) {
		// Truncates rather than rounds. For example, 37.123456789 becomes "37.123456", while
		// -122.4 is shorter than six decimals and stays as is.
		String str = coord + "";
		int decimal = str.indexOf(".");
		
		// decimal + 6 + 1 is the index just past the sixth digit after the point, so the substring
		// keeps exactly six decimals.
		if ((decimal != -1) && (str.length() > (decimal + 6 + 1))) {
			str = str.substring(0, decimal + 6 + 1);
		}
		
		return str;
	}

	/**
	 * Acts upon a URL built by mapToURL, setting current map state.
	 */
	public void mapFromURL(String mapURL) {
		// Parses the format written by mapToURL. Malformed numbers or positions become
		// IllegalArgumentException; a null URL throws NullPointerException at the first indexOf.
		if (!isInitialized()) {
			return;
		}
		
		int loadPins = 0;
		int mapZoom;
		int mapType = 0;

		String line11 = null;
		String line12 = null;
		String line21 = null;
		String line22 = null;
		// Used when pin1Type is missing: the first pin defaults to PIN_BLUE, and the second pin's
		// type starts at -1.
		int pin1Type = Pin.PIN_BLUE;
		int pin2Type = -1;

		byte[] place1 = null;
		byte[] place2 = null;

		try {
			// The latitude runs from just after "center=" to the first comma in the whole URL,
			// with backslashes removed. The longitude runs to the first "&". For example,
			// "...?center=37.5,-122.1&zoom=12&type=r" gives 37.5 and -122.1, so center must come
			// before any other comma or ampersand.
			int centerIndex = mapURL.indexOf("center=");
			int commaIndex = mapURL.indexOf(",");
			double lat = Double.parseDouble(mapURL.substring(centerIndex + 7, commaIndex).replace("\\", ""));
			double lon = Double.parseDouble(mapURL.substring(commaIndex + 1, mapURL.indexOf("&")));

			int zoom = mapURL.indexOf("zoom=");
			// The zoom needs a following "&"; without one, the end index is -1 and the substring
			// throws, which surfaces as IllegalArgumentException.
			mapZoom = Integer.parseInt(mapURL.substring(zoom + 5,
					mapURL.indexOf("&", zoom)));

			int type = mapURL.indexOf("type=");
			int typeEnd = mapURL.indexOf("&", type);

			// Only the letter right after "type=" is checked. If it is not r, h or a, mapType
			// stays 0 and is still passed to setMapViewType.
			if (mapURL.startsWith("r", type + 5)) {
				mapType = MapView.VIEW_MAP;
			} else if (mapURL.startsWith("h", type + 5)) {
				mapType = MapView.VIEW_HYBRID;
			} else if (mapURL.startsWith("a", type + 5)) {
				mapType = MapView.VIEW_SATELLITE;
			}

			int index;
			// Each value runs from the key to the next "&" or to the end of the URL. place1 sets
			// loadPins to 1, and the bytes use the default charset.
			if ((index = mapURL.indexOf("place1=")) != -1) {
				loadPins = 1;
				int end = 0;
				if ((end = mapURL.indexOf("&", index)) != -1) {
					place1 = mapURL.substring(index + 7, end).getBytes();
				} else {
					place1 = mapURL.substring(index + 7).getBytes();
				}
			}

			// Title lines are decoded with Place.makeUnicodeString, while mapToURL encoded them
			// with makeSafeString.
			if ((index = mapURL.indexOf("pin1line1=")) != -1) {
				int end = 0;
				if ((end = mapURL.indexOf("&", index)) != -1) {
					line11 = Place.makeUnicodeString(mapURL.substring(index + 10, end));
				} else {
					line11 = Place.makeUnicodeString(mapURL.substring(index + 10));
				}
			}
			
			if ((index = mapURL.indexOf("pin1line2=")) != -1) {
				int end = 0;
				if ((end = mapURL.indexOf("&", index)) != -1) {
					line12 = Place.makeUnicodeString(mapURL.substring(index + 10, end));
				} else {
					line12 = Place.makeUnicodeString(mapURL.substring(index + 10));
				}
			}
			
			if ((index = mapURL.indexOf("pin1Type=")) != -1) {
				int end = mapURL.indexOf("&", index);
				int startInt = index;
				
				// A value starting with "0x" has those two characters skipped, but the rest is
				// still parsed as decimal. For example, "pin1Type=0x12" gives 12, and "pin1Type=7"
				// gives 7.
				if (mapURL.substring(index + 9).startsWith("0x")) {
					startInt += 2;
				}

				if (end != -1) {
					pin1Type = Integer.parseInt(mapURL.substring(startInt + 9,
							end));
				} else {
					pin1Type = Integer.parseInt(mapURL.substring(startInt + 9));
				}
			}
			
			// Finding place2 raises loadPins to 2 whether or not place1 was found.
			if ((index = mapURL.indexOf("place2=")) != -1) {
				loadPins = 2;
				int end = 0;
				if ((end = mapURL.indexOf("&", index)) != -1) {
					place2 = mapURL.substring(index + 7, end).getBytes();
				} else {
					place2 = mapURL.substring(index + 7).getBytes();
				}
			}

			if ((index = mapURL.indexOf("pin2line1=")) != -1) {
				int end = 0;
				if ((end = mapURL.indexOf("&", index)) != -1) {
					line21 = Place.makeUnicodeString(mapURL.substring(index + 10, end));
				} else {
					line21 = Place.makeUnicodeString(mapURL.substring(index + 10));
				}
			}
			
			if ((index = mapURL.indexOf("pin2line2=")) != -1) {
				int end = 0;
				if ((end = mapURL.indexOf("&", index)) != -1) {
					line22 = Place.makeUnicodeString(mapURL.substring(index + 10, end));
				} else {
					line22 = Place.makeUnicodeString(mapURL.substring(index + 10));
				}
			}
			
			if ((index = mapURL.indexOf("pin2Type=")) != -1) {
				int end = mapURL.indexOf("&", index);
				int startInt = index;
				
				if (mapURL.substring(index + 9).startsWith("0x")) {
					startInt += 2;
				}

				if (end != -1) {
					pin2Type = Integer.parseInt(mapURL.substring(startInt + 9,
							end));
				} else {
					pin2Type = Integer.parseInt(mapURL.substring(startInt + 9));
				}
			}

			// Two pins are only loaded when one of them is a start (1) or finish (2) pin.
			if (loadPins == 2) {
				// For example, pin1Type left at PIN_BLUE and pin2Type of another plain type drops
				// loadPins to 1, so only the first pin is added.
				if ((pin1Type != Pin.PIN_START_FLAG) && (pin1Type != Pin.PIN_DESTINATION_FLAG)
						&& (pin2Type != Pin.PIN_START_FLAG) && (pin2Type != Pin.PIN_DESTINATION_FLAG)) {
					loadPins--;
				}
			}

			// Every parse step above runs before this first change, so a number or index error
			// leaves center, zoom, type and pins as they were.
			mapEngine.setCenter(lat, lon, false, false);
			// The zoom is applied raw as an internal level, matching what mapToURL wrote.
			mapEngine.setZoomInternal(mapZoom, false, false);
			setMapViewType(mapType);

			if (loadPins > 0) {
				if (loadPins == 1) {
					// A lone pin is added with bring-into-view set; the paired pins below are
					// added without it, from-pin first.
					Pin targetPin = new Pin(pin1Type,
							new Place(place1), false);
					
					if (line11 != null) {
						targetPin.setTitle(line11);
					}
					
					if (line12 != null) {
						targetPin.setSubTitle(line12);
					}
					
					mapEngine.addPin(mapEngine.getDefaultPOILayer(), targetPin, true, false, false);
				} else if (loadPins == 2) {
					Place p1 = new Place(place1);
					Place p2 = new Place(place2);
					Pin pinFrom = new Pin(pin1Type, p1);
					if (line11 != null) {
						pinFrom.setTitle(line11);
					}
					
					if (line12 != null) {
						pinFrom.setSubTitle(line12);
					}
					
					Pin pinTo = new Pin(pin2Type, p2);
					if (line21 != null) {
						pinTo.setTitle(line21);
					}
					
					if (line22 != null) {
						pinTo.setSubTitle(line22);
					}
					
					mapEngine.addPin(mapEngine.getDefaultPOILayer(), pinFrom, false, false, false);
					mapEngine.addPin(mapEngine.getDefaultPOILayer(), pinTo, false, false, false);	
				}
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid URL: " + mapURL);
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalArgumentException("Invalid URL: " + mapURL);
		}
	}

	
	//*******************************************************************
	//* key and touches
	//*******************************************************************

	public void setConfiguration(MapConfiguration configuration) {
		// Creates the engine, or replaces it, and is ignored after release. The configuration must
		// be non-null, and its NBIContext's internal object must be an AppRuntime, or the cast
		// fails.
		if (!active) {
			return;
		}

		final NBIContext nbiContext = configuration.getNBIContext();
		final AppRuntime runtime = (AppRuntime) nbiContext.getInternalObject();
		// Only the first call registers this view with the runtime; later calls destroy the old
		// engine and build a new one without registering again.
		if (mapEngine == null) {
			runtime.register(this, this.getContext());
		} else {
			mapEngine.destroy();
		}

		this.configuration = configuration;
		
		final MapOverlayListener viewCallbacks = new ViewCallbacks(this);
		final Handler handler = this.handler;
		
		// Initial view rectangle with the current size of this view
		final Rectangle viewRect;
		if (!active) {
			viewRect = null;
		} else {
			// Before the first layout the view's width and height are 0, so the engine starts with
			// an empty size until onLayout resizes it.
			viewRect = new Rectangle();
			viewRect.setWidth(getWidth());
			viewRect.setHeight(getHeight());
		}
		
		// The engine receives the callbacks, this view and the handler stored by setHandler; each
		// overlay event then reaches the registered listeners through ViewCallbacks.
		mapEngine = MapLayers.create(configuration, viewCallbacks, this, handler, viewRect);
		
		// Requests a redraw so onDraw paints with the new engine.
		invalidate();
	}

    public boolean isImageReady(int x, int y, int width, int height) {
		if (!isInitialized()) {
			return false;
		}
		
    	// Checks a view rectangle given as x, y, width and height; createImage and getImage take
    	// the same four values.
    	return mapEngine.isImageReady(x, y, width, height);
    }

    public Bitmap createImage(int x, int y, int width, int height) {
		if (!isInitialized()) {
			return null;
		}
		
		return mapEngine.createImage(x, y, width, height);
    }
    
    public boolean getImage(int x, int y, int width, int height, Bitmap destImg) {
		if (!isInitialized()) {
			return false;
		}
		
		// Fills a bitmap supplied by the caller instead of allocating one like createImage.
		return mapEngine.getImage(x, y, width, height, destImg);
	}

    /**
     * Release the memory of destImg.
     * @param destImg
     * @return
     */
    public int recycleBitmap(Bitmap destImg) {
		// Returns -1 after release without touching the bitmap; otherwise recycles it and returns
		// 0, and a null bitmap throws NullPointerException.
		if (!active) {
			return -1;
		}
		
    	destImg.recycle();
    	return 0;
	}
    
	/** 
	*  This method will be called directly from the UI thread. Therefore,
	*  it is important to quickly respond to each event (not blocking)
	*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event goes to the gesture detector, when there is one, and the engine. The engine's result
		// is not used. The default View handling runs only when the detector did not consume the
		// event.
		if (!active) {
			return false;
		}
		
		// The detector gets the event first, and the engine receives every event whether or not
		// the detector consumed it.
		boolean handled = gestureDetector != null && gestureDetector.onTouchEvent(event);
		
		if (mapEngine != null) {
			mapEngine.handleInput(new TouchEventItem(event));
		}
		
		if (!handled) {
			handled = super.onTouchEvent(event);
		}
		
		return handled;
	}

	/**
	 * Handles directional presses for onKeyDown and for each repeat in onKeyMultiple, trying the
	 * listener, then the engine with a KeyInputEvent tagged 1, then the default View handling, and
	 * stopping at the first that handles it.
	 */
	private boolean handleDirectionalKey(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		if (keyEventListener != null) {
			handled = keyEventListener.onKeyDirectionalDown(mapView, keyCode);
		}
		
		if (!handled) {
			if (mapEngine != null) {
				handled = mapEngine.handleInput(new KeyInputEvent(event, 1));
			}
		}
		
		if (!handled) {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * Directional keys are passed on to handleDirectionalKey; other keys go to
	 * the key listener, then to the map, then to the view.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		// Logs the Unicode character of every key press that reaches this point, directional keys
		// included.
		MapLayers.logger.log("TileMapControl", "KeyEvent - unicode: " + event.getUnicodeChar());

		// The four directions and center take the directional path; all other keys go to the
		// listener, then the engine wrapped with tag 0, then the View.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Directional input from keypad/trackball.
				return handleDirectionalKey(keyCode, event);
			default:
				if (keyEventListener != null) {
					handled = keyEventListener.onKeyDown(mapView, keyCode, event);
				}
				
				if (!handled && mapEngine != null) {
					handled = mapEngine.handleInput(new KeyEventWrapper(event, 0));
				}
				
				if (!handled) {
					handled = super.onKeyDown(keyCode, event);
				}
				
				return handled;
		}
	}

	/**
	 * onKeyUp - Generally occurs as the user finishes pressing a key.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		// Releases mirror onKeyDown's split. Directional keys try the listener's directional
		// handler, then the engine with tag 2, then the View.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Directional input from keypad/trackball.
				if (keyEventListener != null) {
					handled = keyEventListener.onKeyDirectionalUp(mapView, keyCode);
				}
				
				if (!handled) {
					if (mapEngine != null) {
						handled = mapEngine.handleInput(new KeyInputEvent(event, 2));
					}
				}
				
				if (!handled) {
					handled = super.onKeyUp(keyCode, event);
				}
				
				return handled;
			default:
				if (keyEventListener != null) {
					handled = keyEventListener.onKeyUp(mapView, keyCode, event);
				}
				
				// For other keys, the engine's handleKeyUp is tried before the general
				// handleInput. Neither is tried when the listener handled the key or when there is
				// no engine.
				if (mapEngine != null) {
					if (!handled) {
						handled = mapEngine.handleKeyUp(new KeyEventWrapper(event, 5));
					}
					
					if (!handled) {
						handled = mapEngine.handleInput(new KeyEventWrapper(event, 1));
					}
				}
				
				if (!handled) {
					handled = super.onKeyUp(keyCode, event);
				}
				
				return handled;
		}
	}

	/**
	 * onKeyLongPress - Occurs when a key is held down. An up event will still
	 * be issued.
	 */
	@Override
	public boolean onKeyLongPress(final int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		// Center is not listed here, so a long press on it takes the default path.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Directional input from keypad/trackball
				if (keyEventListener != null) {
					handled = keyEventListener.onKeyDirectionalLongPress(mapView, keyCode);
				}
				
				if (!handled) {
					if (mapEngine != null) {
						handled = mapEngine.handleInput(new KeyInputEvent(event, 3));
					}
				}
				
				if (!handled) {
					// A directional long press that nobody handles falls back to onKeyDown, not a
					// long-press method of the View.
					handled = super.onKeyDown(keyCode, event);
				}
				
				return handled;
			default:
				if (keyEventListener != null) {
					handled = keyEventListener.onKeyLongPress(mapView, keyCode, event);
				}
				
				if (!handled) {
					if (mapEngine != null) {
						handled = mapEngine.handleInput(new KeyEventWrapper(event, 4));
					}
				}
				
				if (!handled) {
					// For other keys, the last fallback asks the gesture detector whether it
					// handles input, instead of calling the View's own handler.
					handled = gestureDetector.handlesInput();
				}
				
				return handled;
		}
	}

	/**
	 * onKeyMultiple - Directional keys are handled once per repeat until one
	 * of them is not handled.
	 */
	@Override
	public boolean onKeyMultiple(final int keyCode, int repeatCount, KeyEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// Directional input from keypad/trackball
				for (int i = 0; i < repeatCount; i++) {
					handled = handleDirectionalKey(keyCode, event);

					if (!handled) {
						break;
					}
				}
				
				return handled;
			default:
				if (keyEventListener != null) {
					handled = keyEventListener.onKeyMultiple(mapView, keyCode, repeatCount, event);
				}
				
				if (!handled) {
					if (mapEngine != null) {
						// Other keys reach the engine once, carrying the repeat count, rather than
						// once per repeat.
						handled = mapEngine.handleInput(new KeyEventWrapper(event, 2, repeatCount));
					}
				}
				
				if (!handled) {
					handled = super.onKeyMultiple(keyCode, repeatCount, event);
				}
				
				return handled;
		}
	}

	/**
	 * onKeyPreIme - Intercept key events before they're sent to IME methods.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Like the other key handlers, this returns false after release, so keys pass on.
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		// Same order as the other key handlers: listener, then engine with tag 3, then the View.
		if (keyEventListener != null) {
			handled = keyEventListener.onKeyPreIme(mapView, keyCode, event);
		}
		
		if (!handled) {
			if (mapEngine != null) {
				handled = mapEngine.handleInput(new KeyEventWrapper(event, 3));
			}
		}
		
		if (!handled) {
			handled = super.onKeyPreIme(keyCode, event);
		}
		
		return handled;
	}

	/**
	 * onKeyShortcut - Key combinations from external keyboards.
	 */
	@Override
	public boolean onKeyShortcut(int keyCode, KeyEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;
		
		// Shortcuts try the listener, then the engine with tag 5, then the View.
		if (keyEventListener != null) {
			handled = keyEventListener.onKeyShortcut(mapView, keyCode, event);
		}
		
		if (!handled) {
			if (mapEngine != null) {
				handled = mapEngine.handleInput(new KeyEventWrapper(event, 5));
			}
		}
		
		if (!handled) {
			handled = super.onKeyShortcut(keyCode, event);
		}
		
		return handled;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Only delegates; scrolling the map is done by the engine's gesture handling, not by View
		// scrolling.
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * onTrackballEvent - Called when the trackball is moved.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (!active) {
			return false;
		}
		
		boolean handled = false;

		// The trackball skips the listener: the engine gets a TouchInputEvent, and the View gets
		// the event only if the engine does not handle it.
		if (mapEngine != null) {
			handled = mapEngine.handleInput(new TouchInputEvent(event));
		}

		if (!handled) {
			handled = super.onTrackballEvent(event);
		}

		return handled;
	}

	public MapLayer addMapLayer(String layerURL,
							BoundingBox bounds,
							int minZoom,
							int maxZoom,
							int layerType, 
							final int validityPeriod,
							MapView.UserParameterCallbackListener userCallbackListener, 
							Object userData)  {
		// Checks run in order: uninitialized returns null; then the period must not be negative,
		// the URL must be present, "$user" requires a user callback, the type must be base,
		// overlay or overlay labels, and "$sz" is required unless force256 is enabled. For
		// example, a non-empty URL without "$sz" passes only when force256 is on.
		if (!isInitialized()) {
			return null;
		}
		
		if (validityPeriod < 0) {
			throw new IllegalArgumentException("validityPeriod is less than 0");
		}
		
		if (layerURL == null || layerURL.length() == 0) {
			throw new IllegalArgumentException("layerURL is null or empty.");
		} else {
			if ((layerURL.indexOf("$user") != -1) && (userCallbackListener == null)) {
				throw new IllegalArgumentException("layerUrl contains $user but userCallbackListener is null.");
			}
			
			boolean match = false;
			
			if (layerType == MapView.NBI_LAYER_BASE) {
				match = true;
			}
			
			if (layerType == MapView.NBI_LAYER_OVERLAY) {
				match = true;
			}
			
			if (layerType == MapView.NBI_LAYER_OVERLAY_LABELS) {
				match = true;
			}
			
			if (!match) {
				throw new IllegalArgumentException("invalid layerType");
			}
			
			if (layerURL.indexOf("$sz") == -1) {
				if (!mapEngine.isForce256Enabled()) {
					throw new IllegalArgumentException("layerUrl does not contain $sz token and force256 is not enabled.");
				}
			}
		}
		
		return mapEngine.addMapLayer(layerURL, bounds, minZoom, maxZoom, layerType, validityPeriod, userCallbackListener, userData);
	}
	
	public POILayer addPOILayer(String layerURL,
			BoundingBox bounds,
			int minZoom,
			int maxZoom,
			int layerType,
			final int validityPeriod,
			MapView.POIExtractionCallbackListener poiCallbackListener,
			MapView.UserParameterCallbackListener userCallbackListener,
			Object userData) {
		// Like addMapLayer, but a POI extraction callback is always required, only the pin and POI
		// overlay types are accepted, and there is no "$sz" check.
		if (!isInitialized()) {
			return null;
		}
		
		if (validityPeriod < 0) {
			throw new IllegalArgumentException("validityPeriod is less than 0");
		}
		
		if (layerURL == null || layerURL.length() == 0) {
			throw new IllegalArgumentException("layerURL is null or empty.");
		} else {
			if ((layerURL.indexOf("$user") != -1) && (userCallbackListener == null)) {
				throw new IllegalArgumentException("layerUrl contains $user but userCallbackListener is null.");
			}
			
			if (poiCallbackListener == null) {
				throw new IllegalArgumentException("poiExtractionCallbackListener is null");
			}
			
			boolean match = false;

			if (layerType == MapView.NBI_LAYER_OVERLAY_PIN) {
				match = true;
			}
			
			if (layerType == MapView.NBI_LAYER_OVERLAY_POI) {
				match = true;
			}
			
			if (!match) {
				throw new IllegalArgumentException("invalid layerType");
			}
		}
		
		return mapEngine.addPOILayer(layerURL, bounds, minZoom, maxZoom, layerType, validityPeriod, poiCallbackListener, userCallbackListener, userData);
	}

	public POILayer addPOILayer(final int layerType) {
		// Only the type is checked here; no URL or callbacks are involved.
		if (!isInitialized()) {
			return null;
		}
		
		boolean match = false;
		
		if (layerType == MapView.NBI_LAYER_OVERLAY_PIN) {
			match = true;
		}
		
		if (layerType == MapView.NBI_LAYER_OVERLAY_POI) {
			match = true;
		}
		
		if (!match) {
			throw new IllegalArgumentException("invalid layerType");
		}
		
		return mapEngine.addPOILayer(layerType);
	}

	/**
	 * Returns the default layer in which the pins are dropped.
	 */
	public POILayer getDefaultPOILayer() {
		if (!isInitialized()) {
			return null;
		}
		
		// Read from the engine itself, while getOrCreateDefaultPoiLayer goes through the layer
		// manager and caches its result.
		return mapEngine.getDefaultPOILayer();
	}

	/**
	 * This can hide a layer if show is false, or show a layer if show is true
	 */
	public boolean showLayer(CustomLayer layer, boolean show) {
		// The three layer methods below pass the layer straight to the engine and return false
		// while uninitialized.
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.showLayer(layer, show);
	}

	/**
	 * Returns true if layer is visible
	 */
	public boolean isLayerVisible(CustomLayer layer) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.isLayerVisible(layer);
	}

	/**
	 * Destroys a custom layer.
	 *
	 * @return Success
	 */
	public boolean destroyLayer(CustomLayer layer) {
		if (!isInitialized()) {
			return false;
		}
		
		return mapEngine.destroyLayer(layer);
	}
	
	public POILayer getOrCreateDefaultPoiLayer() {
		if (!isInitialized()) {
			return null;
		}
		
		// The first result is cached; later calls return it without asking the layer manager
		// again.
		if (cachedPoiLayer == null) {
			cachedPoiLayer = mapEngine.getLayerManager().getOrCreateDefaultPoiLayer();
		}
		
		return cachedPoiLayer;
	}

	public void onClearCache() {
		// Has no active or initialization check, so it clears the global cache in any state.
		GlobalCache.clear(true);
	}

	private boolean isInitialized() {
		if (!active || (mapEngine == null)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Each callback reads owner.mapEngine at call time and returns false, or does nothing, when
	 * there is no engine, so events after release are dropped.
	 */
	final class GestureListener extends ViewContext {
		private TileMapView owner;
    
	    GestureListener() {
	    	this.owner = TileMapView.this;
	    }

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (owner.mapEngine != null && owner.mapEngine.onSingleTapConfirmed(e)) {
				return true;
			}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (owner.mapEngine != null && owner.mapEngine.onDoubleTap(e)) {
				return true;
			}

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (owner.mapEngine != null && owner.mapEngine.onSingleTapUp(e)) {
				return true;
			}

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (owner.mapEngine != null) {
				owner.mapEngine.handleShowPress(e);
			}
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (owner.mapEngine != null) {
				owner.mapEngine.handleLongPress(e);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (owner.mapEngine != null && owner.mapEngine.onScroll(e1, e2, distanceX, distanceY)) {
				return true;
			}
			
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (owner.mapEngine != null && owner.mapEngine.onDown(e)) {
				return true;
			}
			
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (owner.mapEngine != null && owner.mapEngine.onFling(e1, e2, velocityX, velocityY)) {
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Scale phases are wrapped in a ResultEvent tagged 2 for start, 1 for update and 3 for end;
	 * raw touches go to the engine's handleTouch. The result of the end phase is not returned.
	 */
	final class MapInputListener extends TouchHandler {
		private TileMapView owner;
		
		MapInputListener() {
			this.owner = TileMapView.this;
		}
		
		@Override
		public boolean onGestureStart(ScaleGestureState gestureState) {
			ResultEvent event = new ResultEvent(gestureState, 2);
			
			if (owner.mapEngine != null && owner.mapEngine.handleScale(event)) {
				return true;
			}
			
			return false;
		}

		@Override
		public boolean onGestureUpdate(ScaleGestureState gestureState) {
			ResultEvent event = new ResultEvent(gestureState, 1);
					
			if (owner.mapEngine != null && owner.mapEngine.handleScale(event)) {
				return true;
			}
			
			return false;
		}

		@Override
		public void onGestureEnd(ScaleGestureState gestureState) {
			ResultEvent event = new ResultEvent(gestureState, 3);
					
			if (owner.mapEngine != null) {
				owner.mapEngine.handleScale(event);
			}
		}

		@Override
		public boolean handleTouch(final MotionEvent event) {
			if (owner.mapEngine != null && owner.mapEngine.handleTouch(event)) {
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Created by setConfiguration with this view, so owner and tileMapView are the same object.
	 * Listener fields are read on each call, so setters called after setConfiguration take effect.
	 * mapView is copied once at construction and keeps being passed even after release clears the
	 * outer field.
	 */
	final class ViewCallbacks implements MapOverlayListener {
		private TileMapView tileMapView;
		private MapView mapView;
		private TileMapView owner;
		
		ViewCallbacks(final TileMapView tileMapView) {
			this.owner = TileMapView.this;
			this.tileMapView = tileMapView;
			this.mapView = this.tileMapView.mapView;
		}

		@Override
		public void notifyCenterAndZoomChanged(double latitude, double longitude,
				double zoom, boolean centerChanged, boolean zoomChanged) {
			if (owner.centerAndZoomListener != null) {
				owner.centerAndZoomListener.onMapCenterAndZoomChange(mapView, latitude, longitude, zoom, centerChanged, zoomChanged);
			}
		}

		@Override
		public void notifyMapPaint(Canvas paintCanvas) {
			if (owner.mapPaintListener != null) {
				owner.mapPaintListener.onMapPaint(mapView, paintCanvas);
			}
		}

		@Override
		public void notifyMapResize(int width, int height) {
			if (owner.mapResizeListener != null) {
				owner.mapResizeListener.onMapResize(mapView, width, height);
			}
		}
		
		@Override
		public boolean onPinDragEnd(int zIndex, Coordinates pinLocation) {
			// Each pin callback returns false when no pin listener is set; getPinBubbleRectangle
			// returns null in that case.
			boolean result = false;
			
			if (owner.pinEventListener != null) {
				result = owner.pinEventListener.onPinDragEnd(mapView, zIndex, pinLocation);
			}
			
			return result;
		}

		@Override
		public boolean onPinDragRequest(int zIndex) {
			boolean result = false;
			
			if (owner.pinEventListener != null) {
				result = owner.pinEventListener.onPinDragRequest(mapView, zIndex);
			}
			
			return result;
		}

		@Override
		public boolean onPinDropEvent(int x, int y) {
			boolean result = false;
			
			if (owner.pinEventListener != null) {
				result = owner.pinEventListener.onPinDrop(mapView, x, y);
			}
			
			return result;
		}

		@Override
		public void notifyPinDropped(int zIndex) {
			if (owner.pinEventListener != null) {
				owner.pinEventListener.onPinDropped(mapView, zIndex);
			}
		}

		@Override
		public void notifyPinSelected(int zIndex) {
			if (owner.pinEventListener != null) {
				owner.pinEventListener.onPinSelected(mapView, zIndex);
			}
		}
		
		@Override
		public boolean onPinTouched(int zIndex, boolean select) {
			boolean result = false;
			
			if (owner.pinEventListener != null) {
				result = owner.pinEventListener.onPinTouched(mapView, zIndex, select);
			}
			
			return result;
		}

		@Override
		public Rectangle getPinBubbleRectangle(final int pinId, final int realWidth, final int realHeight) {
			Rectangle rect = null;
			
			if (owner.pinEventListener != null) {
				// The listener decides where the pin bubble goes, given the real width and height
				// the engine measured.
				rect = owner.pinEventListener.onPinBubbleGetRectangle(mapView, pinId, realWidth, realHeight);
			}
			
			return rect;
		}

		@Override
		public void drawPinBubble(Canvas paintCanvas, int paintWidth, int paintHeight, int currPinIndex) {
			if (owner.pinEventListener != null) {
				owner.pinEventListener.onPinBubbleDraw(mapView, paintCanvas, paintWidth, paintHeight, currPinIndex);
			}
		}
		
		@Override
		public void notifyPinTrafficBubbleTouched(TrafficIncident incident) {
			if (owner.pinEventListener != null) {
				owner.pinEventListener.onPinTrafficBubbleTouched(mapView, incident);
			}
		}
		
		@Override
		public void invokePoiExtraction(MapView.POIExtractionCallbackListener poiExtractionCallbackListener, POILayer layer, byte[] rextBuffer) {
			// The extraction listener comes with each call, registered through addPOILayer, rather
			// than being stored on the view.
			if (poiExtractionCallbackListener != null) {
				poiExtractionCallbackListener.poiExtractionCallback(mapView, layer, rextBuffer);
			}
		}
		
		@Override
		public void notifyRouteVisibleChange(final boolean visible, final boolean userChange) {
			if (owner.layerVisibleListener != null) {
				// The listener always gets false as its third argument, whatever userChange is.
				owner.layerVisibleListener.onRouteVisibleChange(mapView, visible, false);
			}
		}
		
		@Override
		public void notifyTrafficIncidentsVisibleChange(boolean newVisibility, boolean oldVisibility) {
			if (owner.layerVisibleListener != null) {
				// Traffic and incident changes pass the new visibility first, then the old.
				owner.layerVisibleListener.onTrafficIncidentsVisibleChange(mapView, newVisibility, oldVisibility);
			}
		}
		
		@Override
		public void notifyTrafficVisibleChange(boolean newVisibility, boolean oldVisibility) {
			if (owner.layerVisibleListener != null) {
				owner.layerVisibleListener.onTrafficVisibleChange(mapView, newVisibility, oldVisibility);
			}
		}
		
		@Override
		public String invokeUserParameter(MapView.UserParameterCallbackListener userParameterCallbackListener, CustomLayer layer, int tileX, int tileY, int zoomLevel, String parameterName, final int parameterNameLength, Object object) {
			String userParameter = null;
			
			if (userParameterCallbackListener != null) {
				// Returns null when the layer has no user callback; otherwise returns the
				// listener's string for this tile, zoom and parameter name.
				userParameter = userParameterCallbackListener.userParameterCallback(mapView, layer, tileX, tileY, zoomLevel, parameterName, parameterNameLength, object);
			}
			
			return userParameter;
		}
	}
}
