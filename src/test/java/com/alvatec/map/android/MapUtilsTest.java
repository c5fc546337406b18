/*
 * Tests the static MapUtils helpers: great-circle distance and bearing, handing navigation to
 * another app through an intent, routing icon lookup, and uploading coupon analytics to a stub
 * analytics endpoint. The math checks need no context and run first. The stub server, the clock
 * and an NBIContext aimed at that server are set up only for the checks that need them.
 */
package com.alvatec.map.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alvatec.common.NBIContext;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.MapVector;
import com.alvatec.map.data.Place;

import java.time.Duration;

import nav.sdk.Location2;

import example.ClockTicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AnalyticsHandler;
import stubs.server.StubServer;

/** Job 11: the map utilities. */
@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {

    @Test
    public void distanceOverAQuarterOfTheGlobeIsNotFolded() {
        // 135 degrees along the equator, not the 45 degrees an arcsine would give.
        assertEquals(15028174, MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(0, 135)).getDistance(), 2000);
    }

    @Test
    public void distanceNavigationRoutingIconAndCouponAnalytics() throws Exception {
        MapVector east = MapUtils.mapDistance(new Coordinates(0, 0), new Coordinates(0, 1));
        // One degree east along the equator is about 111.2 km (200 m slack), with a bearing of 90.
        assertEquals(111195, east.getDistance(), 200);
        assertEquals(90, east.getBearing(), 0.5);
        // Moving one degree south along the 5° meridian gives a bearing of 180.
        assertEquals(180, MapUtils.mapDistance(new Coordinates(1, 5), new Coordinates(0, 5)).getBearing(), 0.5);

        ClockTicker.start();
        StubServer server = new StubServer(0);
        server.register("analytics-events", new AnalyticsHandler());
        server.start();
        NBIContext context = new NBIContext(RuntimeEnvironment.getApplication(), "key-11", "en", "US", "127.0.0.1:" + server.getPort());

        Location2 location = new Location2();
        location.setLatLon(33.6498, -117.7434);
        // Navigation reports unavailable here, yet navigateTo below still starts an activity,
        // which the application shadow records.
        assertFalse(MapUtils.isNavigationAvailable(context));
        MapUtils.navigateTo(context, new Place("Irvine Spectrum", location), "fastest", "T", "car", true);
        Intent intent = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String uri = intent.getDataString();
        // The URI is checked by its prefix and suffix: lat and lon come from the Location2, and
        // the space in the place name is encoded as "+".
        assertTrue(uri, uri.startsWith("app2app://navigate?commands=N&immediate=T&lat=33.6498&lon=-117.7434"));
        assertTrue(uri, uri.contains("&name=Irvine+Spectrum") && uri.endsWith("&navroutetype=fastest&navavoid=T&navvehicletype=car"));

        // A known icon name returns an image, and an unknown name returns null.
        assertNotNull(MapUtils.getRoutingIconImage(context, "tr.l"));
        assertNull(MapUtils.getRoutingIconImage(context, "no-such-turn"));

        // The first uploads fetch the analytics configuration; the event is kept once the
        // service has turned the coupon category on.
        Coupon coupon = new Coupon.CouponBuilder().setTitle("Half off").setCouponID("c-1").buildCoupon();
        // Records the event up to ten times, each followed by 500 ms of looper time and 200 ms of
        // real time, until the handler has received the view event line.
        for (int i = 0; i < 10 && !AnalyticsHandler.received().contains("coupon-analytics-action-event view"); i++) {
            MapUtils.recordCouponAnalyticsEvent(context, MapUtils.COUPON_ANALYTICS_EVENT_VIEW_DETAILS, coupon, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(200);
        }
        // The message lists everything received, for reading when the check fails.
        assertTrue(AnalyticsHandler.received().toString(), AnalyticsHandler.received().contains("coupon-analytics-action-event view"));
        try {
            // An action string that is not one of the known events throws
            // IllegalArgumentException.
            MapUtils.recordCouponAnalyticsEvent(context, "print", coupon, null);
            fail("only view, call and navigate are events");
        } catch (IllegalArgumentException expected) {
        }
        context.destroy();
        server.stop();
        ClockTicker.stop();
    }
}
