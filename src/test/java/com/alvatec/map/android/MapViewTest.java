/*
 * Exercises MapView with native graphics against a stub service and tile server that all tests
 * share; the servers and the clock start once before the class and stop after it. Before each
 * test, setUp builds an activity, a context and a map placed from the location (33.6, -117.7),
 * attaches the map, lets it settle, and installs a listener that copies each center and zoom
 * report into the reported and changed arrays. Time moves through two helpers: settle idles the
 * looper in 200 ms steps with real sleeps for the SDK's threads, and drawFrames steps in 20 ms
 * slices and then draws the map core into a new bitmap.
 */
package com.alvatec.map.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Point;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import example.ClockTicker;

import stubs.server.MapTileSourceHandler;
import stubs.server.StubServer;
import stubs.server.TileImageServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {
    /**
     * Static because the servers live for the whole class, while JUnit builds a new instance, and
     * so a new map, for each test.
     */
    private static StubServer server;
    private static TileImageServer tiles;
    private MapView map;
    /**
     * Index 0 is the latitude, 1 the longitude and 2 the zoom of the latest report; changed holds
     * the center and zoom flags. Both start zeroed in every test, since each test gets a new
     * instance.
     */
    private final double[] reported = new double[3];
    private final boolean[] changed = new boolean[2];

    @BeforeClass
    public static void startServers() throws Exception {
        ClockTicker.start();
        tiles = new TileImageServer(0);
        tiles.start();
        server = new StubServer(0);
        server.register("maptile-source", new MapTileSourceHandler(tiles));
        server.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        server.stop();
        tiles.stop();
        ClockTicker.stop();
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NBIContext context = new NBIContext(activity, "test-key", "en", "US", "127.0.0.1:" + server.getPort());
        // One second of looper time passes after the context is made and before the map is built.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Location here = new Location();
        here.setLatitude(33.6);
        here.setLongitude(-117.7);
        map = new MapView(activity);
        // The configuration takes its center from here; mapMovesAndReports asserts that center at
        // 33.6.
        map.setConfiguration(MapConfiguration.defaultConfigurationFromLocation(context, here));
        activity.setContentView(map);
        settle(5);
        map.setOnMapCenterAndZoomChangeListener(new MapView.OnMapCenterAndZoomChangeListener() {
            public boolean onMapCenterAndZoomChange(MapView view, double lat, double lon, double zoom,
                    boolean centerChanged, boolean zoomChanged) {
                reported[0] = lat;
                reported[1] = lon;
                reported[2] = zoom;
                changed[0] = centerChanged;
                changed[1] = zoomChanged;
                return true;
            }
        });
    }

    /** Job 6: center, zoom, a key and the URL round trip move the map and tell the listener what changed. */
    @Test
    public void mapMovesAndReports() throws Exception {
        assertEquals(33.6, map.getMapCenter().getLatitude(), 1e-6);
        // The asserts below read the listener's values without idling, so a non-animated move
        // reports during this call, with both flags set.
        map.setCenterAndZoomLevel(new Coordinates(40.0, -74.0), 10, false);
        assertEquals(40.0, reported[0], 1e-6);
        assertTrue(changed[0] && changed[1]);
        assertEquals(10, map.getZoomLevel());
        try {
            // A zoom one above the maximum throws rather than being clamped.
            map.setZoomLevel(map.getMaximumZoomLevel() + 1, false);
            fail("zoom above the maximum");
        } catch (IllegalArgumentException expected) {
        }
        // Screen coordinates must convert back to the same place within 0.01 degrees.
        Point p = map.convertCoordindatesToMapXY(new Coordinates(40.01, -74.01));
        Coordinates back = map.convertMapXYToCoordinates(p);
        assertEquals(40.01, back.getLatitude(), 0.01);
        assertEquals(-74.01, back.getLongitude(), 0.01);
        // The URL holds the center and zoom: after a move to (10, 10) at zoom 5, restoring it
        // brings back 40.0 and zoom 10.
        String url = map.mapToURL();
        map.setCenterAndZoomLevel(new Coordinates(10.0, 10.0), 5, false);
        map.mapFromURL(url);
        assertEquals(40.0, map.getMapCenter().getLatitude(), 1e-5);
        assertEquals(10, map.getZoomLevel());
        // One press of 'q' (its key-down and key-up) zooms out one level.
        map.getCore().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));
        map.getCore().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_Q));
        // Ten frames give 200 ms of looper time for the animated zoom from 10 to 9; the listener
        // then reports a zoom change with no center change.
        drawFrames(10);
        assertEquals(9, map.getZoomLevel());
        assertTrue(!changed[0] && changed[1]);
        // Later frames draw the map at its own scale, out to the view's edges.
        Bitmap frame = drawFrames(3);
        // An opaque pixel 5 px from the left edge, at mid-height, shows the map fills the view out
        // to its edge.
        assertEquals(255, Color.alpha(frame.getPixel(5, frame.getHeight() / 2)));
    }

    /** Job 6: a map placed with wrap_content takes the room its parent gives, so it shows. */
    @Test
    public void wrapContentMapFillsItsParent() throws Exception {
        // The parent is the activity's content frame; settle(2) lets the new wrap_content params
        // be laid out.
        View parent = (View) map.getParent();
        map.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        settle(2);
        assertTrue(parent.getWidth() > 0);
        assertEquals(parent.getWidth(), map.getWidth());
        assertEquals(parent.getHeight(), map.getHeight());
    }

    /** Job 6: an animated move animates, and a fling moves the map until cancelAnimation stops it. */
    @Test
    public void animationsRunUntilCancelled() throws Exception {
        // Each animated move reports isAnimating right away, and cancelAnimation ends it before
        // the next move starts.
        map.setMapCenter(new Coordinates(34.6, -117.7), true);
        assertTrue(map.isAnimating());
        map.cancelAnimation();
        map.setCenterAndZoomLevel(new Coordinates(32.6, -117.7), 7, true);
        assertTrue(map.isAnimating());
        map.cancelAnimation();
        map.setZoomLevel(9, true);
        assertTrue(map.isAnimating());
        // Zoom still reads 7 because the animation to 9 has not run yet; twenty frames later it
        // reads 9.
        assertEquals(7, map.getZoomLevel());
        drawFrames(20);
        assertEquals(9, map.getZoomLevel());
        View core = map.getCore();
        long t = SystemClock.uptimeMillis();
        // A quick drag of 80 px to the left in 20 ms at y 320 moves the content left, so the
        // center shifts east and its longitude grows.
        core.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 320, 0));
        core.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 320, 0));
        core.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 320, 0));
        double longitude = map.getMapCenter().getLongitude();
        drawFrames(3);
        assertTrue("the fling moves the map", map.getMapCenter().getLongitude() > longitude);
        map.cancelAnimation();
        longitude = map.getMapCenter().getLongitude();
        drawFrames(3);
        // After cancelAnimation the longitude stays exactly the same over three more frames.
        assertEquals(longitude, map.getMapCenter().getLongitude(), 0);
        assertFalse(map.isAnimating());
    }

    /**
     * Lets the window draw the attached map, stepping its animation, a few times as time goes on;
     * gives the map as it then draws.
     */
    private Bitmap drawFrames(int frames) throws InterruptedException {
        // Each frame is 20 ms of real sleep followed by 20 ms of looper time.
        for (int i = 0; i < frames; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A new bitmap is made from the map's current size on every call, and only the core view
        // is drawn into it.
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.getCore().draw(new Canvas(frame));
        return frame;
    }

    /**
     * Job 9: once the service's map source (256-px tiles, zoom 1 to 19) and the tiles are in, the
     * map keeps its zoom in that range and gives a Bitmap of the asked size with tiles on it.
     */
    @Test
    public void createImageDrawsTheMap() throws Exception {
        // Twenty steps give about four seconds of looper time and two seconds of real time for the
        // map source and tiles to arrive.
        settle(20);
        assertEquals(19, map.getMaximumZoomLevel());
        assertEquals(6, map.getZoomLevel());
        Bitmap image = map.createImage(0, 0, 200, 100);
        // Polls up to 60 times, refilling the image on each step, until the 200 x 100 region at
        // the origin reports ready.
        for (int i = 0; i < 60 && !map.isImageReady(0, 0, 200, 100); i++) {
            settle(1);
            map.getImage(0, 0, 200, 100, image);
        }
        // One more fill after the loop, so the image shows the latest tiles even when the loop
        // ended on readiness.
        map.getImage(0, 0, 200, 100, image);
        int center = image.getPixel(100, 50);
        assertEquals(200, image.getWidth());
        // An opaque center pixel that is neither pure white nor pure black counts as a drawn tile.
        assertTrue("no tile drawn", Color.alpha(center) == 255 && center != Color.WHITE && center != Color.BLACK);
        // destroyImage recycles the bitmap it was given.
        map.destroyImage(image);
        assertTrue(image.isRecycled());
    }

    /** Lets the SDK's threads and timers run: the clock moves on while they work. */
    private static void settle(int steps) throws InterruptedException {
        // Each step is 200 ms of looper time followed by 100 ms of real sleep.
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }
}
