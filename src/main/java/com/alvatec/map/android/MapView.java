package com.alvatec.map.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvatec.location.Location;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import nav.sdk.MapContext;

/**
 * A ViewGroup that hosts the map drawing view and the controls shown on the map.
 * <P>
 * A {@link MapConfiguration} is passed to it with {@link #setConfiguration(MapConfiguration)}
 * to configure the map and to show or hide the zoom and traffic buttons.
 * <P>
 * Callbacks are registered with {@link #setOnMapCenterAndZoomChangeListener(
 * OnMapCenterAndZoomChangeListener)}, {@link #setOnPinEventListener(OnPinEventListener)},
 * {@link #setOnMapPaintListener(OnMapPaintListener)} and
 * {@link #setOnMapResizeListener(OnMapResizeListener)}.
 */

public class MapView extends ViewGroup {
    /**
     * An interface for key event callbacks on the {@link MapView}. It is registered by calling
     * {@link MapView#setOnKeyEventListener(OnKeyEventListener)}.
     * @see android.view.KeyEvent
     */
    public interface OnKeyEventListener {
        /**
         * Key down event.
         * @param view MapView that received the event.
         * @param viewGroupKeyCode Key code of the event.
         * @param event The raw KeyEvent object.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyDown(MapView view, int viewGroupKeyCode, KeyEvent event);
        /**
         * Key up event.
         * @param view MapView that received the event.
         * @param viewGroupKeyCode Key code of the event.
         * @param event The raw KeyEvent object.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyUp(MapView view, int viewGroupKeyCode, KeyEvent event);
        /**
         * Key multiple event.
         * @param view MapView that received the event.
         * @param viewGroupKeyCode Key code of the event.
         * @param repeats Number of times the event repeated.
         * @param event The raw KeyEvent object.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyMultiple(MapView view, int viewGroupKeyCode, int repeats, KeyEvent event);
        /**
         * Key long press event.
         * @param view MapView that received the event.
         * @param viewGroupKeyCode Key code of the event.
         * @param event Description of the key event.
         * @return Return true if you have consumed the event, false if you haven't.
         * @see KeyEvent
         */
        public boolean onKeyLongPress(MapView view, int viewGroupKeyCode, KeyEvent event);
        /**
         * Key pre ime event.
         * @param view MapView that received the event.
         * @param viewGroupKeyCode Key code of the event.
         * @param event The raw KeyEvent object.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyPreIme(MapView view, int viewGroupKeyCode, KeyEvent event);
        /**
         * Called when a keyboard shortcut key is pressed.
         * @param view MapView that received the event.
         * @param viewGroupKeyCode The code of the key being shortcutted.
         * @param event Description of the key event.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyShortcut(MapView view, int viewGroupKeyCode, KeyEvent event);
        /**
         * Directional key down event.
         * @param view MapView that received the event.
         * @param keyDirection Key direction.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyDirectionalDown(MapView view, int keyDirection);
        /**
         * Directional key up event.
         * @param view MapView that received the event.
         * @param keyDirection Key direction.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyDirectionalUp(MapView view, int keyDirection);
        /**
         * Directional key long press event.
         * @param view MapView that received the event.
         * @param keyDirection Key direction.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onKeyDirectionalLongPress(MapView view, int keyDirection);
    }

    /**
     * An interface for callbacks when a size change occurs for {@link MapView}. It is registered
     * by calling {@link MapView#setOnMapResizeListener(OnMapResizeListener)}.
     */
    public interface OnMapResizeListener {
        /**
         * Called whenever the MapView size changes.
         * @param view The MapView that raised the callback 
         * @param width The width of the new map view size.
         * @param height The height of the new map view size.
         * @return Return true if you have consumed the event, false if you haven't. 
         */
        public boolean onMapResize(MapView view, int width, int height);
    }

    /**
     * An interface for callbacks when the {@link MapView} paints the map. It is registered by
     * calling {@link MapView#setOnMapPaintListener(OnMapPaintListener)}.
     */
    public interface OnMapPaintListener {
        /** 
         * Called whenever the MapView paints the map.
         * @param view The MapView that raised the callback.
         * @param canvas The canvas of the current map drawing area.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onMapPaint(MapView view, Canvas canvas);
    }

    /**
     * An interface for callbacks when a layer visibility change occurs for {@link MapView}. It is
     * registered by calling
     * {@link MapView#setOnMapTrafficVisibleChangeListener(OnLayerVisibleChangeListener)}.
     */
    public interface OnLayerVisibleChangeListener {
        /** Called whenever the traffic layer appears or disappears.
         * @param view The MapView that raised the callback.
         * @param isVisible TRUE if the traffic layer is now displayed.
         * @param isUserChange TRUE if this is the result of a user change
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onTrafficVisibleChange(MapView view, boolean isVisible, boolean isUserChange);
        /**
         * Called whenever the route layer appears or disappears.
         * @param view The MapView that raised the callback.
         * @param isVisible TRUE if the route is now displayed.
         * @param isUserChange TRUE if this is the result of a user change
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onRouteVisibleChange(MapView view, boolean isVisible, boolean isUserChange);
        /**
         * Called whenever the traffic incidents layer appears or disappears.
         * @param view The MapView that raised the callback.
         * @param isVisible TRUE if the traffic incidents are now displayed.
         * @param isUserChange TRUE if this is the result of a user change
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onTrafficIncidentsVisibleChange(MapView view, boolean isVisible, boolean isUserChange);
    }

    /**
     * An interface for callbacks for the results of POI extraction.
     */
    public interface POIExtractionCallbackListener {
        /**
         * Called when there is a POI extraction result available.
         * @param view The MapView that raised the callback.
         * @param poi The POILayer that raised the event.
         * @param rawDataPOI The raw POI data.
         */
        public void poiExtractionCallback(MapView view, POILayer poi, byte [] rawDataPOI);
    }

    /**
     * An interface for callbacks that allow user parameters to be added to a custom layer. It is
     * passed to {@link MapView#addMapLayer(String, BoundingBox, int, int, int, int,
     * UserParameterCallbackListener, Object)} or {@link
     * MapView#addPOILayer(String, BoundingBox, int, int, int, int, POIExtractionCallbackListener,
     * UserParameterCallbackListener, Object)}.
     */
    public interface UserParameterCallbackListener {
        /**
         * Called for a layer so optional content can be added.
         * @param view The MapView that raised the callback.
         * @param layer The CustomLayer the callback is made for.
         * @param x Current x tile value.
         * @param y Current y tile value.
         * @param zoomLevel Current zoom level.
         * @param paramsXYZ Parameters populated with x, y and zoom.
         * @param formatDefinition Format definition.
         * @param userObject Object passed in when the layer was added.
         * @return The user parameter string.
         */
        public String userParameterCallback(MapView view, CustomLayer layer, int x, int y, int zoomLevel, String paramsXYZ, int formatDefinition, Object userObject);
    }

    /**
     * Callbacks for pin drops, selection, dragging and bubbles. It is registered with
     * setOnPinEventListener(OnPinEventListener).
     */
    public interface OnPinEventListener {
        /**
         * Called when the map view has had a long press on a screen pixel.
         * @param view MapView that received the event.
         * @param xPositionAtDeviceResolution The X pixel that was pressed on the screen.
         * @param yPositionAtDeviceResolution The Y pixel that was pressed on the screen.
         * @return Return true if you have consumed the event, false if you haven't.
         */
        public boolean onPinDrop(MapView view, int xPositionAtDeviceResolution, int yPositionAtDeviceResolution);
        /**
         * Called when a pin has been dropped.
         * @param view MapView that received the event.
         * @param id The pin ID that was dropped
         */
        public void onPinDropped(MapView view, int id);
        /**
         * Called whenever a pin has been selected.
         * @param view MapView that received the event.
         * @param id The pin id of the pin that got selected
         */
        public void onPinSelected(MapView view, int id);
        /**
         * Handle a touch event on a pin.
         * @param view MapView that received the event.
         * @param id The id of the pin that was touched
         * @param selected True if the pin is currently selected.
         * @return Return TRUE to handle the event.
         */
        public boolean onPinTouched(MapView view, int id, boolean selected);
        /**
         * Called when a pin is about to be dragged.
         * @param view MapView that received the event.
         * @param id The ID of the pin that started the drag.
         * @return Returns true if the pin can be moved.
         */
        public boolean onPinDragRequest(MapView view, int id);
        /**
         * Called when a pin has been dragged and is now stationary.
         * @param view MapView that received the event.
         * @param id The ID of the pin that has finished its drag.
         * @param finalPosition The position the pin was dragged to.
         * @return TRUE if the pin can be moved.
         */
        public boolean onPinDragEnd(MapView view, int id, Coordinates finalPosition);

        /**
         * Called for a pin that has a bubble to be drawn.
         * @param view The MapView object causing the callback
         * @param id The id of the pin
         * @param bubbleWidth Width in screen pixels of the bubble generated for this pin
         * @param bubbleHeight Height in screen pixels of the bubble generated for this pin
         * @return A rectangle for the bubble.
         * @see Rectangle
         */
        public Rectangle onPinBubbleGetRectangle(MapView view, int id, int bubbleWidth, int bubbleHeight);
        /**
         * Called to allow the bubble of a pin to be drawn.
         * @param view The MapView object causing the callback
         * @param canvas The {@link Canvas} of the map.
         * @param bubbleLeft Left edge of the bubble in map pixels.
         * @param bubbleTop Top edge of the bubble in map pixels.
         * @param flags Drawing flags.
         */
        public void onPinBubbleDraw(MapView view, Canvas canvas, int bubbleLeft, int bubbleTop, int flags);

        /**
         * Called when the bubble of a traffic incident pin has been touched.
         * @param view The MapView object causing the callback
         * @param incident TrafficIncident touched on.
         */
        public void onPinTrafficBubbleTouched(MapView view, TrafficIncident incident);
    }

    /**
     * An interface for notifications of map center and zoom changes. It is registered by calling
     * {@link #setOnMapCenterAndZoomChangeListener(OnMapCenterAndZoomChangeListener)}.
     */
    public interface OnMapCenterAndZoomChangeListener{
         /*
         * Notification for center move or zoom level change
         * @param view the MapView object causing the callback
         * @param mapCenterLatitude latitude position where the map is centered
         * @param mapCenterLongitude longitude position where the map is centered
         * @param zoom the zoom value where the map is set
         * @param centerChanged a boolean to inform if the map center has changed
         * @param zoomChanged a boolean to inform if the map zoom has changed
         */
        public boolean onMapCenterAndZoomChange(MapView view, double mapCenterLatitude, double mapCenterLongitude, double zoom, boolean centerChanged, boolean zoomChanged);
    }

    /**
     * Map Type View.
     * @see #setMapViewType(int)
     */
    public static final int VIEW_MAP = 1;
    /**
     * Satellite View.
     * @see #setMapViewType(int)
    */
    public static final int VIEW_SATELLITE = 2;
    /**
     * Hybrid View - combined map and satellite view.
     * @see #setMapViewType(int)
    */
    public static final int VIEW_HYBRID = 4;
    /**
     * Zoom level used for showing the location.
     */
    public static final int NBI_VIEW_LOCATION_ZOOM = 15;
    /**
     * Do not change the zoom level.
     */
    public static final int NBI_NO_ZOOM_CHANGE = 0;
    
    /**
     * These layer values are consecutive integers, not separate bits. They cannot be combined with
     * "|": BASE | OVERLAY gives 3, which is OVERLAY_LABELS.
     */
    public static final int NBI_LAYER_BASE = 0x00000001;
    public static final int NBI_LAYER_OVERLAY = 0x00000002;
    public static final int NBI_LAYER_OVERLAY_LABELS = 0x00000003;
    public static final int NBI_LAYER_OVERLAY_POI = 0x00000004;
    public static final int NBI_LAYER_OVERLAY_PIN = 0x00000005;

    /**
     * The highest possible longitude in degrees.
     */
    public static final double MAX_LONGITUDE = 180;
    /**
     * The lowest possible longitude in degrees.
     */
    public static final double MIN_LONGITUDE = -180;
    /**
     * The highest possible latitude in degrees.
     */
    public static final double MAX_LATITUDE = 90;
    /**
     * The lowest possible latitude in degrees.
     */
    public static final double MIN_LATITUDE = -90;
    /**
     * The minimum possible zoom level that can be set to MapView.{@link #setZoomLevel(int, boolean)}.
     */
    public static final int MIN_ZOOM_LEVEL = -1;
    /**
     * The maximum possible zoom level that can be set to MapView.{@link #setZoomLevel(int, boolean)}.
     */
    public static final int MAX_ZOOM_LEVEL = -2;

    /**
     * Created in setup() and shared with the core. It is cleared by release().
     */
    private Handler handler;
    /**
     * The map drawing child. Almost every public method forwards to it without a null check.
     */
    private TileMapView core;
    private MapControls controls;

    /**
     * The null check can only run after super(context), because Java requires the super call
     * first.
     */
    public MapView(Context context) {
        super(context);
        if (context != null) {
            setup(context);
        } else {
            throw new IllegalArgumentException("Invalid context");
        }
    }
    /**
     * Used for inflation from XML. Both the context and the attribute set must be non-null, or
     * IllegalArgumentException is thrown.
     */
    public MapView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
        if (context != null) {
            if (attributeSet != null) {
                setup(context);
            } else {
                throw new IllegalArgumentException("Invalid attributeSet");
            }
        } else {
        	throw new IllegalArgumentException("Invalid context");
        }
    }

    /**
     * Package-private. It is reached through ViewHandler's 1002 message. It detaches the core from
     * the hierarchy but keeps the core field set, so the forwarding methods still reach it; only
     * the controls and the handler are dropped.
     */
    final void release() {
        removeView(core);
        controls = null;
        handler = null;
    }

    /**
     * The order of steps matters. The core must exist before it is added, and both the core and
     * the controls must exist before the ViewHandler is built from them. The handler is passed to
     * the core only once it is fully built.
     */
    private void setup(Context context) {
        setBackgroundColor(0xffded6d5);
        core = new TileMapView(context, this);
        // No children exist yet at this point, so the child-count check in addView passes.
        addView(core);
        // get focus to the map 'part of view' so that it can act on the keys and other events
        this.requestFocus();
        // make map focusable
        this.setFocusable(true);
        // The controls are created after the core is added, so the core is always child 0.
        controls = new MapControls(context, this);
        handler = new ViewHandler(this, core, controls);
        // From here on the core can post the 1000, 1001 and 1002 messages handled by ViewHandler.
        core.setHandler(handler);
        MapContext.Logger.log("MapView", "constructor");
    }
    @Override
    public void addView(View child, int index) {
        // Throws once five children are already hosted, so these overloads accept at most five
        // children. The single-argument addView reaches this check through ViewGroup's delegation.
        if (getChildCount() > 4)
            throw new IllegalStateException("PictureLayout can host only one direct child");
        super.addView(child, index);
    }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Same child limit as addView(View, int).
        if (getChildCount() > 4)
            throw new IllegalStateException("PictureLayout can host only one direct child");
        super.addView(child, params);
    }
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Same child limit as addView(View, int).
        if (getChildCount() > 4)
            throw new IllegalStateException("PictureLayout can host only one direct child");
        super.addView(child, index, params);
    }
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without layout params fill this view in both directions.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    }
    /**
     * Each visible child is measured, and the largest child size plus padding feeds into maxWidth
     * and maxHeight. This view's own size then comes from that, the background's minimum size and
     * the parent's specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int maxHeight = 0;
        int maxWidth = 0;
        MapContext.Logger.log("MapView", "widthMeasureSpec: " + MeasureSpec.toString(widthMeasureSpec));
        MapContext.Logger.log("MapView", "heightMeasureSpec: " + MeasureSpec.toString(heightMeasureSpec));
        // Measure the visible child views
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // measureChild takes this view's padding off the specs before measuring the child.
                // A GONE child keeps whatever measured size it had before.
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
        }
        // Check against our minimum height and width
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();
        Drawable drawable = getBackground();
        if (drawable != null) {
            maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
            maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
        }
        // Under an EXACTLY spec, resolveSize returns the spec size (for example 480). Under
        // AT_MOST it returns the smaller of the computed minimum and the spec. Under UNSPECIFIED
        // it returns the computed minimum.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }
    @Override
    public void onLayout(boolean changed, int l, int t, int w, int h) {
        // layout the map
        if (core == null || controls == null) return;
        int width = 0;
        int height = 0;
        width += core.getMeasuredWidth();
        height += core.getMeasuredHeight();
        // The core is laid out at this view's origin and ignores padding. The buttons are then
        // placed from the same width and height, so they line up with the drawn map.
        core.layout(0, 0, width, height);
        // layout the buttons on the map
        controls.layoutButtons(width, height);
    }
    /**
     * Gets the current zoom level for this map.
     * @return Returns the current map zoom level.
     */
    public int getZoomLevel() {
        return core.getZoomLevel();
    }
    /**
     * Gets the minimum zoom level for this map.
     * @return Returns the minimum map zoom level.
     */
    public int getMinimumZoomLevel() {
        return core.getMinZoomLevel();
    }
    /**
     * Gets The maximum zoom level for this map.
     * @return Returns the maximum map zoom level.
     */
    public int getMaximumZoomLevel() {
        return core.getMaxZoomLevel();
    }
    /**
     * Gets the coordinates located at the center of the map.
     * @return The {@link Coordinates} of the map center.
     */
    public Coordinates getMapCenter() {
        return core.getMapCenter();
    }
    /**
     * Sets a new map center based on the passed {@link Coordinates}.
     * @param center The new center position of the map as defined by the {@link Coordinates}.
     * @param animate If true, the transition from the current position to the new one is animated.
     */
    public void setMapCenter(Coordinates center, boolean animate) {
        core.setMapCenter(center, animate);
    }
    /**
     * Sets a new map center and zoom level based on the passed {@link Coordinates}.
     * @param center The new center position of the map as defined by the {@link Coordinates}.
     * @param zoomLevel The new zoom level.
     * @param animate If true, the transition from the current position to the new one is animated.
     */
    public void setCenterAndZoomLevel(Coordinates center, int zoomLevel, boolean animate) {
        core.setCenterAndZoomLevel(center, zoomLevel, animate);
    }
    /**
     * Sets the current map zoom level.
     * @param zoomLevel The new zoom level for the map.
     * @param animate If true, the transition from the current zoom level to the new one is animated.
     * @return TRUE if successful.
     * @exception IllegalArgumentException if the zoom level is not valid.
     */
    public boolean setZoomLevel(int zoomLevel, boolean animate) throws IllegalArgumentException {
        if (zoomLevel < getMinimumZoomLevel() || zoomLevel > getMaximumZoomLevel()) {
            throw new IllegalArgumentException("Invalid zoom level: " + zoomLevel);
        }
        return core.setZoomLevel(zoomLevel, animate);
    }
    /**
     * Causes the map to zoom to a zoom level and position such that a given bounding box fills as 
     * much of the map as possible.
     * @param topLeft The top left corner of the bounding box.
     * @param bottomRight The bottom right corner of the bounding box.
     * @param animate If true, the transition from the current zoom level to the new one is animated.
     */
    public void zoomToBoundingBox(Coordinates topLeft, Coordinates bottomRight, boolean animate) {
        core.zoomToBoundingBox(topLeft, bottomRight, animate);
    }
    /**
     * Returns whether or not an animated transition is in progress.
     * @return Whether or not the map is currently animating.
     */
    public boolean isAnimating() {
        return core.isAnimating();
    }
    /**
     * Stops any animated transition.
     * See {@link #isAnimating()}.
     */
    public void cancelAnimation() {
        core.cancelAnimation();
    }
    /**
     * Set the OnMapCenterAndZoomChangeListener
     * @param listener Set the callback for the MapView to notify on center and zoom changes.
     */
    public void setOnMapCenterAndZoomChangeListener(OnMapCenterAndZoomChangeListener listener) {
        core.setOnMapCenterAndZoomChangeListener(listener);
    }
    /**
     * Notification for center move or zoom level change.
     * @param mapCenterLatitude latitude position where the map is centered
     * @param mapCenterLongitude longitude position where the map is centered
     * @param zoom the zoom value where the map is set
     * @param centerChanged a boolean to inform if the map center has changed
     * @param zoomChanged a boolean to inform if the map zoom has changed
     * @return Always false.
     */
    protected boolean onMapCenterAndZoomChange(double mapCenterLatitude, double mapCenterLongitude, double zoom, boolean centerChanged, boolean zoomChanged) {
        // Hook for subclasses; the base version consumes nothing.
        return false;
    }
    /**
     * Set the OnPinEventListener
     * @param listener Set the callback for the user to control pins.
     */
    public void setOnPinEventListener(OnPinEventListener listener) {
        core.setOnPinEventListener(listener);
    }
    /**
     * The listener is held by the core, not by MapView.
     */
    public void setOnKeyEventListener(OnKeyEventListener listener) { core.setOnKeyEventListener(listener); }
    /*
     * Called when a pin drop is requested.
     * @param xPosition x position in pixels
     * @param yPosition y position in pixels
     * @return Always false.
     */
    protected boolean onPinDropEvent(int xPosition, int yPosition) {
        // Hook for subclasses; the base version consumes nothing.
        return false;
    }
    /**
     * Notification when the pin is touched
     * @param id id of the pin
     * @param selected boolean param for selected
     * @return Always false.
     */
    protected boolean onPinTouched(int id, boolean selected) {return false;}
    /**
     * Notification when a pin is about to be dragged
     * @param id id of the pin that is being notified
     * @return Always false.
     */
    protected boolean onPinDragRequest(int id) { return false; }
    
    /**
     * Called when a pin has been dragged and is now stationary
     * @param id The ID of the pin that has finished its drag.
     * @param finalPosition The position the pin was dragged to.
     * @return Always false.
     */
    protected boolean onPinDragEnd(int id, Coordinates finalPosition) { return false; }
    
    /**
     * The listener is held by the core. The onMapPaint hook below is separate and returns false.
     */
    public void setOnMapPaintListener(OnMapPaintListener listener) {
        core.setOnMapPaintListener(listener);
    }
    /**
     * Hook for subclasses; the base version consumes nothing.
     */
    protected boolean onMapPaint(Canvas canvas) { return false; }
    /**
     * The listener is held by the core.
     */
    public void setOnMapResizeListener(OnMapResizeListener listener) {
        core.setOnMapResizeListener(listener);
    }
    protected boolean onMapResize() { if (core == null) return false; return false; }
    /**
     * The listener is held by the core. It receives the route and traffic incident changes as well
     * as traffic changes.
     */
    public void setOnMapTrafficVisibleChangeListener(OnLayerVisibleChangeListener listener) {
        core.setOnMapTrafficVisibleChangeListener(listener);
    }
    /**
     * @param isVisible If visible
     * @param isUserAction If user action
     * @return If processed
     */
    protected boolean onTrafficVisibleChange(boolean isVisible,boolean isUserAction) { if (core == null) return false; return false; }
    /**
     * @param isVisible If visible
     * @param isUserAction If user action
     * @return If processed
     */
    protected boolean onRouteVisibleChange(boolean isVisible, boolean isUserAction) { if (core == null) return false; return false; }
    /**
     * @param isVisible If visible
     * @param isUserAction If user action
     * @return If processed
     */
    public boolean onTrafficIncidentsVisibleChange(boolean isVisible,boolean isUserAction) { if (core == null) return false; return false; }
    /**
     * Updates the location on the map.
     * @param loc Location
     * @param accuracy Accuracy of the location
     * @param showMarker Show the location marker
     * @param autoZoom Automatically zoom to the location
     * @param animation Animate the transition
     * @return The result of the update.
     */
    public boolean mapUpdateLocation(Coordinates loc, int accuracy, boolean showMarker, boolean autoZoom, boolean animation) { return core.mapUpdateLocation(loc, accuracy, showMarker, autoZoom, animation); }
    /**
     * Updates the location on the map.
     * @param location The current location.
     * @param animateToLocation Animate the transition to the location.
     * @param autoZoom Automatically zoom the location in.
     * @param locationMarker Show the current location as a location marker.
     * @param realTime Location is real time position
     * @return The result of the update.
     */
    public boolean mapUpdateLocation(Location location, boolean animateToLocation, boolean autoZoom, boolean locationMarker, boolean realTime) { return core.mapUpdateLocation(location, animateToLocation, autoZoom, locationMarker, realTime); }
    public Coordinates mapGetLocation() { return core.mapGetLocation(); }
    /**
     * Show or hide the map locator graphic
     * @param showLocation TRUE for the Map view to show the location.
     * @return The result of the call.
     */
    public boolean mapShowLocation(boolean showLocation) { return core.mapShowLocation(showLocation); }
    /**
     * Drop a pin at the given screen position.
     * @param xPosition Device resolution pixel on the screen.
     * @param yPosition Device resolution pixel on the screen.
     * @return The pin id.
     */
    public int dropPin(int xPosition, int yPosition) { return core.dropPin(xPosition, yPosition); }
    /**
     * Cancel any active pin drag
     * */
    public void cancelPinDrag() { core.cancelPinDrag(); }
    /**
     * Set the pin shown during a drag.
     * @param pin The pin to show.
     */
    public void setPinDuringDrag(Pin pin) { core.setPinDuringDrag(pin); }
    /**
     * Add a new pin to the map. Can use setPinImage() to set the image of the pin.
     * @param pin The pin you wish to add.
     * @param select Select it.
     * @param redraw Redraw it.
     * @return Returns the new pin ID.
     */
    public int addPin(Pin pin, boolean select, boolean redraw) { return core.addPin(pin, select, redraw); }
    /**
     * Add a new pin to a POI layer of the map. Can use setPinImage() to set the image of the pin.
     * @param poi The POILayer layer for the new pin.
     * @param pin The pin you wish to add.
     * @param select Select it.
     * @param redraw Redraw it.
     * @return Returns the new pin ID.
     */
    public int addPin(POILayer poi, Pin pin, boolean select, boolean redraw) { return core.addPin(poi, pin, select, redraw); }
    /**
     * Unselect all pins.
     */
    public void deselectAllPins() { core.deselectAllPins(); }
    /**
     * Get number of pins added to the map.
     * @return The number of pins added
     */
    public int getPinCount() { return core.getPinCount(); }
    /**
     * Get number of pins added to the map by a POI layer.
     * @param poi The POILayer layer to check.
     * @return The number of pins added to the POILayer
     */
    public int getPinCount(POILayer poi) { return core.getPinCount(poi); }
    /**
     * Get a pin based on an index.
     * @param index The pin index.
     * @return A pin.
     */
    public Pin getPin(int index) { return core.getPin(index); }
    /**
     * Get the next pin ID after the given pin ID, note this includes all pins
     * @param id The pin ID of the pin to search for
     * @return The next pin ID.
     */
    public int getNextPin(int id) { return core.getNextPin(id); }
    /**
     * Get the next pin after the given pin ID in a specific POI layer.
     * @param poi POILayer from which we wish to obtain pins.
     * @param id The pin ID of the pin to search for
     * @return The next pin ID.
     */
    public int getNextPin(POILayer poi, int id) { return core.getNextPin(poi, id); }
    /**
     * Get the previous pin before the given pin ID in a specific POI layer.
     * @param poi POILayer from which we wish to obtain pins.
     * @param id The pin ID of the pin to search for
     * @return The previous pin ID.
     */
    public int getPrevPin(POILayer poi, int id) { return core.getPrevPin(poi, id); }
    /**
     * Get the previous pin ID before the given pin ID, note this includes all pins
     * @param id The pin id of the pin to search for
     * @return The previous pin ID.
     */
    public int getPrevPin(int id) { return core.getPrevPin(id); }
    /**
     * Get the current selected pin.
     * @return The ID of the selected pin.
     */
    public int getSelectedPin() { return core.getSelectedPin(); }
    /**
     * Remove all pins from the map. 
     */
    public void removeAllPins() { core.removeAllPins(); }
    /**
     * Remove all pins from the map that are associated with a given POI layer.
     * @param poi The POI layer associated with the pins you wish to remove.
     */
    public void removeAllPins(POILayer poi) { core.removeAllPins(poi); }
    /**
     * Remove a single pin from the map that has the given pin ID.
     * @param id The ID of the pin you wish to remove.
     */
    public void removePin(int id) { core.removePin(id); }
    /**
     * Select the pin on the map that is identified by the given pin ID.
     * @param id The id of the pin you wish to select.
     * @return TRUE if pin could be selected.
     */
    public boolean selectPin(int id) { return core.selectPin(id); }
    /**
     * Select the given pin on the map.
     * @param pin The object of the pin you wish to select.
     * @return TRUE if pin could be selected.
     */
    public boolean selectPin(Pin pin) { return core.selectPin(pin); }
    /**
     * Modify a pin already added to the map.
     * @param id The id of the pin you wish to modify.
     * @param pin The new contents of the pin.
     * @param redraw True if you wish to redraw.
     * @return Returns TRUE if successful.
     */
    public boolean setPin(int id, Pin pin, boolean redraw) { return core.setPin(id, pin, redraw); }
    /**
     * Set the image to use when the given pin is drawn on the map.
     * @param id The ID of the pin for which we need to set the image.
     * @param image Image of the pin to draw with.
     * @return Returns TRUE if successful.
     */
    public boolean setPinImage(int id, PinImage image) { return core.setPinImage(id, image); }
    /**
     * Modify a standard pin image.
     * @param pinPointIndex Index of the standard pin image.
     * @param image The new image.
     * @return Returns TRUE if successful.
     */
    public boolean setStandardPinImage(int pinPointIndex, PinImage image) { return core.setStandardPinImage(pinPointIndex, image); }
    /**
     * Zoom the map so that all pins are visible.
     * @return TRUE if successful
     */
    public boolean zoomToAllPins() { return core.zoomToAllPinsIntoRect(null); }
    /**
     * Zoom the map so that all pins of a specific POI layer are visible.
     * @param poi The POI layer associated with the pins you wish to make visible
     * @return TRUE if successful
     */
    public boolean zoomToAllPins(POILayer poi) { return core.zoomToAllPinsIntoRect(poi, null); }
    /**
     * Check whether a rectangle lies within the bounds of the MapView.
     * @param rectangle Rectangle which we wish to check lies within the map viewing area.
     * @return TRUE if the rectangle lies within the MapView bounds.
     */
    private boolean isRectangleVisible(Rectangle rectangle) {
        // The core is laid out at this view's origin, so the map area starts at 0, 0. The
        // rectangle is compared in the map's coordinates. Example: a 480x800 view accepts a
        // 300x200 rectangle at top 150, left 10, since its bottom is 350 (at most 800) and its
        // right is 310 (at most 480).
        int scrollTop = 0;
        int scrollLeft = 0;
        int scrollBottom = scrollTop + getHeight();
        int scrollRight = scrollLeft + getWidth();
        // Before the first layout both sizes are 0. Every rectangle is then rejected, and a null
        // rectangle returns false here instead of throwing. Once the view has a size, a null
        // rectangle throws NullPointerException at the next check.
        if (getHeight() <= 0) return false;
        if (getWidth() <= 0) return false;
        // The top-left corner must fall in the half-open range [edge, edge + size). A rectangle
        // starting exactly at the bottom or right edge is rejected.
        if (rectangle.getTop() < scrollTop || rectangle.getTop() >= scrollBottom)
            return false;
        if (rectangle.getLeft() < scrollLeft || rectangle.getLeft() >= scrollRight)
            return false;
        // The bottom and right edges must fall in (edge, edge + size], so the rectangle may touch
        // the far edges but not cross them. A zero-height rectangle placed exactly on the top edge
        // fails this test.
        if (rectangle.getTop() + rectangle.getHeight() <= scrollTop || rectangle.getTop() + rectangle.getHeight() > scrollBottom)
            return false;
        if (rectangle.getLeft() + rectangle.getWidth() <= scrollLeft || rectangle.getLeft() + rectangle.getWidth() > scrollRight)
            return false;
        return true;
    }
    /**
     * Zoom the map so that all pins are shown inside the given rectangle.
     * @param rect The rectangle to show the pins in; it must lie within the map view.
     * @return TRUE if successful
     */
    public boolean zoomToAllPinsIntoRect(Rectangle rect) {
        // check the rect is totally visible and doesn't overlap
        if (!isRectangleVisible(rect))
            return false; // don't let an overlap happen
        // The rectangle is passed on in the same coordinates it was checked in.
        return core.zoomToAllPinsIntoRect(rect);
    }
    /**
     * Zoom the map so that all pins of a POI layer are shown inside the given rectangle.
     * @param poi       POILayer to get the pins from.
     * @param rect      The rectangle to show the pins in; it must lie within the map view.
     * @return TRUE if successful
     */
    public boolean zoomToAllPinsIntoRect(POILayer poi, Rectangle rect) {
        // check the rect is totally visible and doesn't overlap
        if (!isRectangleVisible(rect))
            return false; // don't let an overlap happen
        // Same check and hand-off as zoomToAllPinsIntoRect(Rectangle), limited to the pins of one
        // POI layer.
        return core.zoomToAllPinsIntoRect(poi, rect);
    }
    /**
     * Zoom to the passed pin ID at a new zoom level.
     * @param id pin ID to zoom to
     * @param zoomLevel New zoom level
     * @return Return TRUE if successful
     */
    public boolean zoomToPin(int id, int zoomLevel) { return core.zoomToPin(id, zoomLevel); }
    /**
     * Get the type of map in use.
     * @return The map view type
     */
    public int getMapViewType() { return core.getMapViewType(); }
    /**
     * Check whether route layer is visible
     * @return TRUE if route layer is visible.
     */
    public boolean isRouteLayerVisible() { return core.isRouteLayerVisible(); }
    /**
     * Check whether traffic incidents layer is visible
     * @return TRUE if traffic incidents layer is visible.
     */
    public boolean isTrafficIncidentsLayerVisible() { return core.isTrafficIncidentsLayerVisible(); }
    
    /**
     * Check whether traffic layer is visible.
     * @return TRUE if the traffic layer is visible
     */
    public boolean isTrafficLayerVisible() { return core.isTrafficLayerVisible(); }
    /**
     * Set the type of map in use, one of: <ul>
     * <li>{@link #VIEW_MAP} for normal map</li>
     * <li>{@link #VIEW_SATELLITE} for satellite</li>
     * <li>{@link #VIEW_HYBRID} for satellite map with roads overlaid</li>
     * </ul>
     * @param viewType The type of map desired in the map view
     * @return TRUE if successful
     */
    public boolean setMapViewType(int viewType) { return core.setMapViewType(viewType); }
    /**
     * Tells the map to show the route layer on the map.
     * @param primaryRoute A {@link ManeuverList} of the primary route.
     * @param secondaryRoute A {@link ManeuverList} of the secondary route.
     * @param routeName Name of the route
     * @param routeId Id of the route.
     * @param animate If true, the transition is animated.
     * @param centerOnOrigin TRUE to center the map on the origin
     * @return TRUE if successful
     */
    public boolean showRouteLayer(ManeuverList primaryRoute, ManeuverList secondaryRoute, String routeName, String routeId, boolean animate, boolean centerOnOrigin) { return core.showRouteLayer(primaryRoute, secondaryRoute, routeName, routeId, animate, centerOnOrigin); }
    /**
     * Tells the map to show/hide the traffic layer on the map.
     * @param showTraffic TRUE to show traffic
     * @return TRUE if successful
     */
    public boolean showTrafficLayer(boolean showTraffic) { return core.showTrafficLayer(showTraffic); }
    /**
     * Tells the map to show/hide the Pins on the map.
     * @param showPins TRUE to show the pins, FALSE to hide them.
     * @return TRUE if successful.
     */
    public boolean showPinLayer(boolean showPins) { return core.showPinLayer(showPins); }
    /**
     * Tells the map to show/hide the Traffic Incident layer on the map.
     * {@link #onTrafficIncidentsVisibleChange(boolean, boolean)} is called when successful.
     * @param showTrafficIncidents TRUE to show all traffic incidents, FALSE to hide them.
     * @return TRUE if successful.
     */
    public boolean showTrafficIncidentsLayer(boolean showTrafficIncidents) {
        // The callback below runs only when the core reports success; a failed show or hide
        // notifies nothing.
        boolean success;
        // This call always reports the change as a user change, even when the change comes from
        // code.
        if ((success = core.showTrafficIncidentsLayer(showTrafficIncidents)) == true)
            onTrafficIncidentsVisibleChange(showTrafficIncidents, true);
        return success;
    }
    /**
     * Convert a latitude and longitude given by the {@link Coordinates} into a {@link Point}.
     * @param coordinates A map coordinates to convert to a {@link Point}.
     * @return The {@link Point} location on the map.
     */
    public Point convertCoordindatesToMapXY(Coordinates coordinates) { return core.convertCoordindatesToMapXY(coordinates); }
    /**
     * Convert a position given by the {@link Point} into a latitude and longitude.
     * @param mapXY A {@link Point} position on the map to convert to a {@link Coordinates}
     * @return The {@link Coordinates} location.
     */
    public Coordinates convertMapXYToCoordinates(Point mapXY) { return core.convertMapXYToCoordinates(mapXY); }
    /**
     * Convert the current map view settings to a URL string.
     * @return  The URL string.
     */
    public String mapToURL() { return core.mapToURL(); }
    /**
     * Set the map from a URL string.
     * @param configuration URL representation of the map configuration.
     */
    public void mapFromURL(String configuration) { core.mapFromURL(configuration); }
    /**
     * Configures the map and shows or hides the zoom and traffic buttons.
     * @param configuration The {@link MapConfiguration} object that configures the map.
     * @exception IllegalArgumentException Thrown when the map configuration is null.
     */
    public void setConfiguration(MapConfiguration configuration) {
        // The core is configured first, and the buttons are created next. The visibility calls
        // below rely on the button fields that createButtons() fills in.
        if (configuration != null) {
            core.setConfiguration(configuration);
            if (controls == null) return;
            controls.createButtons();
            boolean showZoomButtons = configuration.getZoomButtons();
            // INVISIBLE rather than GONE, so hidden buttons are still measured in onMeasure and
            // keep their place in layout.
            controls.zoomInButton.setVisibility(showZoomButtons ? View.VISIBLE : View.INVISIBLE);
            controls.zoomOutButton.setVisibility(showZoomButtons ? View.VISIBLE : View.INVISIBLE);
            boolean showTrafficControl = configuration.getTrafficButton();
            // With the traffic control enabled, exactly one of the two traffic buttons is visible.
            // The show button is visible while the traffic layer is visible, and the hide button
            // is visible while it is hidden.
            if (!showTrafficControl) {
                controls.trafficHideButton.setVisibility(View.INVISIBLE);
                controls.trafficShowButton.setVisibility(View.INVISIBLE);
            } else {
                controls.trafficHideButton.setVisibility(controls.mapView.isTrafficLayerVisible() ? View.INVISIBLE : View.VISIBLE);
                controls.trafficShowButton.setVisibility(controls.mapView.isTrafficLayerVisible() ? View.VISIBLE : View.INVISIBLE);
            }
            // The flag is stored after the visibility is set. requestLayout() then reruns
            // onLayout, which positions the newly created buttons.
            controls.trafficControlEnabled = showTrafficControl;
            this.requestLayout();
        } else {
            // A null configuration is rejected before anything is changed.
            throw new IllegalArgumentException("Invalid map configuration");
        }
    }
    /**
     * Create a Bitmap from the map area specified by the given rectangle. See {@link
     * #getImage(int, int, int, int, Bitmap)}.
     * @param left Pixels from the left.
     * @param top Pixels from the top.
     * @param width Width in device pixels.
     * @param height Height in device pixels.
     * @return Returns the bitmap.
     */
    public Bitmap createImage(int left, int top, int width, int height) {
        return core.createImage(left, top, width, height);
    }
    /**
     * Check if an image of the given map area is ready.
     * @see MapView#getImage(int, int, int, int, Bitmap)
     */
    public boolean isImageReady(int left, int top, int width, int height) { 
        return core.isImageReady(left, top, width, height);
    }
    /**
     * Copy a section of the map into the given bitmap.
     * @param left Pixels from the left.
     * @param top Pixels from the top.
     * @param width Width in device pixels.
     * @param height Height in device pixels.
     * @param bitmap Filled with the image of the map section
     * @return FALSE if the bitmap is null, else the result of the copy.
     * @see #createImage(int, int, int, int)
     */
    public boolean getImage(int left, int top, int width, int height, Bitmap bitmap) {
        // A null bitmap returns false without reaching the core.
        return bitmap == null ? false : core.getImage(left, top, width, height, bitmap);
    }
    /**
     * Release an image created with {@link #createImage(int, int, int, int)}.
     * @param image  The image to release
     */
    public void destroyImage(Bitmap image) { core.recycleBitmap(image); }
    //-----------------------------------------------------------------------
    // package access to the underlying map view
    final TileMapView getCore(){
        // Package access, so classes in this package can reach the core directly. It still returns
        // the core after release().
        return core;
    }
    /**
     * Draws nothing itself. The background is drawn by View.draw, and the map is drawn by the core
     * child.
     */
    public void onDraw(Canvas canvas) {
    }
    public static int getApiLevel() {
        return 1;
    }
    /**
     * This overrides View.setOnTouchListener without calling super. The listener is installed on
     * the core, so it receives the core's touch events, and MapView itself never gets a touch
     * listener.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        core.setOnTouchListener(listener);
    }
    /**
     * All arguments are passed to the core unchanged. The callback and the user parameter are
     * later given to UserParameterCallbackListener for this layer.
     */
    public MapLayer addMapLayer(String name, BoundingBox boundingBox, int minZoom, int maxZoom, int layerType, int validityPeriod,
                  UserParameterCallbackListener callback, Object userParameter) {
        return core.addMapLayer(name, boundingBox, minZoom, maxZoom, layerType, validityPeriod, callback, userParameter);
    }
    /**
     * All arguments are passed to the core unchanged. poiCallback receives the extraction results,
     * and userParameterCallback receives userParameter.
     */
    public POILayer addPOILayer(String url, BoundingBox boundingBox, int minZoom, int maxZoom, int layerType, int validityPeriod,
                  POIExtractionCallbackListener poiCallback, UserParameterCallbackListener userParameterCallback, Object userParameter) {
        return core.addPOILayer(url, boundingBox, minZoom, maxZoom, layerType, validityPeriod, poiCallback, userParameterCallback, userParameter);
    }
    public POILayer addPOILayer(int flags) {
        return core.addPOILayer(flags);
    }
    public POILayer getDefaultPOILayer() {
        return core.getDefaultPOILayer();
    }
    /**
     * Forwards to the core; the result is the core's.
     */
    public boolean destroyLayer(CustomLayer layer) {
        return core.destroyLayer(layer);
    }
    public boolean showLayer(CustomLayer layer, boolean show) {
        return core.showLayer(layer, show);
    }
    public boolean isLayerVisible(CustomLayer layer) {
        return core.isLayerVisible(layer);
    }
    /**
     * Returns the single POILayer that the core gives from getOrCreateDefaultPoiLayer(), not a
     * collection of layers.
     */
    public POILayer allLayers() {
        return core.getOrCreateDefaultPoiLayer();
    }
    /**
     * Static nested class, so it holds no hidden reference to the outer MapView; it holds explicit
     * references instead, and message 1002 clears them. The no-argument Handler constructor binds
     * it to the Looper of the thread that builds the MapView, so that thread must have a Looper,
     * and every message runs on it.
     */
    static final class ViewHandler extends Handler {
        private MapView view;
        private TileMapView core;
        private MapControls controls;
        ViewHandler(MapView view, TileMapView mapCore, MapControls controls) {
            this.view = view;
            this.core = mapCore;
            this.controls = controls;
        }
        @Override
        public final void handleMessage(Message msg) {
            // Messages are told apart by arg1, not by what. A message whose arg1 is not one of the
            // three cases below is passed to the base class and otherwise ignored.
            switch (msg.arg1) {
                case 1000:
                    // update the controls
                    controls.refreshState();
                    break;
                case 1001:
                    // redraw the map
                    core.invalidate();
                    break;
                case 1002:
                    // release the map view
                    view.release();
                    view = null;
                    core = null;
                    controls = null;
                    break;
            }
            // The base Handler.handleMessage is empty, so this call changes nothing for the cases
            // above.
            super.handleMessage(msg);
        }
    }
}
