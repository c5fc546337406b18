/*
 * Drives one MapView through pins, layers, buttons and map utilities and prints what each call
 * reports. showMap builds the configured map and makes sure it has a size. run then works on that
 * map step by step. pump and tap move time forward by running the main looper while pulling images
 * of the map, which lets tiles and service answers arrive between steps. The custom and POI layers
 * need the system property example.tiles to name the tile server. recordCoupon finishes by
 * printing what stubs.server.AnalyticsHandler has received.
 */
package example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.alvatec.common.NBIContext;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.map.android.CustomLayer;
import com.alvatec.map.android.MapConfiguration;
import com.alvatec.map.android.MapUtils;
import com.alvatec.map.android.MapView;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.android.Pin;
import com.alvatec.map.android.PinImage;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;
import com.alvatec.map.data.MapVector;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import nav.sdk.Location2;

import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7, 8, 10 and 11: pins, layers, the zoom and traffic buttons, and the map utilities, on a
 * map of Irvine, CA.
 */
public final class PinsExample {

    /**
     * Builds a Place from a name and a Location2 holding the given latitude and longitude; each
     * pin below gets its place this way.
     */
    static Place place(String name, double lat, double lon) {
        Location2 location = new Location2();
        location.setLatLon(lat, lon);
        return new Place(name, location);
    }

    /** Prints each pin event the map reports. */
    static final class PinEvents implements MapView.OnPinEventListener {
        public boolean onPinDrop(MapView view, int x, int y) { System.out.println("pin drop at " + x + "," + y); return true; }
        public void onPinDropped(MapView view, int id) { System.out.println("pin dropped " + id); }
        public void onPinSelected(MapView view, int id) { System.out.println("pin selected " + id); }
        public boolean onPinTouched(MapView view, int id, boolean selected) { System.out.println("pin touched " + id); return false; }
        public boolean onPinDragRequest(MapView view, int id) { System.out.println("pin drag " + id); return true; }
        public boolean onPinDragEnd(MapView view, int id, Coordinates to) { System.out.println("pin dragged " + id + " to " + to); return true; }
        /**
         * Returns no rectangle, and onPinBubbleDraw below draws nothing, so this listener gives
         * the map no bubble geometry and paints no bubble.
         */
        public Rectangle onPinBubbleGetRectangle(MapView view, int id, int width, int height) { return null; }
        public void onPinBubbleDraw(MapView view, Canvas canvas, int left, int top, int flags) { }
        public void onPinTrafficBubbleTouched(MapView view, TrafficIncident incident) { System.out.println("incident " + incident.getDescription()); }
    }

    /**
     * Adds the map to the activity first, then applies the configuration. It returns the map once
     * the map has a size, since the pixel math in run (dropPin, convertCoordindatesToMapXY,
     * createImage) works in its width and height.
     */
    static MapView showMap(ExampleActivity activity, NBIContext context) {
        MapView map = new MapView(activity);
        MapConfiguration configuration = new MapConfiguration(context);
        configuration.setCenter(33.6846, -117.8265);
        configuration.setZoom(12);
        configuration.setZoomButtons(true);
        configuration.setTrafficButton(true);
        activity.addContentView(map, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        map.setConfiguration(configuration);
        // The window lays the map out at its own size; while the activity is still being created
        // it has none yet, so the map gets one here.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        if (map.getWidth() == 0) {
            map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            // The fallback size is 480 by 800. For example, the pin dropped in run then lands at
            // pixel 240,600.
            map.layout(0, 0, 480, 800);
        }
        return map;
    }

    static void run(ExampleActivity activity, NBIContext context) {
        MapView map = showMap(activity, context);
        map.setOnPinEventListener(new PinEvents());

        // 7. Pins
        int spectrum = map.addPin(new Pin(Pin.PIN_RED, place("Irvine Spectrum", 33.6498, -117.7434)), false, true);
        // addPin returns the id the later calls use. Spectrum and airport are kept as ids, not as
        // Pin objects.
        int airport = map.addPin(new Pin(Pin.PIN_BLUE, place("John Wayne Airport", 33.6762, -117.8675)), false, true);
        // Selects spectrum before the print, so getSelectedPin should report that id. getNextPin
        // and getPrevPin are asked from the two ends of the pair.
        map.selectPin(spectrum);
        System.out.println("pins " + map.getPinCount() + ", selected " + map.getSelectedPin() + ", next "
                + map.getNextPin(spectrum) + ", previous " + map.getPrevPin(airport));
        // The pin's image is a blank 10 by 20 ARGB bitmap.
        map.setPinImage(airport, new PinImage(5, 20, Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)));
        // Drops a pin at the horizontal middle and three quarters down the map, then reads back
        // the latitude of the place the map gave it.
        int dropped = map.dropPin(map.getWidth() / 2, map.getHeight() * 3 / 4);
        System.out.println("dropped pin " + dropped + " at " + map.getPin(dropped).getPlace().getLocation().getLatitude());
        // Replaces the pin under the same id. The title printed after zoomToPin is that of the
        // green "Spectrum Center" pin, not the red one.
        map.setPin(spectrum, new Pin(Pin.PIN_GREEN, place("Spectrum Center", 33.6510, -117.7440)), true);
        map.zoomToPin(spectrum, 15);
        System.out.println("pin " + spectrum + " is now " + map.getPin(spectrum).getTitle() + ", zoom " + map.getZoomLevel());
        // Runs with the dropped pin still on the map, so the zoom it prints covers three pins. The
        // airport pin is removed only after.
        map.zoomToAllPins();
        System.out.println("all pins at zoom " + map.getZoomLevel());
        map.removePin(airport);
        System.out.println("pins after remove " + map.getPinCount());

        // 8. Layers
        map.showTrafficLayer(true);
        map.showTrafficIncidentsLayer(true);
        // The incidents in view come from the service as markers: a tap on one opens its bubble, and a
        // tap on the bubble reports the incident.
        pump(map, 3000);
        Point incident = map.convertCoordindatesToMapXY(new Coordinates(33.6712, -117.8020));
        // Both taps land above the incident's point, since screen y grows downward. The first is 5
        // pixels up, on the marker; the second is 15 pixels up, on the bubble it opened. Each tap
        // pumps 500 ms, so the bubble has time to appear.
        tap(map, incident.getX(), incident.getY() - 5);
        tap(map, incident.getX(), incident.getY() - 15);
        // A custom layer and a POI layer of the tile server: their callbacks give the user parameter
        // of each tile and get the POI tiles that arrive.
        String tiles = System.getProperty("example.tiles") + "/tile?x=$x&y=$y&z=$z&sz=$sz";
        // Corners go north-west first, then south-east. The route box below uses the same order.
        BoundingBox irvine = new BoundingBox(new Coordinates(34.0, -118.2), new Coordinates(33.4, -117.4));
        // Two counters, in an array so the anonymous listeners can change them: index 0 counts
        // custom-layer callbacks, index 1 counts POI callbacks. Each listener prints only on its
        // first call.
        final int[] calls = { 0, 0 };
        // The URL's $user is filled from what userParameterCallback returns, here always
        // "example".
        map.addMapLayer(tiles + "&type=custom&u=$user", irvine, 1, 19, 2, 60, new MapView.UserParameterCallbackListener() {
            public String userParameterCallback(MapView v, CustomLayer l, int x, int y, int zoom, String name, int length, Object user) {
                if (calls[0]++ == 0) {
                    System.out.println("custom layer: user parameter of tile " + x + "/" + y + " at zoom " + zoom);
                }
                return "example";
            }
        }, null);
        map.addPOILayer(tiles + "&type=poi", irvine, -1, -2, 4, 60, new MapView.POIExtractionCallbackListener() {
            public void poiExtractionCallback(MapView v, POILayer l, byte[] data) {
                if (calls[1]++ == 0) {
                    System.out.println("POI layer: a tile of " + data.length + " bytes to extract from");
                }
            }
        }, null, null);
        // Gives the custom and POI tile requests 3 s of looper time to be answered, so their
        // callbacks can run.
        pump(map, 3000);
        BoundingBox box = new BoundingBox(new Coordinates(33.70, -117.87), new Coordinates(33.64, -117.74));
        map.showRouteLayer(new ManeuverList(new byte[] { 1, 2, 3 }, box), null, "to the spectrum", "1", false, false);
        // This POI layer is separate from the tile-served one. It gets a pin, is hidden, and is
        // printed as not visible. It is destroyed right after the print, so later steps never see
        // it.
        POILayer poi = map.addPOILayer(4);
        map.addPin(poi, new Pin(Pin.PIN_GREEN, place("Park", 33.66, -117.80)), false, true);
        map.showLayer(poi, false);
        System.out.println("traffic " + map.isTrafficLayerVisible() + ", incidents " + map.isTrafficIncidentsLayerVisible()
                + ", route " + map.isRouteLayerVisible() + ", poi layer " + map.isLayerVisible(poi));
        map.destroyLayer(poi);
        map.mapUpdateLocation(new Coordinates(33.6846, -117.8265), 50, true, false, false);
        map.mapShowLocation(true);

        // 10. Map controls: the zoom buttons follow the zoom level, the traffic buttons toggle the layer
        for (int i = 0; i < map.getChildCount(); i++) {
            // The map finishes a click's zoom animation, and its buttons follow, as the looper runs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // Only visible ImageButton children are clicked. The zoom level and traffic state are
            // read before the click and again after a second of looper time, so each line shows
            // what that one button changed.
            if (map.getChildAt(i) instanceof ImageButton && map.getChildAt(i).getVisibility() == View.VISIBLE) {
                int before = map.getZoomLevel();
                boolean traffic = map.isTrafficLayerVisible();
                map.getChildAt(i).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                System.out.println("button " + i + ": zoom " + before + " -> " + map.getZoomLevel() + ", traffic "
                        + traffic + " -> " + map.isTrafficLayerVisible() + ", enabled " + map.getChildAt(i).isEnabled());
            }
        }

        // 11. Map utilities
        MapVector v = MapUtils.mapDistance(new Coordinates(33.6846, -117.8265), new Coordinates(33.6498, -117.7434));
        // The casts drop the fraction of the distance in metres and of the bearing.
        System.out.println("distance " + (int) v.getDistance() + " m, bearing " + (int) v.getBearing());
        System.out.println("navigation available " + MapUtils.isNavigationAvailable(context));
        MapUtils.navigateTo(context, place("Irvine Spectrum", 33.6498, -117.7434), "fastest", "T", "car", true);
        // Robolectric's getNextStartedActivity returns the next intent the app started and takes
        // it off the queue, or null if none was started, so this shows whether navigateTo launched
        // anything.
        System.out.println("started " + shadowOf(activity.getApplication()).getNextStartedActivity());
        System.out.println("routing icon " + MapUtils.getRoutingIconImage(context, "tr.l"));
        try {
            // recordCoupon sleeps. If interrupted, the catch sets the thread's interrupt flag
            // again instead of dropping it.
            recordCoupon(context);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Sends a down and an up at the same pixel, with event times 50 ms apart, then pumps 500 ms so
     * the map can react before the next step.
     */
    private static void tap(MapView map, int x, int y) {
        long t = android.os.SystemClock.uptimeMillis();
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        pump(map, 500);
    }

    /** Runs the main looper while the tiles and the service's answers come in, taking images of the map. */
    private static void pump(MapView map, long millis) {
        // The image is created once at the map's full size and refreshed on every step, then
        // destroyed at the end, so each pump owns and frees its own bitmap.
        Bitmap image = map.createImage(0, 0, map.getWidth(), map.getHeight());
        // Steps of 100 ms of looper time. For example, millis 3000 gives 30 steps, and with the 50
        // ms sleeps that is about 1.5 s of real time for background threads to deliver.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            map.getImage(0, 0, map.getWidth(), map.getHeight(), image);
        }
        map.destroyImage(image);
    }

    /** Records a coupon view until the analytics service has the event (the first upload fetches its configuration). */
    static void recordCoupon(NBIContext context) throws InterruptedException {
        Coupon coupon = new Coupon.CouponBuilder().setTitle("Half off").setCouponID("c-1").buildCoupon();
        // At most 5 attempts. It stops as soon as the received events contain the view event
        // string. The first attempt may only fetch configuration, so a later one may be the one
        // the service records.
        for (int i = 0; i < 5 && !stubs.server.AnalyticsHandler.received().contains("coupon-analytics-action-event view"); i++) {
            MapUtils.recordCouponAnalyticsEvent(context, MapUtils.COUPON_ANALYTICS_EVENT_VIEW_DETAILS, coupon, null);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(200);
        }
        System.out.println("analytics service received " + stubs.server.AnalyticsHandler.received());
    }
}
