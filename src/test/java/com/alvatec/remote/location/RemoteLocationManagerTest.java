/*
 * Checks the GPS and network location managers that bind to a location service. Requests made
 * before the bind are held, then played once the main looper runs the bind. Fixes simulated
 * through Robolectric's LocationManager reach the registered callbacks, and a disabled GPS
 * provider yields an error. After a lost connection, getInstance binds again. Each callback
 * appends one line to got, so comparing the list checks both content and arrival order. idle runs
 * the main looper, which is where both the bind and fix delivery happen.
 */
package com.alvatec.remote.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.telecomsys.nbi.service.LocationServiceStandIn;

import java.util.ArrayList;
import java.util.List;

import nav.sdk.GpsFix2;
import nav.sdk.LocationCallback;
import nav.sdk.LocationCallback2;
import nav.sdk.LocationFixer;
import nav.sdk.LocationProvider2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Job 5: the remote GPS and network managers bind to the location service and relay its fixes. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLocationManagerTest {
   private final List<String> got = new ArrayList<>();

   private static Location at(String provider, double lat, double lon) {
      Location l = new Location(provider);
      l.setLatitude(lat);
      l.setLongitude(lon);
      // A fixed fix time, so the GPS time relayed in the fix can be compared with a known value.
      l.setTime(1600000000000L);
      return l;
   }

   private void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void managersQueueUntilBoundThenRelayFixesAndErrors() {
      Application app = RuntimeEnvironment.getApplication();
      LocationServiceStandIn.install(app);
      ShadowLocationManager locations = shadowOf((LocationManager)app.getSystemService(Application.LOCATION_SERVICE));
      locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
      locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

      LocationFixer gps = GpsLocationManager.getInstance(app);
      gps.addFixListener(new LocationCallback() {
         public void onLocationFound(GpsFix2 fix) { got.add("gps " + fix.getLatitude() + " " + fix.getLocationType() + " " + fix.getGpsTime()); }
         public void providerStateChanged(int status) { }
         public void onLocationError(int errorCode) { got.add("gps error " + errorCode); }
         public void onProviderDisabled(int errorCode) { }
      });
      LocationProvider2 network = NetworkLocationManager.getInstance(app);
      LocationCallback2 networkListener = new LocationCallback2() {
         public void onLocation(GpsFix2 fix) { got.add("network " + fix.getLatitude() + " " + fix.getLocationType()); }
         public void providerStateChanged(int newState) { }
         public void onLocationError(int err) { got.add("network error " + err); }
      };
      // The network listener is registered with the key before any request is made; it is
      // registered again later before each new request.
      network.onFix(networkListener, "key");

      // Before the bind completes, the requests wait in PendingRequestQueue.
      gps.getOneFix(1000L);
      gps.requestLocationFix();
      gps.stopLocationFix();
      network.requestLocationFix();
      // Before the looper runs, the manager is not ready and reports -1 for the time since its
      // last fix.
      assertFalse(gps.isReady());
      assertEquals(-1L, gps.getTimeSinceLastFix());
      idle();
      assertTrue(gps.isReady());
      assertTrue(gps.isEnabled());
      assertEquals(5, gps.getGpsStatus());

      locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 42.5, -71.2));
      locations.simulateLocation(at(LocationManager.NETWORK_PROVIDER, 33.6, -117.7));
      idle();
      // GPS time: seconds since the GPS epoch (1980-01-06).
      assertEquals("[gps 42.5 1 1284035200, network 33.6 2]", got.toString());
      assertTrue(gps.getTimeSinceLastFix() >= 0L);
      // The stop request dropped the queued tracking request, so no second GPS fix arrives.
      locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 42.6, -71.2));
      idle();
      assertEquals(2, got.size());

      // With GPS off, the queued one-shot request ends in the GPS_OFF error. The re-registered
      // network listener gets the network fix at 33.6 once more.
      locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
      gps.getOneFix(1000L);
      network.onFix(networkListener, "key");
      network.requestLocationFix();
      idle();
      assertEquals("gps error " + LocationServiceStandIn.GPS_OFF, got.get(2));
      assertEquals("network 33.6 2", got.get(3));

      network.cancel();
      // cancel clears the in-progress flag at once, without the looper running.
      assertFalse(network.isInProgress());
      gps.destroy();
      // Destroying the GPS manager unbinds exactly one service connection.
      assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
      // A lost service clears the network manager, so the next getInstance binds again; a request
      // made once it is bound is sent.
      ((ServiceConnection)network).onServiceDisconnected(null);
      network = NetworkLocationManager.getInstance(app);
      idle();
      network.onFix(networkListener, "key");
      network.requestLocationFix();
      idle();
      // Index 4, the fifth entry, again carries the network fix, which shows that the fresh bind
      // relayed the request.
      assertEquals("network 33.6 2", got.get(4));
   }
}
