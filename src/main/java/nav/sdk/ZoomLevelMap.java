/*
 * A map projection that can hold companion projections for the next and previous zoom levels and
 * caches an accuracy radius in pixels. updateZoomLevel converts meters to pixels only when the
 * distance or zoom level has changed, and getZoomLevel2 returns the cached radius. Companions made
 * by setNextMap and setPreviousMap copy the current radius when they are created and never wrap
 * horizontally. toViewPoint and getZoomLevels use the next map, when one is set, to report
 * positions and levels for the target zoom.
 */
package nav.sdk;

public final class ZoomLevelMap extends MapProjection {
    private boolean wrapsHorizontally;
    private ZoomLevelMap previousMap;
    private ZoomLevelMap nextMap;
    /**
     * -1 means no distance has been given yet; a distance of 0 or less never replaces the stored
     * value.
     */
    private float lastMeters;
    private int pixelRadius;
    private int lastZoomLevel;

    public ZoomLevelMap(MapContext mapContext) {
        this(mapContext, true);
    }

    /**
     * The flag sets horizontal wrapping: the public constructor passes true and the companions
     * pass false.
     */
    private ZoomLevelMap(MapContext mapContext, boolean z) {
        super(mapContext);
        this.previousMap = null;
        this.nextMap = null;
        this.lastMeters = -1.0f;
        this.pixelRadius = 0;
        this.lastZoomLevel = 0;
        this.wrapsHorizontally = z;
    }

    public final void setNextMap(MapContext map) {
        this.nextMap = new ZoomLevelMap(map, false);
        if (this.nextMap != null) {
            this.nextMap.refreshView(map);
            // The radius is copied once and is not kept in sync with later updates on this map.
            this.nextMap.pixelRadius = this.pixelRadius;
        }
    }

    public final void setPreviousMap(MapContext map) {
        this.previousMap = new ZoomLevelMap(map, false);
        if (this.previousMap != null) {
            this.previousMap.refreshView(map);
            this.previousMap.pixelRadius = this.pixelRadius;
        }
    }

    public final ZoomLevelMap getNextMap() {
        return this.nextMap;
    }

    public final ZoomLevelMap getPreviousMap() {
        return this.previousMap;
    }

    public final void clearMaps() {
        this.previousMap = null;
        this.nextMap = null;
    }

    /**
     * overlayPoint always receives this projection's point. tempIntArray receives the next map's
     * point while both a next map and an animation controller exist; otherwise it receives the
     * same point as overlayPoint.
     */
    public final void toViewPoint(double latitude, double longitude, int[] tempIntArray, int[] overlayPoint) {
        super.toViewPoint(latitude, longitude, overlayPoint);
        if (this.nextMap != null) {
            AnimationController controller = ((MapContext.MapElement) mapView).getAnimationController();
            if (controller != null) {
                this.nextMap.toViewPoint(latitude, longitude, tempIntArray);
                return;
            }
        }
        super.toViewPoint(latitude, longitude, tempIntArray);
    }

    /**
     * Sets [0] to the next map's level if one is set, else the current level, and sets [1] to the
     * current level; the array needs at least two slots.
     */
    public final void getZoomLevels(int[] zoomLevels) {
        if (zoomLevels != null) {
            zoomLevels[0] = this.zoomLevel;
            zoomLevels[1] = this.zoomLevel;
            if (this.nextMap != null) {
                zoomLevels[0] = this.nextMap.getZoomLevel();
            }
        }
    }

    public final void updateZoomLevel(double latitude, float meters) {
        // For example, 250 m at zoom 15 followed by 250 m again skips the work, while a change to
        // zoom 16 recomputes using 250 m.
        if ((meters > 0.0f && meters != this.lastMeters) || this.lastZoomLevel != this.zoomLevel) {
            this.lastZoomLevel = this.zoomLevel;
            this.lastMeters = meters > 0.0f ? meters : this.lastMeters;
            this.pixelRadius = metersToPixels((float) this.lastMeters, latitude);
        }
    }

    public final int getZoomLevel2() {
        return this.pixelRadius;
    }

    @Override
    public final boolean isWrappingHorizontally() {
        // Companion maps never wrap, whatever the base projection reports.
        if (this.wrapsHorizontally) {
            return super.isWrappingHorizontally();
        }
        return false;
    }
}
