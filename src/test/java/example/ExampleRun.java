/*
 * Starts a tile image server and a StubServer with handlers for map tiles, coupons, analytics,
 * location and traffic, both on free ports. It then takes ExampleActivity through its full
 * lifecycle under native graphics. The servers' addresses reach the code through the nbi.server
 * and example.tiles system properties. These are set before the activity is built, because
 * onCreate runs the whole example.
 */
package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.AnalyticsHandler;
import stubs.server.CouponService;
import stubs.server.MapTileSourceHandler;
import stubs.server.NetworkLocationHandler;
import stubs.server.StubServer;
import stubs.server.TileImageServer;
import stubs.server.TrafficIncidentHandler;

/**
 * Starts the replacement service on a free local port, points the SDK at it with the nbi.server
 * setting, and runs the example app under Robolectric: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        TileImageServer tiles = new TileImageServer(0);
        tiles.start();
        StubServer server = new StubServer(0);
        server.register("maptile-source", new MapTileSourceHandler(tiles));
        server.register("coupon", new CouponService());
        server.register("analytics-events", new AnalyticsHandler());
        server.register("location", new NetworkLocationHandler());
        server.register("proxpoi", new TrafficIncidentHandler());
        server.start();
        // The ticker starts before the activity, so delayed messages posted during setup can run.
        ClockTicker.start();
        System.setProperty("nbi.server", "localhost:" + server.getPort());
        System.setProperty("example.tiles", tiles.getUrl());
        try {
            ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
            // setup runs create, start and resume, so every example runs here. pause, stop and
            // destroy then reach onDestroy, which destroys the context.
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("nbi.server");
            ClockTicker.stop();
            server.stop();
            tiles.stop();
        }
    }
}
