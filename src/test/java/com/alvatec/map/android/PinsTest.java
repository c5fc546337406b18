/*
 * Drives a MapView through a pin's whole life in one Robolectric test. Two pins are added, walked
 * and selected, and one gets a new image. A pin is dropped at a screen point, then tapped and
 * dragged with synthetic touch events. Finally pins are replaced, zoomed to, framed and removed.
 * The Events listener writes every callback it hears into one string that the assertions search,
 * and keeps the coordinates of the last drag end. The ClockTicker runs for the whole test so the
 * map's delayed work keeps going, and the main looper is idled after each gesture so posted
 * callbacks fire before the checks.
 */
package com.alvatec.map.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.Place;
import com.alvatec.map.data.Point;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.data.TrafficIncident;

import java.time.Duration;

import nav.sdk.Location2;

import example.ClockTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: pins, on a screen of density 2 (the pack's extra_high_res art). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PinsTest {

    /**
     * Builds a Place around a fresh Location2, so each pin holds its own location object; the test
     * later reads that object back to see whether a drop or a drag moved the pin.
     */
    static Place place(String name, double lat, double lon) {
        Location2 location = new Location2();
        location.setLatLon(lat, lon);
        return new Place(name, location);
    }

    /**
     * Answers true to the drop request, the drag request and the drag end, and false to a touch.
     * heard grows as entries such as "touched 3 dragged 3 ", each followed by a space, so contains
     * checks match on the id.
     */
    static final class Events implements MapView.OnPinEventListener {
        final StringBuilder heard = new StringBuilder();
        Coordinates draggedTo;
        public boolean onPinDrop(MapView view, int x, int y) { return true; }
        public void onPinDropped(MapView view, int id) { heard.append("dropped "); }
        public void onPinSelected(MapView view, int id) { heard.append("selected " + id + " "); }
        public boolean onPinTouched(MapView view, int id, boolean selected) { heard.append("touched " + id + " "); return false; }
        public boolean onPinDragRequest(MapView view, int id) { return true; }
        public boolean onPinDragEnd(MapView view, int id, Coordinates to) { heard.append("dragged " + id + " "); draggedTo = to; return true; }
        public Rectangle onPinBubbleGetRectangle(MapView view, int id, int width, int height) { return null; }
        public void onPinBubbleDraw(MapView view, Canvas canvas, int left, int top, int flags) { }
        public void onPinTrafficBubbleTouched(MapView view, TrafficIncident incident) { }
    }

    /**
     * Every event of one gesture is given the same down time, so the view reads them as a single
     * gesture; the event time is the current uptime, and meta state is 0.
     */
    static void touch(MapView map, int action, int x, int y, long down) {
        map.getCore().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void pinsAreAddedSelectedSteppedDroppedReimagedRemovedAndFramed() {
        ClockTicker.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NBIContext context = new NBIContext(activity, "key-7", "en", "US", "127.0.0.1:1");
        MapView map = MapControlsTest.showMap(activity, context);
        Events events = new Events();
        map.setOnPinEventListener(events);

        // Both pins are added with the same two flags, false and true; the returned id is the key
        // for every later pin call.
        int spectrum = map.addPin(new Pin(Pin.PIN_RED, place("Irvine Spectrum", 33.6498, -117.7434)), false, true);
        int airport = map.addPin(new Pin(Pin.PIN_BLUE, place("John Wayne Airport", 33.6762, -117.8675)), false, true);
        assertEquals(2, map.getPinCount());
        assertEquals("Irvine Spectrum", map.getPin(spectrum).getTitle());
        assertNotNull(map.getPin(airport).getPinImage().getImage());
        // The walk follows the order of adding here: after the first pin comes the second, and
        // before the second comes the first.
        assertEquals(airport, map.getNextPin(spectrum));
        assertEquals(spectrum, map.getPrevPin(airport));

        assertTrue(map.selectPin(spectrum));
        assertEquals(spectrum, map.getSelectedPin());

        // Makes a 10 by 20 bitmap; assertSame below then shows that the map keeps this very
        // PinImage object.
        PinImage image = new PinImage(5, 20, Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        assertTrue(map.setPinImage(airport, image));
        assertSame(image, map.getPin(airport).getPinImage());

        // Dropped once the map has settled: the pin lands where the view point lies on the map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The drop point is half the width across and three quarters of the height down, which is
        // below the centre of the view.
        int x = map.getWidth() / 2, y = map.getHeight() * 3 / 4;
        Coordinates there = map.convertMapXYToCoordinates(new Point(x, y));
        int dropped = map.dropPin(x, y);
        assertTrue(map.getPin(dropped).isDropPin());
        // A tolerance of 0.001 degrees allows for rounding between screen pixels and coordinates.
        assertEquals(there.getLatitude(), map.getPin(dropped).getPlace().getLocation().getLatitude(), 0.001);
        assertEquals(there.getLongitude(), map.getPin(dropped).getPlace().getLocation().getLongitude(), 0.001);
        assertEquals(3, map.getPinCount());

        // A tap on the dropped pin, which is selected, reaches the pin event listener; a long press
        // then drags it.
        long t = SystemClock.uptimeMillis();
        // Down and up come 5 pixels above the drop point with no delay between them, so they form
        // a tap rather than a press.
        touch(map, MotionEvent.ACTION_DOWN, x, y - 5, t);
        touch(map, MotionEvent.ACTION_UP, x, y - 5, t);
        // Half a second of looper time lets the posted tap callback run before heard is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The message argument prints everything that was heard if the check fails.
        assertTrue(events.heard.toString(), events.heard.toString().contains("touched " + dropped));
        double beforeLat = map.getPin(dropped).getPlace().getLocation().getLatitude();
        double beforeLon = map.getPin(dropped).getPlace().getLocation().getLongitude();
        Coordinates center = map.getMapCenter();
        t = SystemClock.uptimeMillis();
        // Just below the tip: on the pin, not on its bubble.
        touch(map, MotionEvent.ACTION_DOWN, x, y + 10, t);
        // This second of looper time between down and move is what makes the press a long one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The finger moves 20 pixels right and 120 down. Since latitude falls as y grows and
        // longitude rises as x grows, the pin should end south and east of where it was.
        touch(map, MotionEvent.ACTION_MOVE, x + 20, y + 120, t);
        touch(map, MotionEvent.ACTION_UP, x + 20, y + 120, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(events.heard.toString(), events.heard.toString().contains("dragged " + dropped));
        Location2 after = map.getPin(dropped).getPlace().getLocation();
        // The location stored on the pin must equal the coordinates that onPinDragEnd received.
        assertEquals(events.draggedTo.getLatitude(), after.getLatitude(), 1e-9);
        // The pin follows the finger down and right; the map stays where it was.
        assertTrue(after.getLatitude() < beforeLat && after.getLongitude() > beforeLon);
        // An unchanged centre latitude, to within 1e-9, shows that the drag moved the pin and not
        // the map.
        assertEquals(center.getLatitude(), map.getMapCenter().getLatitude(), 1e-9);
        // A later drag that starts off the pins, where the pin stood when pressed, pans the map.
        t = SystemClock.uptimeMillis();
        // Dragging the map 150 pixels down brings more northern ground into view, so the centre's
        // latitude must rise.
        touch(map, MotionEvent.ACTION_DOWN, x - 60, y - 10, t);
        touch(map, MotionEvent.ACTION_MOVE, x - 60, y + 140, t);
        touch(map, MotionEvent.ACTION_UP, x - 60, y + 140, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(map.getMapCenter().getLatitude() > center.getLatitude());

        // setPin replaces the pin under its id; zoomToPin centres it at the zoom asked.
        assertTrue(map.setPin(spectrum, new Pin(Pin.PIN_GREEN, place("Spectrum Center", 33.6510, -117.7440)), true));
        assertEquals("Spectrum Center", map.getPin(spectrum).getTitle());
        // The centre must land on 33.6510, the latitude of the pin given to setPin rather than the
        // one first added.
        assertTrue(map.zoomToPin(spectrum, 16));
        assertEquals(16, map.getZoomLevel());
        assertEquals(33.6510, map.getMapCenter().getLatitude(), 1e-6);

        // After framing, each of the two named pins must project inside the view: x and y run from
        // 0 inclusive to the width and height exclusive.
        assertTrue(map.zoomToAllPins());
        for (int id : new int[] { spectrum, airport }) {
            Location2 at = map.getPin(id).getPlace().getLocation();
            Point p = map.convertCoordindatesToMapXY(new Coordinates(at.getLatitude(), at.getLongitude()));
            assertTrue(p.getX() >= 0 && p.getX() < map.getWidth() && p.getY() >= 0 && p.getY() < map.getHeight());
        }

        // There were three pins, so removing one leaves 2, and removeAllPins then leaves none.
        map.removePin(airport);
        assertEquals(2, map.getPinCount());
        map.removeAllPins();
        assertEquals(0, map.getPinCount());
        // The SDK context is destroyed before the clock ticker stops.
        context.destroy();
        ClockTicker.stop();
    }
}
