/*
 * Runs one Robolectric test, on a low-density screen with native graphics, that turns map layers
 * on and off against two local stubs: a tile image server, and a service stub that answers the
 * map-tile-source and proxpoi requests. The map comes from MapControlsTest.showMap, so it is laid
 * out before any drawing. The settle helper is how the test waits for drawing that depends on the
 * network. It advances the main looper's clock and real time in turns and redraws the map into an
 * off-screen bitmap until a check on that bitmap passes. Traffic, incident, route, custom, POI and
 * pin layers are checked in turn, and teardown stops things in the reverse of their start order.
 */
package com.alvatec.map.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import example.ClockTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.MapTileSourceHandler;
import stubs.server.StubServer;
import stubs.server.TileImageServer;
import stubs.server.TrafficIncidentHandler;

/** Job 8: layers, on a screen of density below 1 (the pack's low_res art). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ldpi")
public class LayersTest {

    /** Lets the map fetch and draw while the clock moves on, until its picture passes the check. */
    private static Bitmap settle(MapView map, int steps, Predicate<Bitmap> done) throws InterruptedException {
        // The bitmap is made once, at the map's current size, and redrawn in place each step, so
        // the map must already have a non-zero width and height when settle is called.
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < steps; i++) {
            // Idling the shadowed main looper for 200 ms runs the messages that fall due in that
            // span. The 100 ms real sleep gives background fetch threads time to work, since tiles
            // arrive over real sockets.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            map.draw(new Canvas(shot));
            // The check runs after each draw. With steps 10 and a check that is always false, all
            // ten steps run: two seconds of looper time and one second of real time.
            if (done.test(shot)) {
                break;
            }
        }
        // The last picture is returned whether or not the check passed, so callers must assert on
        // it themselves.
        return shot;
    }

    @Test
    public void trafficIncidentRouteAndCustomLayersShowAndHide() throws Exception {
        ClockTicker.start();
        // The stubs are created with port 0, and their real addresses are read back later through
        // getUrl and getPort.
        TileImageServer tiles = new TileImageServer(0);
        tiles.start();
        StubServer server = new StubServer(0);
        // The handler is built on the tile server, which ties the service's map-tile-source
        // answers to it.
        server.register("maptile-source", new MapTileSourceHandler(tiles));
        server.register("proxpoi", new TrafficIncidentHandler());
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The context's server address is the stub service on the loopback interface, at the port
        // it reports.
        NBIContext context = new NBIContext(activity, "key-8", "en", "US", "127.0.0.1:" + server.getPort());
        MapView map = MapControlsTest.showMap(activity, context);

        assertTrue(map.showTrafficLayer(true));
        assertTrue(map.isTrafficLayerVisible());
        // The incidents near the map (two in Irvine) are asked for and drawn as markers.
        final Bitmap plain = settle(map, 10, shot -> false);
        assertTrue(map.showTrafficIncidentsLayer(true));
        assertTrue(map.isTrafficIncidentsLayerVisible());
        // Waits up to 50 steps for any pixel to differ from the baseline.
        Bitmap shown = settle(map, 50, shot -> !shot.sameAs(plain));
        assertFalse("no incident marker drawn", shown.sameAs(plain));
        map.showTrafficIncidentsLayer(false);
        assertFalse(map.isTrafficIncidentsLayerVisible());

        // The corners are northwest (33.70, -117.87) and southeast (33.64, -117.74).
        BoundingBox box = new BoundingBox(new Coordinates(33.70, -117.87), new Coordinates(33.64, -117.74));
        // The maneuver list is just three bytes plus the box; the test checks only the return
        // value and visibility.
        assertTrue(map.showRouteLayer(new ManeuverList(new byte[] { 1, 2, 3 }, box), null, "route", "1", false, false));
        assertTrue(map.isRouteLayerVisible());

        // A custom layer bounded to the view asks for the user parameter of each tile in view.
        final List<int[]> asked = new ArrayList<int[]>();
        // Northwest (34.0, -118.2) to southeast (33.4, -117.4); this contains the center (33.6846,
        // -117.8265) that showMap sets.
        BoundingBox view = new BoundingBox(new Coordinates(34.0, -118.2), new Coordinates(33.4, -117.4));
        // The URL template uses the $x, $y, $z, $sz and $user placeholders, and the callback's
        // return value stands in for $user.
        map.addMapLayer(tiles.getUrl() + "/tile?type=custom&x=$x&y=$y&z=$z&sz=$sz&u=$user", view, 1, 19, 2, 60,
                new MapView.UserParameterCallbackListener() {
                    public String userParameterCallback(MapView v, CustomLayer layer, int x, int y, int zoom,
                            String name, int length, Object user) {
                        // Records each requested tile as {x, y, zoom}; the test reads only the
                        // first entry.
                        asked.add(new int[] { x, y, zoom });
                        return "u";
                    }
                }, null);
        settle(map, 50, shot -> !asked.isEmpty());
        int zoom = map.getZoomLevel();
        int[] first = asked.get(0);
        // The first request must be for the map's current zoom level.
        assertEquals(zoom, first[2]);
        // The tiles asked for lie around the one under the center.
        double lat = Math.toRadians(map.getMapCenter().getLatitude());
        // Web Mercator tile column, (lon + 180) / 360 * 2^zoom. For example, at zoom 12 the center
        // longitude -117.8265 gives 62.1735 / 360 * 4096 ≈ 707.4, and the asserted column may be
        // up to 2 tiles away.
        assertEquals((map.getMapCenter().getLongitude() + 180) / 360 * (1 << zoom), first[0], 2);
        // Web Mercator tile row, (1 - ln(tan φ + sec φ) / π) / 2 * 2^zoom. At 33.6846° tan ≈
        // 0.6666 and sec ≈ 1.2018, so ln ≈ 0.6251 and, at zoom 12, the row ≈ 0.4005 * 4096 ≈ 1640.
        assertEquals((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << zoom), first[1], 2);

        // A POI layer hands the tiles that arrive for it to its extraction callback.
        final List<byte[]> extracted = new ArrayList<byte[]>();
        map.addPOILayer(tiles.getUrl() + "/tile?type=poi&x=$x&y=$y&z=$z&sz=$sz", view, -1, -2, 4, 60,
                new MapView.POIExtractionCallbackListener() {
                    public void poiExtractionCallback(MapView v, POILayer layer, byte[] data) {
                        // Keeps each tile's raw bytes exactly as the layer hands them over.
                        extracted.add(data);
                    }
                }, null, null);
        settle(map, 50, shot -> !extracted.isEmpty());
        assertFalse("no POI tile extracted", extracted.isEmpty());
        // A separate layer created through the one-argument overload, used only to hold a pin.
        POILayer poi = map.addPOILayer(4);
        // addPin returns an int handle, which getPin then resolves back to the pin.
        int park = map.addPin(poi, new Pin(Pin.PIN_GREEN, PinsTest.place("Park", 33.66, -117.80)), false, true);
        assertNotNull(map.getPin(park).getPinImage().getImage());
        assertTrue(map.isLayerVisible(poi));
        map.showLayer(poi, false);
        assertFalse(map.isLayerVisible(poi));
        // destroyLayer reports true for a layer the map held.
        assertTrue(map.destroyLayer(poi));

        // Moves the shown location to the map's center point before showing it.
        assertTrue(map.mapUpdateLocation(new Coordinates(33.6846, -117.8265), 50, true, false, false));
        assertTrue(map.mapShowLocation(true));
        // Teardown runs in the reverse of setup: context, then service stub, then tile server,
        // then the clock.
        context.destroy();
        server.stop();
        tiles.stop();
        ClockTicker.stop();
    }
}
