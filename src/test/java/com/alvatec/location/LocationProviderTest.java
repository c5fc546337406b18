/*
 * Runs LocationProvider on Robolectric against a stub server that answers network location
 * requests for the visible access points. setUp grants fine location, starts the server, points a
 * context at it, enables GPS, and shows two Wi-Fi access points. The test helpers idle the main
 * looper, advance its clock and simulate GPS fixes. Each listener callback is recorded as a line
 * of text, so a whole sequence of fixes and errors is checked with one string comparison. The
 * tests cover a single fix at each mode, tracking with two listeners, stopping tracking by
 * cancelling, and the cache keys of cells.
 */
package com.alvatec.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.alvatec.common.NBIContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;

import example.ClockTicker;

import nav.sdk.CdmaFix;
import nav.sdk.GsmCellLocation2;

import stubs.server.NetworkLocationHandler;
import stubs.server.StubServer;

/**
 * Jobs 3 and 4: one fix at each mode, from GPS (Robolectric's LocationManager) and from the
 * network (the stub server locating the visible access points), and tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {
    /**
     * Entries look like "gps 41.0", "network 48.625" or "error" plus a code; only the latitude
     * goes in, so fixes from different sources can be told apart by value.
     */
    private final List<String> got = Collections.synchronizedList(new ArrayList<String>());
    private final LocationListener listener = new LocationListener() {
        public void locationUpdated(Location l) {
            got.add((l.getLocationType() == Location.FIX_TYPE_GPS ? "gps " : "network ") + l.getLatitude());
        }

        public void onLocationError(int errorCode) {
            got.add("error " + errorCode);
        }
    };
    private StubServer server;
    private ShadowLocationManager gps;
    private WifiManager wifi;
    private LocationProvider provider;
    private NBIContext context;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        server = new StubServer(0);
        // Only the location handler is registered, so any other request the provider makes is
        // refused by the stub server.
        server.register("location", new NetworkLocationHandler());
        server.start();
        context = new NBIContext(app, "test-key", "en", "US", "127.0.0.1:" + server.getPort());
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperatorName("Example");
        shadowOf(phone).setNetworkOperatorName("Example");
        gps = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        // Two access points at -60 and -70 dBm; while Wi-Fi is on, the network request sends them
        // and the stub server answers with a fix.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("cafe", "00:13:5f:55:95:21", "", -60, 2412),
                ShadowScanResult.newInstance("cafe", "00:13:5f:55:95:20", "", -70, 2412)));
        wifi.setWifiEnabled(true);
        // The stores commit insert batches on a looper timer: keep Robolectric's clock moving.
        ClockTicker.start();
        LocationConfig config = LocationConfig.createLocationConfig();
        // With the warm-up fix off, no GPS request is already under way when a test asks for its
        // first fix.
        config.setWarmUpFix(false);
        provider = LocationProvider.getInstance(context, config);
    }

    @After
    public void tearDown() throws Exception {
        // The provider is destroyed first and its pending main-looper work drained, before the
        // context and the server it uses go away.
        provider.onDestroy();
        await(0);
        context.destroy();
        server.stop();
        ClockTicker.stop();
    }

    /**
     * Up to 500 rounds of idle and 10 ms sleep until count entries are recorded, then a last 100
     * ms and idle so that late callbacks also land; await(0) runs only that last settling step.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && got.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Moves the clock on past the GPS timeouts of the requests under way.
    private void awaitGpsTimeout(int count) throws InterruptedException {
        // Each round drains pending work, then moves the main looper's clock on 10 s, so up to 10
        // rounds cover about 100 s of timeouts.
        for (int i = 0; i < 10 && got.size() < count; i++) {
            await(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        await(count);
    }

    // An old GPS fix (2020), so that no request takes it as a recent one.
    private void gpsFix(double latitude) throws InterruptedException {
        await(0);
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(2.3);
        l.setAccuracy(5f);
        // The elapsed-realtime stamp is the current one, so the fix reads as just received even
        // though its wall-clock time is old.
        l.setTime(1600000000000L + SystemClock.elapsedRealtime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        // Two seconds of looper time let the simulated fix reach the provider's GPS listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(0);
    }

    @Test
    public void oneFixAtEachModeFromNetworkAndGpsOrAnError() throws Exception {
        // GPS has no fix yet: the network answers; ACCURATE holds its network fix until GPS times out.
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_FAST);
        await(1);
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_NORMAL);
        await(2);
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_ACCURATE);
        awaitGpsTimeout(3);
        // All three modes are answered from the stub server's network fix at latitude 48.625;
        // ACCURATE falls back to it only after awaitGpsTimeout has run out its GPS wait.
        assertEquals("[network 48.625, network 48.625, network 48.625]", got.toString());

        // No access point in sight: GPS answers each mode.
        got.clear();
        // With Wi-Fi off no access point is visible, so only GPS can answer below.
        wifi.setWifiEnabled(false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsFix(40.0);
        // Each mode gets a fresh fix at 41, 42 or 43 after its request; the check accepts any
        // latitude starting with 4, because a mode may also take the fix at 40.0 or an earlier
        // one.
        for (int mode = 0; mode <= 2; mode++) {
            provider.getOneFix(listener, mode);
            gpsFix(41.0 + mode);
            await(mode + 1);
        }
        assertEquals(3, got.size());
        for (String fix : got) {
            assertTrue(fix, fix.startsWith("gps 4"));
        }

        // A cancelled request gets nothing; with every provider off the listener gets the error.
        got.clear();
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_NORMAL);
        // Cancelled straight after the request, so the fix at 45.0 below must add nothing.
        provider.cancelGetLocation(listener);
        gpsFix(45.0);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // GPS and Wi-Fi both off: FAST gets NBI_ERROR_NO_LOCATION_AVAILABLE and no fix.
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_FAST);
        await(1);
        // ACCURATE with a silent GPS and no network fix: the GPS timeout.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        provider.getOneFix(listener, LocationProvider.LOCATION_FIX_ACCURATE);
        awaitGpsTimeout(2);
        // Exactly two errors, in order, proves that the cancelled request got neither a fix nor an
        // error.
        assertEquals("[error " + LocationException.NBI_ERROR_NO_LOCATION_AVAILABLE + ", error "
                + LocationException.NBI_ERROR_GPS_TIMEOUT + "]", got.toString());
    }

    @Test
    public void trackingDeliversFixesUntilStopped() throws Exception {
        wifi.setWifiEnabled(false);
        LocationListener other = new LocationListener() {
            public void locationUpdated(Location l) {
                got.add("other " + l.getLatitude());
            }

            public void onLocationError(int errorCode) {
            }
        };
        // Two tracking listeners, so each GPS fix adds two entries: "gps" from listener and
        // "other" from the second.
        provider.startReceivingFixes(listener);
        provider.startReceivingFixes(other);
        gpsFix(50.0);
        gpsFix(51.0);
        await(4);
        assertEquals(LocationProvider.STATE_TRACKING_GPS, provider.getState());
        // Stopping one listener leaves the other tracking.
        provider.stopReceivingFixes(listener);
        gpsFix(52.0);
        provider.stopReceivingFixes(other);
        gpsFix(53.0);
        // The fix at 52.0 reaches only the remaining listener, and the fix at 53.0 reaches
        // neither.
        assertEquals("[gps 50.0, other 50.0, gps 51.0, other 51.0, other 52.0]", got.toString());
        // With no tracking listener left the provider drops back to STATE_INITIALIZED; onDestroy
        // then leaves STATE_UNDEFINED, and tearDown calls it once more.
        assertEquals(LocationProvider.STATE_INITIALIZED, provider.getState());
        provider.onDestroy();
        assertEquals(LocationProvider.STATE_UNDEFINED, provider.getState());
    }

    @Test
    public void cancellingTheLastTrackingListenerStopsTracking() throws Exception {
        wifi.setWifiEnabled(false);
        provider.startReceivingFixes(listener);
        // Fixes until the tracking request hears one (GPS may start after the first).
        for (int i = 0; i < 10 && got.isEmpty(); i++) {
            gpsFix(50.0);
        }
        assertEquals("gps 50.0", got.get(0));
        assertEquals(LocationProvider.STATE_TRACKING_GPS, provider.getState());
        // Cancelling also ends tracking for this listener; with no other tracking listener, the
        // state returns to STATE_INITIALIZED and the fix at 51.0 is not delivered.
        provider.cancelGetLocation(listener);
        gpsFix(51.0);
        assertFalse(got.toString(), got.contains("gps 51.0"));
        assertEquals(LocationProvider.STATE_INITIALIZED, provider.getState());
    }

    @Test
    public void cellsWhoseIdsRunTogetherKeepTheirOwnCachedFixes() {
        CdmaFix first = new CdmaFix();
        first.setSid(1);
        first.setNid(23);
        CdmaFix second = new CdmaFix();
        second.setSid(12);
        second.setNid(3);
        // The pairs 1 and 23 and 12 and 3 both read 123 when their digits are joined; the keys
        // must still differ, or the two cells would share one cached fix.
        assertFalse(first.getKey().equals(second.getKey()));
        GsmCellLocation2 gsm = new GsmCellLocation2();
        gsm.setCellId(1);
        gsm.setLac(23);
        GsmCellLocation2 otherGsm = new GsmCellLocation2();
        otherGsm.setCellId(12);
        otherGsm.setLac(3);
        assertFalse(gsm.getKey().equals(otherGsm.getKey()));
    }
}
