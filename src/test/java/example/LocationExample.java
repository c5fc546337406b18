/*
 * Sets up Robolectric's Android services: a granted fine-location permission, operator names, an
 * enabled GPS provider and two Wi-Fi scan results. It then drives LocationProvider through
 * one-shot fixes at each mode, tracking, and the error with all providers off, printing each fix
 * or error code. remote repeats the flow through the GPS and network managers bound to
 * LocationServiceStandIn. gpsFix hands a fix to the shadow LocationManager, and pump alternates
 * looper idling with real sleeps. The main looper runs only when this code idles it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationConfig;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;
import com.alvatec.remote.location.GpsLocationManager;
import com.alvatec.remote.location.NetworkLocationManager;
import com.telecomsys.nbi.service.LocationServiceStandIn;

import java.time.Duration;
import java.util.Arrays;

import nav.sdk.GpsFix2;
import nav.sdk.LocationCallback;
import nav.sdk.LocationCallback2;
import nav.sdk.LocationFixer;
import nav.sdk.LocationProvider2;

import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;

/**
 * Jobs 3 to 5: one fix at each mode from the network and from GPS, tracking, the error with every
 * provider off, then the remote managers bound to the location service application (stand-in).
 * GPS fixes are handed to Android's LocationManager through Robolectric; the network fix comes
 * from the server locating the access points in sight.
 */
final class LocationExample {
    /**
     * Indexed by the mode values 0 to 2 passed to getOneFix, and used only to label the printed
     * lines.
     */
    private static final String[] MODES = {"FAST", "NORMAL", "ACCURATE"};

    static void run(ExampleActivity activity, NBIContext context) throws Exception {
        Application app = activity.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperatorName("Example");
        shadowOf(phone).setNetworkOperatorName("Example");
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        // Two access points with signal levels of -60 and -70 dBm on 2412 MHz; the server locates
        // the network fix from these.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("cafe", "00:13:5f:55:95:21", "", -60, 2412),
                ShadowScanResult.newInstance("cafe", "00:13:5f:55:95:20", "", -70, 2412)));
        wifi.setWifiEnabled(true);

        LocationProvider provider = LocationProvider.getInstance(context, LocationConfig.createLocationConfig());
        LocationListener print = new LocationListener() {
            public void locationUpdated(Location l) {
                System.out.println("location: " + (l.getLocationType() == Location.FIX_TYPE_GPS ? "GPS" : "network")
                        + " fix " + l.getLatitude() + ", " + l.getLongitude() + " (accuracy " + l.getAccuracy() + " m)");
            }

            public void onLocationError(int errorCode) {
                System.out.println("location: error " + errorCode);
            }
        };
        // First round: Wi-Fi on and GPS enabled but fed no fix. Each mode gets a second of pumping
        // to answer from the network.
        for (int mode = 0; mode <= 2; mode++) {
            System.out.println("location: one fix, " + MODES[mode] + ", GPS without a fix");
            provider.getOneFix(print, mode);
            pump(1000);
        }
        // ACCURATE holds the network fix until its GPS request times out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The extra pump lets the fix released after the timeout be delivered and printed.
        pump(500);
        // Second round: with Wi-Fi off, answers must come from GPS. A fix at 40.0 goes in first,
        // then each mode gets its own fix at 41, 42 and 43.
        wifi.setWifiEnabled(false);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gpsFix(gps, 40.0);
        for (int mode = 0; mode <= 2; mode++) {
            System.out.println("location: one fix, " + MODES[mode] + ", no access point in sight");
            provider.getOneFix(print, mode);
            gpsFix(gps, 41.0 + mode);
        }
        System.out.println("location: tracking");
        // Tracking prints one line for each of the fixes at 50.0 and 51.0. The state is printed
        // while tracking and again after the stop has been pumped.
        provider.startReceivingFixes(print);
        gpsFix(gps, 50.0);
        gpsFix(gps, 51.0);
        System.out.println("location: state " + provider.getState());
        provider.stopReceivingFixes(print);
        pump(200);
        System.out.println("location: stopped, state " + provider.getState());
        // With both GPS and Wi-Fi off, the fast one-shot request can only end in onLocationError.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        System.out.println("location: one fix, every provider off");
        provider.getOneFix(print, LocationProvider.LOCATION_FIX_FAST);
        pump(1000);
        provider.onDestroy();

        remote(app, gps);
    }

    // Job 5: the managers bind to the service application, queue requests until bound, relay fixes.
    private static void remote(Application app, ShadowLocationManager gps) throws Exception {
        // Both providers are enabled so that either manager can get a fix.
        LocationServiceStandIn.install(app);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationFixer gpsManager = GpsLocationManager.getInstance(app);
        gpsManager.addFixListener(new LocationCallback() {
            public void onLocationFound(GpsFix2 fix) {
                System.out.println("remote GPS: fix " + fix.getLatitude() + ", " + fix.getLongitude());
            }

            public void providerStateChanged(int state) {
            }

            public void onLocationError(int errorCode) {
                System.out.println("remote GPS: error " + errorCode);
            }

            public void onProviderDisabled(int errorCode) {
            }
        });
        LocationProvider2 networkManager = NetworkLocationManager.getInstance(app);
        networkManager.onFix(new LocationCallback2() {
            public void onLocation(GpsFix2 fix) {
                System.out.println("remote network: fix " + fix.getLatitude() + ", " + fix.getLongitude());
            }

            public void providerStateChanged(int state) {
            }

            public void onLocationError(int errorCode) {
                System.out.println("remote network: error " + errorCode);
            }
        }, "example-key");
        gpsManager.getOneFix(10000L);
        networkManager.requestLocationFix();
        // Printed before any pump, while the bind is still waiting for the main looper.
        System.out.println("remote: bound " + gpsManager.isReady() + " before the looper runs");
        pump(200);
        System.out.println("remote: bound " + gpsManager.isReady() + ", GPS enabled " + gpsManager.isEnabled()
                + ", status " + gpsManager.getGpsStatus());
        android.location.Location network = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(48.6);
        network.setLongitude(2.4);
        // A network-provider location at 48.6, 2.4 and then a GPS fix at 48.9 are fed through the
        // same shadow LocationManager.
        gps.simulateLocation(network);
        gpsFix(gps, 48.9);
        System.out.println("remote GPS: " + gpsManager.getTimeSinceLastFix() + " ms since the last fix");
        // The GPS manager is destroyed, which unbinds it; the network manager is only cancelled.
        gpsManager.destroy();
        networkManager.cancel();
    }

    /**
     * Pumps first so that earlier requests are in place. It then sends a fix with 5 m accuracy
     * stamped from the shadow clock, idles two seconds of looper time, and pumps again for
     * delivery.
     */
    private static void gpsFix(ShadowLocationManager gps, double latitude) throws InterruptedException {
        pump(200);
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(2.3);
        l.setAccuracy(5f);
        // An old fix (2020), so that no request takes it as a recent one.
        l.setTime(1600000000000L + SystemClock.elapsedRealtime());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pump(500);
    }

    // Runs the main looper while the SDK's worker threads and the server answer.
    private static void pump(long millis) throws InterruptedException {
        // Each 20 ms step idles the main looper and then sleeps in real time. A millis of 1000
        // gives 50 steps, and one that is not a multiple of 20 rounds up.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
