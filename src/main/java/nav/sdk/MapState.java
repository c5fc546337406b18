/*
 * Holds the map's view settings: visibility, readiness, tile size, zoom limits, centre, rotation,
 * bounds, interactive and scale flags. copy duplicates every field and clones the bounds, so a
 * copy can change without touching the source.
 */
package nav.sdk;

import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Rectangle;

public class MapState {
    /**
     * visible, ready and tileSize have only getters. Within this class, only copyTo assigns them.
     */
    private boolean visible;
    private boolean ready;
    private int tileSize;
    private int zoomLevel;
    private int minZoom;
    private int maxZoom;
    private double centerLatitude;
    private double centerLongitude;
    private int rotation;
    private Rectangle bounds;
    private boolean interactive;
    private boolean scaleMode;


 
    /**
     * Returns a new MapState typed as Object. Callers cast the result.
     */
    public Object copy() {
        MapState copy = new MapState();
        copyTo(copy);
        return copy;
    }


    protected final void copyTo(MapState copy) {
        copy.visible = visible;
        copy.ready = ready;
        copy.tileSize = tileSize;
        copy.zoomLevel = zoomLevel;
        copy.minZoom = minZoom;
        copy.maxZoom = maxZoom;
        copy.centerLatitude = centerLatitude;
        copy.centerLongitude = centerLongitude;
        copy.rotation = rotation;
        copy.interactive = interactive;
        copy.scaleMode = scaleMode;
        // bounds must already be set, because it is cloned and not shared. Any other field is
        // copied by value.
        copy.bounds = bounds.makeClone();
    }


    public final boolean isVisible() {
        return visible;
    }


    public final boolean isReady() {
        return ready;
    }


    public final int getTileSize() {
        return tileSize;
    }


    public final int getZoomLevel() {
        return zoomLevel;
    }


    /**
     * Clamps to [minZoom, maxZoom]: with 3..18, a value of 20 becomes 18 and 1 becomes 3. Changing
     * the limits later does not re-clamp the stored level.
     */
    public final void setZoomLevel(int zoomLevel) {
        if (zoomLevel < minZoom) {
            this.zoomLevel = minZoom;
        } else if (zoomLevel > maxZoom) {
            this.zoomLevel = maxZoom;
        } else {
            this.zoomLevel = zoomLevel;
        }
    }


    public final int getMinZoom() {
        return minZoom;
    }


    public final void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }


    public final int getMaxZoom() {
        return maxZoom;
    }


    public final void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }


    public final void setCenter(double latitude, double longitude) {
        this.centerLatitude = latitude;
        this.centerLongitude = longitude;
    }


    public final void setCenter(Coordinates center) {
        setCenter(center.getLatitude(), center.getLongitude());
    }


    /**
     * Builds a new Coordinates on each call, so changing the result does not move the stored
     * centre.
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


    public final int getRotation() {
        return rotation;
    }


    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }


    /**
     * Returns the internal rectangle itself, so edits made through it change this state.
     */
    public final Rectangle getBounds() {
        return bounds;
    }


    /**
     * Copies the four values into a rectangle this state owns, so later changes to the caller's
     * rectangle do not leak in.
     */
    public final void setBounds(Rectangle bounds) {
        if (this.bounds == null) {
            this.bounds = new Rectangle();
        }

        this.bounds.setLeft(bounds.getLeft());
        this.bounds.setTop(bounds.getTop());
        this.bounds.setWidth(bounds.getWidth());
        this.bounds.setHeight(bounds.getHeight());
    }


    public final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }


    public final boolean isInteractive() {
        return interactive;
    }


    public final void setScaleMode(boolean scaleMode) {
        this.scaleMode = scaleMode;
    }


    public final boolean isScaleMode() {
        return scaleMode;
    }

}
