package com.alvatec.map.android;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.ManeuverList;

import example.ClockTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 8: layers. */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    @Test
    public void trafficIncidentRouteAndCustomLayersShowAndHide() {
        ClockTicker.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NBIContext context = new NBIContext(activity, "key-8", "en", "US", "127.0.0.1:1");
        MapView map = MapControlsTest.showMap(activity, context);

        assertTrue(map.showTrafficLayer(true));
        assertTrue(map.isTrafficLayerVisible());
        assertTrue(map.showTrafficIncidentsLayer(true));
        assertTrue(map.isTrafficIncidentsLayerVisible());
        map.showTrafficIncidentsLayer(false);
        assertFalse(map.isTrafficIncidentsLayerVisible());

        BoundingBox box = new BoundingBox(new Coordinates(33.70, -117.87), new Coordinates(33.64, -117.74));
        assertTrue(map.showRouteLayer(new ManeuverList(new byte[] { 1, 2, 3 }, box), null, "route", "1", false, false));
        assertTrue(map.isRouteLayerVisible());

        POILayer poi = map.addPOILayer(4);
        map.addPin(poi, new Pin(Pin.PIN_GREEN, PinsTest.place("Park", 33.66, -117.80)), false, true);
        assertEquals(1, map.getPinCount(poi));
        assertTrue(map.isLayerVisible(poi));
        map.showLayer(poi, false);
        assertFalse(map.isLayerVisible(poi));
        assertTrue(map.destroyLayer(poi));

        assertTrue(map.mapUpdateLocation(new Coordinates(33.6846, -117.8265), 50, true, false, false));
        assertTrue(map.mapShowLocation(true));
        context.destroy();
        ClockTicker.stop();
    }
}
