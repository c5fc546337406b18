/*
 * Callbacks come in three groups: visibility and camera notifications that return nothing, pin
 * events whose boolean results are the implementer's answer to the map, and hooks through which
 * the implementer supplies data or drawing. The last group includes the bubble rectangle, the
 * bubble drawing, POI extraction from raw bytes and a user-parameter string for a custom layer.
 */
package nav.sdk;

import android.graphics.Canvas;

import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

/**
 * Calls the map view receives from the map engine, for pins, layers, incidents and camera moves.
 */
public interface MapOverlayListener {
    /**
     * The three visibility callbacks share one shape: the new visibility plus a flag for a change
     * made by the user.
     */
    void notifyRouteVisibleChange(boolean visible, boolean userChange);

    void notifyTrafficIncidentsVisibleChange(boolean visible, boolean userChange);

    void notifyTrafficVisibleChange(boolean visible, boolean userChange);

    void notifyCenterAndZoomChanged(double latitude, double longitude, double zoomLevel, boolean animate, boolean scaling);

    void notifyMapPaint(Canvas canvas);

    void notifyMapResize(int width, int height);

    boolean onPinDropEvent(int x, int y);

    void notifyPinDropped(int pinId);

    void notifyPinSelected(int pinId);

    boolean onPinTouched(int pinId, boolean drag);

    boolean onPinDragRequest(int pinId);

    boolean onPinDragEnd(int pinId, Coordinates coordinates);

    /**
     * The implementer returns where a bubble of the given width and height should sit for the pin.
     */
    Rectangle getPinBubbleRectangle(int pinId, int width, int height);

    void drawPinBubble(Canvas canvas, int left, int top, int flags);

    void notifyPinTrafficBubbleTouched(TrafficIncident incident);

    void invokePoiExtraction(MapView.POIExtractionCallbackListener callback, POILayer layer, byte[] data);

    /**
     * The returned string is the parameter value for the given layer, position and zoom; the
     * callback object is passed along with it.
     */
    String invokeUserParameter(MapView.UserParameterCallbackListener callback, CustomLayer layer, int x, int y, int zoom, String name, int type, Object userData);

}
