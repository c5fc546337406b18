/*
 * Converts between latitude/longitude, world pixel coordinates on a Web Mercator grid whose width
 * is tileSize << zoomLevel, and viewport coordinates. setView copies zoom, tile size, center and
 * screen rectangle from a MapContext and derives centerPixel from them. Every conversion reads
 * that copy, so refreshView must run after the context changes or results stay stale. pan and
 * setCenter move the center and scroll the map and marker overlays to match. Two static helpers
 * read and write long attributes as byte arrays.
 */
package nav.sdk;

import com.alvatec.map.data.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MapProjection {
    protected MapContext mapView;

    protected int zoomLevel;

    private int tileSize;

    /**
     * World pixel of the view center, kept in step with centerLatitude and centerLongitude by
     * setView, pan and setCenter.
     */
    private int[] centerPixel;
    private double centerLongitude;
    private double centerLatitude;

    private Rectangle viewport;

    public MapProjection(final MapContext view) {
        centerPixel = new int[2];
        setView(view);
    }

    private void setView(MapContext view) {
        mapView = view;
        zoomLevel = view.getZoomLevel();
        tileSize = view.getTileSize();
        centerLongitude = view.getCenterLongitude();
        centerLatitude = view.getCenterLatitude();
        viewport = view.getScreenRect();

        // Must come after zoomLevel and tileSize are assigned, because latLonToPixel reads both to
        // size the world.
        latLonToPixel(centerLatitude, centerLongitude, centerPixel);
    }

    public final int getZoomLevel() {
        return zoomLevel;
    }

    public final void refreshView(MapContext view) {
        setView(view);
        // Both overlays are re-centered on the freshly derived center pixel so they agree with the
        // new snapshot.
        mapView.getMapOverlay().centerOn(centerPixel);
        mapView.getMarkerOverlay().centerOn(centerPixel);
    }

    private static void clampPixelY(final int[] pixelCoord, final int tileSize) {
        // Clamps y to the closed range 0..tileSize; callers pass the world size here, not a single
        // tile size. With a world of 512, y = -5 becomes 0 and y = 600 becomes 512.
        pixelCoord[1] = pixelCoord[1] < 0 ? 0 : (pixelCoord[1] >= tileSize) ? tileSize : pixelCoord[1];
    }

    public final void toViewPoint(double latitude, double longitude, int[] view) {
        // The same array holds the world pixel first and is then overwritten in place with the
        // view point.
        latLonToPixel(latitude, longitude, view);
        pixelToView(view[0], view[1], view);
    }

    public final void viewToLatLon(int x, int y, double[] latLon) {
        // A scratch array takes the world pixel so the caller's array only receives degrees.
        final int[] origin = new int[]{0, 0};
        viewToPixel(x, y, origin);
        pixelToLatLon(origin[0], origin[1], latLon);
    }

    public final void viewToPixel(final int x, final int y, int[] viewPixel) {
        // Shifts by the distance between the center pixel and the viewport middle. With left 0,
        // width 800 and center x 1000, view x 400 maps to world x 1000.
        viewPixel[0] = x + (centerPixel[0] - viewport.getLeft() - viewport.getWidth() / 2);
        viewPixel[1] = y + (centerPixel[1] - viewport.getTop() - viewport.getHeight() / 2);
    }

    public final void pixelToView(final int x, final int y, final int[] viewArr) {
        // Inverse of viewToPixel for x; the y step below is the same in all three branches.
        viewArr[0] = x - centerPixel[0] + viewport.getLeft() + viewport.getWidth() / 2;
        // When the world is narrower than the screen or wraps, x is moved by one world width at
        // most once, to keep the point on the visible copy. With tileSize 256 at zoom 1 the world
        // is 512, so x = -100 becomes 412.
        if (isLargerThanWorld()) {
            // maintain longitude on world wrap
            if (viewArr[0] < 0) {
            	viewArr[0] = (int)(viewArr[0]) + (tileSize << zoomLevel);
            } else if (viewArr[0] > viewport.getWidth()) {
                viewArr[0] = (int)(viewArr[0]) - (tileSize << zoomLevel);
            }
            viewArr[1] = y - centerPixel[1] + viewport.getTop() + viewport.getHeight() / 2;
        } else if (isWrappingHorizontally()) {
            if (viewArr[0] < 0) {
                viewArr[0] = (int)(viewArr[0]) + (tileSize << zoomLevel);
            } else if (viewArr[0] > viewport.getWidth()) {
                viewArr[0] = (int)(viewArr[0]) - (tileSize << zoomLevel);
            }
            viewArr[1] = y - centerPixel[1] + viewport.getTop() + viewport.getHeight() / 2;
        } else {
            viewArr[1] = y - centerPixel[1] + viewport.getTop() + viewport.getHeight() / 2;
        }
    }

    public final void pixelToLatLon(final int x, final int y, final double[] latLon) {
        // Meters per world pixel on a 40,000,000 m equator; tileSize 256 at zoom 0 gives 156,250.
        final double intervalSize = 40000000 / (double) (tileSize << zoomLevel);
        // Pixel x becomes a Mercator x in meters, from -20,000,000 at the left edge to +20,000,000
        // at the right.
        double coord = intervalSize * x - 20000000;
        // 6366197.7236758135 is 20000000 / PI
        double lat = Math.PI / 2 - 2 * MathUtil.atan(MathUtil.exp(-(20000000 - intervalSize * y) / 6366197.7236758135));
        // Both results are in radians until clamped or wrapped and then turned into degrees; index
        // 0 is latitude, 1 is longitude.
        latLon[0] = Math.toDegrees(GeoResult.clampLatitude(lat));
        latLon[1] = Math.toDegrees(GeoResult.wrapLongitude(coord / 6366197.7236758135));
    }

    public final void latLonToPixel(double latitude, double longitude, final int[] linePixel) {
        // nodeRange is the world size in pixels, for example 256 << 3 = 2048.
        final int nodeRange = tileSize << zoomLevel;

        // Despite its name, scaledlat is the horizontal fraction from longitude: 0 at -180, 0.5 at
        // 0, 1 at 180.
        double scaledlat = (longitude + 180) / 360;
        double rad = Math.toRadians(latitude);
        double sinLatitude = Math.sin(rad);
        // Vertical fraction by the Mercator formula: latitude 0 gives log(1) = 0, so 0.5; it
        // shrinks toward 0 in the north and grows toward 1 in the south.
        double scaledLong = 0.5 - MathUtil.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

        // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel; with a
        // 512 world, (0, 0) maps to (256, 256).
        linePixel[0] = (int) (scaledlat * nodeRange + 0.5);
        linePixel[1] = (int) (scaledLong * nodeRange + 0.5);
        // Latitudes near the poles can land outside the world, so y is clamped into 0..nodeRange.
        clampPixelY(linePixel, nodeRange);
    }

    void latLonToOverlay(double latitude, double longitude, int[] origin) {
        latLonToPixel(latitude, longitude, origin);
        // Turns the world pixel into a point relative to the map overlay, reusing the caller's
        // array.
        toOverlayPoint(mapView.getMapOverlay(), origin[0], origin[1], origin);
    }

    void overlayToLatLon(final int viewX, final int viewY, final double[] latLon) {
        MapViewport overlay = mapView.getMapOverlay();
        // The overlay's left and top are removed first so the point becomes a view coordinate
        // before the normal view-to-degrees path.
        viewToLatLon(-overlay.getLeft() + viewX, -overlay.getTop() + viewY, latLon);
    }

    private void toOverlayPoint(MapViewport overlay, int viewX, int viewY, int[] origin) {
        // Offsets the world pixel from the center and adds the overlay's own x and y position.
        origin[0] = viewX - centerPixel[0] + overlay.getX();
        origin[1] = viewY - centerPixel[1] + overlay.getY();
    }

    public final void fitZoom(int horizontalPadding, int verticalPadding, double fromLat, double fromLng, double toLat, double toLng,
                      double[] centerLat, double[] centerLng,
                      int[] retZoom) {
        // Padding shrinks the usable area, so the chosen zoom leaves that margin free.
        int newWidth = viewport.getWidth() - horizontalPadding;
        int newHeight = viewport.getHeight() - verticalPadding;
        double[] origin = new double[1];
        double[] logboundsNW = new double[2];
        double fromPmax = Math.sin(Math.toRadians(fromLat));
        double toPmax = Math.sin(Math.toRadians(toLat));
        int minZoom = mapView.getMinZoom();
        int maxZoom = mapView.getMaxZoom();

        // w is the zoom-0 scale factor at which the longitude span just fills the width. Width
        // 800, tile 256 and a 90 degree span give 800*360/(256*90) = 12.5, truncated to 12.
        int w = (int)(newWidth*360/(tileSize*(Math.abs(fromLng-toLng)))) ;
        // h is the same factor for height; the absolute log ratio divided by 4*PI is the span's
        // share of the world in Mercator y.
        int h = (int)(Math.PI*4*newHeight/(Math.abs(MathUtil.log((1+fromPmax)*(1-toPmax)/((1-fromPmax)*(1+toPmax)))*tileSize))) ;

        // The smaller bit length decides, so the tighter axis sets the zoom, which is then clamped
        // to the context's minimum and maximum.
        retZoom[0] = Math.min(MathUtil.bitLength(w),MathUtil.bitLength(h)) - 1;
        retZoom[0] = (retZoom[0] < minZoom) ? minZoom : (retZoom[0] > maxZoom) ? maxZoom : retZoom[0];

        // Each corner is projected to Mercator; only the first slot of each output array is kept,
        // x from origin and y from logboundsNW.
        GeoResult.projectToMercator(fromLat, fromLng, origin, logboundsNW);
        double gX = origin[0];
        double gY = logboundsNW[0];
        GeoResult.projectToMercator(toLat, toLng, origin, logboundsNW);

        // The center is the midpoint in projected space, not the average of the degree values, so
        // it matches the visual middle of the box.
        GeoResult.unprojectFromMercator((gX + origin[0]) / 2, (gY + logboundsNW[0]) / 2, origin, logboundsNW);
        double lat = origin[0];
        double lng = logboundsNW[0];

        // Both center outputs are optional; a null array simply skips that value.
        if (centerLat != null) {
            centerLat[0] = lat;
        }

        if (centerLng != null) {
            centerLng[0] = lng;
        }
    }

    public final boolean isLargerThanWorld() {
        final int worldSize = tileSize << zoomLevel;
        // Reads the screen rectangle from the live context rather than the copy taken in setView.
        return mapView.getScreenRect().getHeight() > worldSize || mapView.getScreenRect().getWidth() > worldSize;
    }

    public final double getCenterLongitude() {
        return centerLongitude;
    }

    public final double getCenterLatitude() {
        return centerLatitude;
    }

    public final int getCenterPixelX() {
        return centerPixel[0];
    }

    public final int getCenterPixelY() {
        return centerPixel[1];
    }

    public final boolean containsPoint(int x, int y) {
        return viewport.isPointInRectangle(x, y);
    }

    /**
     * The center pixel moves first, y is clamped to the world, and latitude/longitude are derived
     * back from the clamped pixel.
     */
    public final void pan(int dx, int dy) {
        final double[] latlon = new double[2];
        int prev_y = centerPixel[1];
        centerPixel[0] += dx;
        centerPixel[1] += dy;
        clampPixelY(centerPixel, tileSize << zoomLevel);
        pixelToLatLon(centerPixel[0], centerPixel[1], latlon);
        centerLatitude = latlon[0];
        centerLongitude = latlon[1];

        // Overlays scroll by the clamped y change, not dy: with center y 10 and dy -30, y clamps
        // to 0 and the overlays scroll by -10.
        mapView.getMapOverlay().scrollBy(dx, centerPixel[1] - prev_y);
        mapView.getMarkerOverlay().scrollBy(dx, centerPixel[1] - prev_y);
    }

    /**
     * Arguments are longitude then latitude, the reverse of most other methods here.
     */
    public final void setCenter(double longitude, double latitude) {
        int[] center = new int[2];
        latLonToPixel(latitude, longitude, center);

        int[] temp = new int[2];

        // Overlay targets use the still-current centerPixel and the unclamped new center, so this
        // must run before centerPixel is replaced.
        toOverlayPoint(mapView.getMapOverlay(), center[0], center[1], temp);
        mapView.getMapOverlay().scrollTo(temp[0], temp[1]);
        toOverlayPoint(mapView.getMarkerOverlay(), center[0], center[1], temp);
        mapView.getMarkerOverlay().scrollTo(temp[0], temp[1]);

        int[] constrained = new int[]{center[0], center[1]};
        clampPixelY(constrained, tileSize << zoomLevel);

        // The assignment inside the test installs the clamped pixel as the new center. If clamping
        // changed nothing, the given degrees are kept exactly to avoid a round-trip error;
        // otherwise they are recomputed from the clamped pixel.
        if ((centerPixel = constrained)[1] == center[1] && constrained[0] == center[0]) {
            centerLongitude = longitude;
            centerLatitude = latitude;
            return;
        }

        final double[] latlon = new double[2];
        pixelToLatLon(centerPixel[0], centerPixel[1], latlon);
        centerLatitude = latlon[0];
        centerLongitude = latlon[1];
    }

    public final double pixelDistance(double lat1, double lng1, double lat2, double lng2) {
        int[] origin = new int[2];
        int[] prev = new int[2];
        latLonToPixel(lat1, lng1, origin);
        latLonToPixel(lat2, lng2, prev);

        int dx = prev[0] - origin[0];
        int dy = prev[1] - origin[1];
        // Casting to double before squaring keeps large world distances from overflowing int.
        return Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    public final boolean containsLatLon(double latitude, double longitude) {
        final int[] point = new int[2];
        // Projects to a view point and tests it against the copied viewport.
        toViewPoint(latitude, longitude, point);
        return containsPoint(point[0], point[1]);
    }

    public final int metersToPixels(double distance, double latitude) {
        // Distance divided by the radius at that latitude gives an angle in radians along the
        // parallel. At latitude 0, 6,366,197.72 m is 1 radian, which on a 512 world is 512/(2*PI),
        // truncated to 81 pixels.
        final double rank = distance / (Math.cos(Math.toRadians(latitude)) * 6366197.7236758135);
        final int width = tileSize << zoomLevel;
        return (int) (rank / (Math.PI * 2) * width);
    }	    

    public boolean isWrappingHorizontally() {
        int max = ( 1 << zoomLevel);
        // True when 2^zoom is no more than twice the whole tiles across the screen bounds. A 1080
        // wide screen with 256 tiles gives 4 << 1 = 8, so zoom 3 wraps and zoom 4 does not.
        return (max <= ((mapView.getScreenBounds().getWidth() / tileSize) << 1));
    }

    public MapProjection() {
    	
    }

    public static long parseLongAttribute(DataNode node, String s) {
        // Reads the attribute's bytes and decodes them as a big-endian number.
        return Packer.unpackBigEndian(node.getAttribute(s));
    }

    public static void putLittleEndianLong(XmlElement node, String s, long l) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Collects bytes lowest first and always writes at least one, so 0 becomes a single zero
        // byte. The shift is unsigned, so a negative value keeps all eight of its bytes.
        do {
            b.write((int) (l & 0xff));
        } while ((l >>>= 8) != 0);
        byte[] a = b.toByteArray();
        try {
            b.close();
        } catch (IOException e) {
        }
        // Reversing puts the most significant byte first, so 0x1234, collected as 34 12, is stored
        // as 12 34, the order parseLongAttribute's big-endian decode expects.
        int k = a.length;
        for (int i = 0, j = k / 2; i < j; i++) {
            byte t = a[i];
            a[i] = a[k - i - 1];
            a[k - i - 1] = t;
        }
        node.putBytes(s, a);
    }
}
