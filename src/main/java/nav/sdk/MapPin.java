/*
 * A map marker that keeps a latitude and longitude, turns them into a screen pixel position and
 * draws its icon and an optional halo on an Android canvas. updatePosition fills pixelPosition,
 * either through computeScreenPoint and its per-zoom cache of projected grid positions or, during
 * a zoom animation, by interpolating between two view points. drawHalo, drawPin, containsPoint and
 * isTouched all read that position, so updatePosition should run before them. drawPin also records
 * the icon's half size, which containsPoint tests against. The layer-based constructor makes this
 * the current-location marker, whose Pin model refreshPin keeps in step with the coordinates.
 */
package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.alvatec.map.android.Pin;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Rectangle;

public class MapPin {
    /**
     * Stays -1 unless the layer constructor sets it to the location pin id; toString prints it.
     */
    int index = -1;
    /**
     * Chooses the icon in drawPin: 4 gives gps.png, 5 gives arrow.png rotated by angle, and any
     * other value a red or blue pin.
     */
    int pinType = 1;

    /**
     * Set by refreshPin; makes drawPin use the blue icons instead of the red ones.
     */
    boolean useBlue = false;

    /**
     * Centre of the icon in view pixels, written by updatePosition and read by drawing and hit
     * testing.
     */
    protected int[] pixelPosition = new int[2];

    /**
     * Whether prevPoint and currPoint hold a projection for the zoom pair in lastViewPoint; only
     * consulted while a zoom animation runs.
     */
    protected boolean projectionValid = false;
    protected int[] prevPoint = new int[2];
    protected int[] currPoint = new int[2];

    private double latitude;
    private double longitude;
    /**
     * Zoom level pair from the last animated projection, reset to -1,-1 outside animation so the
     * next animation always reprojects.
     */
    protected int[] lastViewPoint = new int[2];
    /**
     * Per-pin cache for computeScreenPoint: last coordinates, current zoom, grid position and a
     * list of grid positions per zoom level.
     */
    private PositionState projectionCache;
    private Pin.HaloAttributes haloAttributes = new Pin.HaloAttributes();
    private Paint paint = new Paint();
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5}, 0);
    /**
     * Alpha for the halo circle fill; the border ring and the screen frame use their own fixed
     * alphas.
     */
    private int haloAlpha = 64;

    public MapPin(int iPinType) {
        projectionCache = new PositionState(this);
        pinType = iPinType;
    }

    /**
     * The location marker of a layer: gps.png, or arrow.png while the compass is active. Its Pin
     * describes the current location to the pin listeners.
     */
    private PinOverlay layer;
    private Pin pinModel;
    private float angle;
    private int iconHalfWidth;
    private int iconHalfHeight;

    public MapPin(PinOverlay layer) {
        // Starts as type 4, the gps icon, until setActive switches it.
        this(4);
        this.layer = layer;
        index = Pin.PIN_LOCATION_ID;
        pinModel = new Pin(Pin.PIN_BLUE, new Place("", new Location2()));
    }

    public final Pin getPinModel() {
        return pinModel;
    }

    public final void setActive(boolean compassActive) {
        // 5 makes drawPin use the arrow icon rotated by the angle from setAngle; 4 gives the plain
        // gps icon.
        pinType = compassActive ? 5 : 4;
    }

    public final void setAngle(float angle) {
        this.angle = angle;
    }

    public final void setNeedsRedraw(boolean needsRedraw) {
        // A false value does nothing.
        if (needsRedraw) {
            layer.invalidate(layer, null);
        }
    }

    public final boolean isValid() {
        return pinModel.isValidPlaceInfo();
    }

    /**
     * Moves the model to the marker's position; select shows or hides its bubble.
     */
    public final void refreshPin(boolean select, boolean redraw) {
        // Copies the marker's coordinates into the model's place and marks it valid, so isValid
        // reports true afterwards.
        pinModel.getPlace().getLocation().setLatLon(getLatitude(), getLongitude());
        pinModel.setValidPlaceInfo(true);
        useBlue = select;
        setNeedsRedraw(redraw);
    }

    /**
     * Whether the point lies on the icon as last drawn.
     */
    public final boolean containsPoint(int x, int y) {
        // Half sizes come from the last drawPin that found an icon; before that they are 0, so
        // only the exact centre pixel hits. Example: a 40 by 60 icon gives 20 and 30, so a point
        // 20 px right of centre is inside and 21 px is not.
        return Math.abs(x - pixelPosition[0]) <= iconHalfWidth && Math.abs(y - pixelPosition[1]) <= iconHalfHeight;
    }

    public final boolean isTouched(int x, int y) {
        return containsPoint(x, y);
    }

    /**
     * Returns the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets the latitude
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets the longitude
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Called to update the cached pixel coordinates of the pin.
     * <p/>
     * The latitude and longitude will be converted to 2d pixel coordinates.
     *
     * @param element A handle of the currently active map element
     */
    public final void updatePosition(MapContext.MapElement element) {
        ZoomLevelMap map = (ZoomLevelMap) element.getProjection();

        AnimationController anim = element.getAnimationController();

        // do not use the projection cache during zoom animation
        if (anim != null && anim.isZooming()) {
            int[] indexes = new int[2];
            // A change in the zoom level pair mid-animation means the cached view points belong to
            // another step and must be recomputed.
            map.getZoomLevels(indexes);
            if (indexes[0] != lastViewPoint[0] || indexes[1] != lastViewPoint[1]) {
                projectionValid = false;
                lastViewPoint[0] = indexes[0];
                lastViewPoint[1] = indexes[1];
            }

            if (!projectionValid) {
                projectionValid = true;
                // One call fills both the start and the end view point of the animation.
                map.toViewPoint(getLatitude(), getLongitude(), prevPoint, currPoint);
            }

            pixelPosition[0] = currPoint[0];
            pixelPosition[1] = currPoint[1];

            // When both points match, the pin does not move during this zoom and currPoint is used
            // as is.
            if (prevPoint[0] != currPoint[0] || prevPoint[1] != currPoint[1]) {
                {
                    float mag = anim.getZoomAnimationValue();
                    // Linear interpolation by the animation value: prev (100,200), curr (140,160)
                    // and a value of 0.5 give (120,180), the cast truncating toward zero.
                    pixelPosition[0] = prevPoint[0] + (int) (mag * (float) (currPoint[0] - prevPoint[0]));
                    pixelPosition[1] = prevPoint[1] + (int) (mag * (float) (currPoint[1] - prevPoint[1]));
                }
            }
        } else {
            // Clearing the animation state here makes the next animation start with a fresh
            // projection.
            projectionValid = false;
            lastViewPoint[0] = -1;
            lastViewPoint[1] = -1;

            computeScreenPoint(getLatitude(), getLongitude(), element, pixelPosition);

            // The element's scale is applied only on this path; animated positions are left
            // unscaled.
            if (element.isScaled()) {
                TrafficOverlay.IncidentLoader.IncidentListener.scalePoints(element.getScale(), pixelPosition);
            }
        }
    }

    protected Pin.HaloAttributes getHaloAttributes() {
        return haloAttributes;
    }

    public final void drawHalo(MapContext.MapElement element, Canvas g, int radius) {
        Pin.HaloAttributes halo = getHaloAttributes();

        // setColor on an Android Paint also sets the alpha, so each setAlpha below has to come
        // after its setColor.
        paint.setColor(halo.getFillColor());

        paint.setStrokeWidth(halo.getStrokeWidth());
        paint.setAntiAlias(true);
        paint.setStyle(halo.getFillColorEnable() ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);

        paint.setPathEffect((halo.getBorderStyle() == Pin.HaloAttributes.BorderStyle.DASHED) ? dashEffect : null);

        // Longs keep the squared distances in isWithinRadius from overflowing for large radii or
        // canvases.
        final long w = (long) g.getWidth();
        final long h = (long) g.getHeight();

        final long r = (long) radius;

        final boolean topLeft = isWithinRadius(pixelPosition[0], pixelPosition[1], r, 0, 0);
        final boolean topRight = isWithinRadius(pixelPosition[0], pixelPosition[1], r, w, 0);
        final boolean bottomLeft = isWithinRadius(pixelPosition[0], pixelPosition[1], r, 0, h);
        final boolean bottomRight = isWithinRadius(pixelPosition[0], pixelPosition[1], r, w, h);

        // All four canvas corners inside the circle means the halo covers the whole view, so a
        // frame of rectangles along the edges is drawn instead. Example: a 100 by 100 canvas, pin
        // at (50,50) and radius 80 puts every corner about 70.7 px away, inside the circle.
        if (topLeft && topRight && bottomLeft && bottomRight) {
            int borderWidth = element.dpToPx(halo.getScreenBorderWidthInDp());

            paint.setColor(halo.getScreenBorderColor());

            // Must follow setColor, which replaces the alpha.
            paint.setAlpha(204);
            paint.setPathEffect(null);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // left
            g.drawRect(0, 0, borderWidth, h, paint);
            // top
            g.drawRect(borderWidth, 0, w - borderWidth, borderWidth, paint);
            // right
            g.drawRect(w - borderWidth, 0, w, h, paint);
            // bottom
            g.drawRect(borderWidth, h - borderWidth, w - borderWidth, h, paint);

        } else {
            paint.setAlpha(haloAlpha);
            g.drawCircle(pixelPosition[0], pixelPosition[1], radius, paint);

            // The ring sits one pixel outside the filled circle and keeps the dashed path effect
            // set above when the border style is dashed.
            if (radius > 0) {
                Path borderPath = new Path();
                borderPath.addCircle(pixelPosition[0], pixelPosition[1], radius + 1, Path.Direction.CW);
                paint.setColor(halo.getBorderColor());
                paint.setAlpha(192);
                paint.setStyle(Paint.Style.STROKE);
                g.drawPath(borderPath, paint);
            }
        }
    }

    private static boolean isWithinRadius(long px, long py, long r, long cx, long cy) {
        long vx = (cx - px);
        long vy = (cy - py);
        // Strict comparison, so a corner exactly on the circle counts as outside.
        return (vx * vx + vy * vy < r * r);
    }

    /**
     * Draws the pin onto the provided canvas.
     *
     * @param g       The canvas provided for drawing
     * @param element The current map element
     */

    public void drawPin(Canvas g, Rectangle bounds, MapContext.MapElement element, boolean selected) {
        Bitmap icon;

        ResourceCache cache = element.getResourceCache();

        // The two branches differ only in pin colour; types 4 and 5 show the same gps and arrow
        // icons whether selected or not.
        if (useBlue) {
            switch (pinType) {
                case -1:
                    icon = cache.getBitmap("pin_blue.png");
                    break;
                case 2:
                    icon = cache.getBitmap("pin_blue.png");
                    break;
                case 3:
                    icon = cache.getBitmap("pin_blue.png");
                    break;
                case 4:
                    icon = cache.getBitmap("gps.png");
                    break;
                case 5:
                    icon = cache.getBitmap("arrow.png");
                    break;
                default:
                    icon = cache.getBitmap("pin_blue.png");
                    break;
            }
        } else {
            switch (pinType) {
                case -1:
                    icon = cache.getBitmap("pin_red.png");
                    break;
                case 2:
                    icon = cache.getBitmap("pin_red.png");
                    break;
                case 3:
                    icon = cache.getBitmap("pin_red.png");
                    break;
                case 4:
                    icon = cache.getBitmap("gps.png");
                    break;
                case 5:
                    icon = cache.getBitmap("arrow.png");
                    break;
                default:
                    icon = cache.getBitmap("pin_red.png");
                    break;
            }
        }

        ZoomLevelMap zoomLevelMap = (ZoomLevelMap) element.getProjection();

        // With no icon nothing is drawn, and the half sizes from the previous draw stay in place
        // for containsPoint.
        if (icon == null) {
            return;
        }
        iconHalfWidth = icon.getWidth() / 2;
        iconHalfHeight = icon.getHeight() / 2;

        // The icon is drawn if either its top-left or its bottom-right corner falls within the map
        // view, so an icon partly off screen still shows.
        if (zoomLevelMap.containsPoint(pixelPosition[0] - icon.getWidth() / 2, pixelPosition[1] - icon.getHeight() / 2) ||
                zoomLevelMap.containsPoint(pixelPosition[0] + icon.getWidth() / 2, pixelPosition[1] + icon.getHeight() / 2)) {
            // The compass arrow points along the heading set by setAngle.
            g.save();
            if (pinType == 5) {
                g.rotate(angle, pixelPosition[0], pixelPosition[1]);
            }
            g.drawBitmap(
                    icon,
                    pixelPosition[0] - icon.getWidth() / 2,
                    pixelPosition[1] - icon.getHeight() / 2,
                    null);
            // Restoring undoes the rotation so later drawing on the canvas is unaffected.
            g.restore();
        }

    }

    /**
     * Returns a string representation of the MapPin object
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Starts with Object's class-and-hash text, then index, type and coordinates, comma
        // separated.
        s.append(super.toString());
        s.append(", " + index);
        s.append(", " + pinType);
        s.append(", " + latitude);
        s.append(", " + longitude);
        return s.toString();
    }

    protected final void computeScreenPoint(double latitude, double longitude, MapContext.MapElement element,
                                            int[] point) {
        PositionState state = projectionCache;
        MapProjection projection = element.getProjection();

        // The cache is keyed on coordinates and zoom level only, so grid positions are reused
        // across calls and only pixelToView runs every time.
        boolean needUpdate = false;
        if (state.latitude != latitude || state.longitude != longitude) {
            // New coordinates make every cached zoom entry stale, so the whole list is dropped.
            state.cache.root = null;

            state.latitude = latitude;
            state.longitude = longitude;
            state.cacheIndex = projection.getZoomLevel();
            needUpdate = true;
        } else {
            // Same coordinates at the same zoom reuse gridPos directly. Example: going from zoom
            // 12 to 13 and back to 12 projects twice, and the return to 12 finds its node.
            if (state.cacheIndex != projection.getZoomLevel()) {
                state.cacheIndex = projection.getZoomLevel();

                // Look up a cached grid position for the new zoom level
                boolean found = false;
                for (NodeList2.Node node = state.cache.root; node != null; node = node.next) {
                    if (node.zoomLevel == state.cacheIndex) {
                        state.gridPos[0] = node.x;
                        state.gridPos[1] = node.y;
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    needUpdate = true;
                }
            }
        }

        if (needUpdate) {
            // Projects and pushes the result at the head of the list, so each zoom level is
            // projected once per coordinate pair.
            projection.latLonToPixel(state.latitude, state.longitude, state.gridPos);

            NodeList2.Node node = state.cache.new Node();
            node.zoomLevel = state.cacheIndex;
            node.x = state.gridPos[0];
            node.y = state.gridPos[1];
            node.next = state.cache.root;
            state.cache.root = node;
        }

        // Converts the grid position to view coordinates on every call.
        projection.pixelToView(state.gridPos[0], state.gridPos[1], point);
    }

}
