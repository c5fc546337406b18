/*
 * Map tile layer that draws up to two routes. setRoutes records each route's bounding box, the
 * first route's ID and a color code, and clears all cached tiles. When tiles load, updateBounds
 * projects the boxes to pixels at the current zoom and keeps their union in routeBounds. Tiles
 * outside that union get an empty payload without a lookup, while tiles inside get the locale and,
 * when requested, are resolved through the tile store into drawableTiles. The pixel bounds are
 * recomputed only when the zoom level differs from lastZoomLevel.
 */
package nav.sdk;

import android.graphics.Canvas;

import com.jalnetec.nb.NBException;
import com.alvatec.common.NBIContext;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

public final class RouteOverlay extends TileLayer {
    /**
     * Pixel rectangle covering the route boxes at lastZoomLevel; setRoutes and updateBounds clear
     * it to 0,0,0,0 before refilling it.
     */
    private final Rectangle routeBounds = new Rectangle();
    private byte[] routeId;
    private BoundingBox primaryBox;
    private BoundingBox secondaryBox;
    /**
     * Color code sent with every tile entry as its route code; it is empty when no route is set.
     */
    private String routeColor;
    /**
     * Zoom level that routeBounds was last computed for. setRoutes sets it to 0 to force a
     * recompute, which is skipped when the current zoom is itself 0.
     */
    private int lastZoomLevel = 0;

    protected RouteOverlay(NBIContext nBIContext, String str, TileLayer baseMapLayer, MapSettings mapSettings) {
        super(nBIContext, str, baseMapLayer, mapSettings);
    }

    public final void setRoutes(ManeuverList route1, ManeuverList route2, String color1, String color2) {
        this.routeId = null;
        this.primaryBox = null;
        this.secondaryBox = null;
        // Everything is cleared first, so a call with both routes null leaves no route ID, no
        // boxes and an empty route code.
        this.routeColor = "";
        this.tiles.removeAllElements();
        this.drawableTiles.removeAllElements();
        this.routeBounds.set(0, 0, 0, 0);
        this.lastZoomLevel = 0;
        if (route1 != null) {
            this.routeId = route1.getRouteID();
            this.primaryBox = route1.routeBoundingBox();
            // The suffix 19 is added to any given color, so FF0000 becomes FF000019; a null color
            // uses the fixed default.
            this.routeColor = color1 == null ? "80008019" : color1 + "19";
        }
        if (route2 != null) {
            route2.getRouteID();
            this.secondaryBox = route2.routeBoundingBox();
            // When both routes are given, the second route's color replaces the first's, while the
            // route ID stays the first route's.
            this.routeColor = color2 == null ? "0000FF19" : color2 + "19";
        }
        // Bounds are rebuilt right away when a projection is available; otherwise loadTiles
        // retries through updateBounds.
        updateBounds();
    }

    @Override
    public final void draw(Canvas canvas, Rectangle rect, boolean terrainRelief) {
        // A hidden overlay skips the superclass drawing entirely.
        if (!isVisible()) {
            return;
        }
        super.draw(canvas, rect, terrainRelief);
    }

    @Override
    protected final void loadTiles(boolean collectResults) throws NBException {
        // Both tile vectors are cleared before the loop, so each load starts from the provider's
        // current keys only.
        Vector keys = getTileProvider().getTileKeys(this);
        tiles.removeAllElements();
        drawableTiles.removeAllElements();
        int size = keys.size();
        for (int i = 0; i < size; i++) {
            TileKey2 key = (TileKey2) keys.elementAt(i);
            SearchResultProvider store = getTileStore();
            ItemList results = new ItemList();
            // updateBounds runs for every key, but after the first it returns at once because the
            // zoom level is cached.
            updateBounds();
            // Both branches need the entry, so it is built before the bounds test. The test square
            // starts at tile x and y times key.getZoom() and has side key.getZoom(): tx 3, ty 5
            // and zoom 256 test the square at 768,1280 with side 256.
            TileKey entry = buildTileEntry(key);
            // Tiles outside the route bounds get an empty payload.
            if (!this.routeBounds.intersects(key.getTx() * key.getZoom(), key.getTy() * key.getZoom(), key.getZoom(), key.getZoom())) {
                key.putEntry(this, new EncodedPayload(entry, new byte[0]));
            } else {
                entry.setLocale(((AppRuntime) getNbiContext().getInternalObject()).getLocale());
                if (collectResults) {
                    results.addItem(entry);
                    // Each in-bounds key is looked up alone, as a one-item list, and whatever the
                    // store returns is appended to drawableTiles.
                    this.drawableTiles.addAll(store.findResults(results));
                }
            }
        }
    }

    @Override
    protected final TileKey buildTileEntry(TileKey2 key) {
        // Copies position, zoom and priority from the key, adds the layer's tile type, language,
        // API key and the first route's ID, and passes false as the last argument.
        TileKey newKey = new TileKey(key.getTx(), key.getTy(), key.getTz(), getTileType(), key.getPriority(), key.getZoom(), getLanguage(), getApiKey(), this.routeId, false);
        newKey.setRouteCode(this.routeColor);
        return newKey;
    }

    private void updateBounds() {
        // Cached per zoom level: a second call at the same zoom does nothing.
        if (this.lastZoomLevel == getZoomLevel()) {
            return;
        }
        MapProjection projection = getProjection();
        // Without a projection, lastZoomLevel stays unchanged, so the next call tries again.
        if (projection == null) {
            return;
        }
        this.lastZoomLevel = getZoomLevel();
        this.routeBounds.set(0, 0, 0, 0);
        Rectangle rectangle = new Rectangle();
        Rectangle rectangle2 = new Rectangle();
        int[] maxPoint = new int[2];
        int[] minPoint = new int[2];
        int primaryLeft = 0;
        int primaryTop = 0;
        int primaryRight = 0;
        int primaryBottom = 0;
        if (this.primaryBox != null) {
            double minLatitude;
            double maxLatitude;
            // Corners are sorted into minimum and maximum latitude and longitude because the box
            // does not fix which point holds which.
            if (this.primaryBox.getPoint1().getLatitude() < this.primaryBox.getPoint2().getLatitude()) {
                minLatitude = this.primaryBox.getPoint1().getLatitude();
                maxLatitude = this.primaryBox.getPoint2().getLatitude();
            } else {
                maxLatitude = this.primaryBox.getPoint1().getLatitude();
                minLatitude = this.primaryBox.getPoint2().getLatitude();
            }
            double minLongitude;
            double maxLongitude;
            if (this.primaryBox.getPoint1().getLongitude() < this.primaryBox.getPoint2().getLongitude()) {
                minLongitude = this.primaryBox.getPoint1().getLongitude();
                maxLongitude = this.primaryBox.getPoint2().getLongitude();
            } else {
                maxLongitude = this.primaryBox.getPoint1().getLongitude();
                minLongitude = this.primaryBox.getPoint2().getLongitude();
            }
            // The two projected corners are ordered again in pixel space below, so the result does
            // not depend on which axis direction the projection uses.
            projection.latLonToPixel(maxLatitude, maxLongitude, maxPoint);
            projection.latLonToPixel(minLatitude, minLongitude, minPoint);
            int left;
            int width;
            if (minPoint[0] < maxPoint[0]) {
                left = minPoint[0];
                // Width and height count both end pixels: corners at x 100 and 180 give left 100
                // and width 81.
                width = maxPoint[0] - minPoint[0] + 1;
            } else {
                left = maxPoint[0];
                width = minPoint[0] - maxPoint[0] + 1;
            }
            int top;
            int height;
            if (minPoint[1] < maxPoint[1]) {
                top = minPoint[1];
                height = maxPoint[1] - minPoint[1] + 1;
            } else {
                top = maxPoint[1];
                height = minPoint[1] - maxPoint[1] + 1;
            }
            rectangle.setLeft(left);
            rectangle.setTop(top);
            rectangle.setWidth(width);
            rectangle.setHeight(height);
            // The primary box is also kept as left, top, right and bottom so the secondary branch
            // can form the union. Right and bottom are exclusive: left 100 with width 81 gives
            // right 181.
            primaryLeft = left;
            primaryTop = top;
            primaryRight = left + width;
            primaryBottom = top + height;
        }
        if (this.secondaryBox != null) {
            double minLatitude;
            double maxLatitude;
            if (this.secondaryBox.getPoint1().getLatitude() < this.secondaryBox.getPoint2().getLatitude()) {
                minLatitude = this.secondaryBox.getPoint1().getLatitude();
                maxLatitude = this.secondaryBox.getPoint2().getLatitude();
            } else {
                maxLatitude = this.secondaryBox.getPoint1().getLatitude();
                minLatitude = this.secondaryBox.getPoint2().getLatitude();
            }
            double minLongitude;
            double maxLongitude;
            if (this.secondaryBox.getPoint1().getLongitude() < this.secondaryBox.getPoint2().getLongitude()) {
                minLongitude = this.secondaryBox.getPoint1().getLongitude();
                maxLongitude = this.secondaryBox.getPoint2().getLongitude();
            } else {
                maxLongitude = this.secondaryBox.getPoint1().getLongitude();
                minLongitude = this.secondaryBox.getPoint2().getLongitude();
            }
            // maxPoint and minPoint are reused here; the primary results were already copied into
            // the ints above.
            projection.latLonToPixel(maxLatitude, maxLongitude, maxPoint);
            projection.latLonToPixel(minLatitude, minLongitude, minPoint);
            int left;
            int width;
            if (minPoint[0] < maxPoint[0]) {
                left = minPoint[0];
                width = maxPoint[0] - minPoint[0] + 1;
            } else {
                left = maxPoint[0];
                width = minPoint[0] - maxPoint[0] + 1;
            }
            int top;
            int height;
            if (minPoint[1] < maxPoint[1]) {
                top = minPoint[1];
                height = maxPoint[1] - minPoint[1] + 1;
            } else {
                top = maxPoint[1];
                height = minPoint[1] - maxPoint[1] + 1;
            }
            // Union of both boxes: with primary x 100..181 and secondary x 150..251, left becomes
            // 100 and width 151. No +1 is added here because right is already exclusive.
            if (this.primaryBox != null) {
                int right = Math.max(left + width, primaryRight);
                int bottom = Math.max(top + height, primaryBottom);
                left = Math.min(left, primaryLeft);
                top = Math.min(top, primaryTop);
                width = right - left;
                height = bottom - top;
            }
            rectangle2.setLeft(left);
            rectangle2.setTop(top);
            rectangle2.setWidth(width);
            rectangle2.setHeight(height);
        }
        // routeBounds takes the rectangle covering both routes; with no box it gets a newly created
        // Rectangle.
        this.routeBounds.set(this.secondaryBox != null ? rectangle2 : rectangle);
    }
}
