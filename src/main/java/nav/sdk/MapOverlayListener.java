package nav.sdk;

import android.graphics.Canvas;

import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

/**
 * Calls a map overlay receives from the map view, for pins, layers, incidents and camera moves.
 */
public interface MapOverlayListener {
    void setInteractive(boolean enabled, boolean notify);

    void setZoomable(boolean enabled, boolean notify);

    void setRotatable(boolean enabled, boolean notify);

    /**
     * Longitude comes before latitude, so swapping them moves the map elsewhere.
     */
    void moveTo(double longitude, double latitude, double zoomLevel, boolean animate, boolean cancelCurrent);

    void draw(Canvas canvas);

    void onMapTouch(int x, int y);

    boolean onPinDropEvent(int x, int y);

    void removePin(int pinId);

    void selectPin(int pinId);

    /**
     * The drag flag marks a touch that starts a drag.
     */
    boolean onPinTouched(int pinId, boolean drag);

    boolean onPinDragRequest(int pinId);

    boolean onPinDragEnd(int pinId, Coordinates coordinates);

    Rectangle getPinBounds(int x, int y, int pinId);

    void drawLayer(Canvas canvas, int x, int y, int layerId);

    void showIncident(TrafficIncident incident);

    void extractPois(MapView.POIExtractionCallbackListener callback, POILayer layer, byte[] data);

    String requestUserParameter(MapView.UserParameterCallbackListener callback, CustomLayer layer, int x, int y, int zoom, String name, int type, Object userData);

}
