/*
 * Drives a MapView's zoom and traffic buttons. showMap, which LayersTest also uses, builds a map
 * centered on a fixed point at zoom 12 with both kinds of button, attaches it and idles the looper
 * so it gets laid out. click performs a click, then idles long enough for the zoom animation to
 * finish. The test finds the buttons by child index and checks zoom steps, the zoom-in button
 * being disabled at the maximum zoom, and the pair of traffic buttons swapping visibility.
 */
package com.alvatec.map.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.alvatec.common.NBIContext;

import example.ClockTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 10: the zoom and traffic buttons. */
@RunWith(RobolectricTestRunner.class)
public class MapControlsTest {

    static MapView showMap(Activity activity, NBIContext context) {
        MapView map = new MapView(activity);
        MapConfiguration configuration = new MapConfiguration(context);
        configuration.setCenter(33.6846, -117.8265);
        configuration.setZoom(12);
        configuration.setZoomButtons(true);
        configuration.setTrafficButton(true);
        // The map is attached before its configuration is set. Callers such as LayersTest.settle
        // need the non-zero size that the idle below produces.
        activity.setContentView(map);
        map.setConfiguration(configuration);
        // The window lays the map out at its own size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return map;
    }

    /** Clicks and lets the map finish what the click started (its zoom animation). */
    static void click(View button) {
        button.performClick();
        // Two seconds of looper time lets the zoom animation run, so getZoomLevel is read only
        // after the click has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void buttonsZoomGreyOutAtTheLimitsAndToggleTraffic() {
        ClockTicker.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NBIContext context = new NBIContext(activity, "key-10", "en", "US", "127.0.0.1:1");
        MapView map = showMap(activity, context);
        // Children after the map core, in the order createButtons makes them.
        MapControlButton zoomOut = (MapControlButton) map.getChildAt(1);
        MapControlButton zoomIn = (MapControlButton) map.getChildAt(2);
        MapControlButton trafficHidden = (MapControlButton) map.getChildAt(3);
        MapControlButton trafficShown = (MapControlButton) map.getChildAt(4);
        assertNotNull(zoomIn.getDrawable());

        click(zoomIn);
        // One level per click: 12 to 13, then back to 12.
        assertEquals(13, map.getZoomLevel());
        click(zoomOut);
        assertEquals(12, map.getZoomLevel());
        // Changes made by code reach the buttons too.
        map.setZoomLevel(map.getMaximumZoomLevel(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(zoomIn.isEnabled());
        assertTrue(zoomOut.isEnabled());

        assertFalse(map.isTrafficLayerVisible());
        assertEquals(View.VISIBLE, trafficHidden.getVisibility());
        // The two traffic buttons form a pair: the "hidden" one shows while the layer is off, and
        // clicking it turns the layer on and swaps which button is visible.
        click(trafficHidden);
        assertTrue(map.isTrafficLayerVisible());
        assertEquals(View.VISIBLE, trafficShown.getVisibility());
        assertEquals(View.GONE, trafficHidden.getVisibility());
        click(trafficShown);
        assertFalse(map.isTrafficLayerVisible());
        // Turning traffic on from code swaps the buttons the same way a click does.
        map.showTrafficLayer(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, trafficShown.getVisibility());
        context.destroy();
        ClockTicker.stop();
    }
}
