/*
 * Checks that a MapActivity subclass forwards low-memory and destroy events to the SDK runtime,
 * and that destroying the activity ends the location provider tied to its context. It then checks
 * that a new context gets a new provider, which delivers a fix simulated through Robolectric's
 * location manager shadow. HostActivity creates its context on first use. The test reaches the
 * runtime through that context's internal object and registers a listener there. Two
 * StringBuilders collect the callbacks, so both their order and their count can be asserted.
 */
package com.alvatec.map.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.alvatec.common.NBIContext;
import com.alvatec.location.Location;
import com.alvatec.location.LocationListener;
import com.alvatec.location.LocationProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import example.ClockTicker;

import nav.sdk.AppRuntime;
import nav.sdk.ContextInitializer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The context is created on the first call and cached, so every later call returns the same
     * object, including the test's calls after the activity is destroyed.
     */
    public static class HostActivity extends MapActivity {
        NBIContext context;

        @Override
        protected NBIContext getNBIContext() {
            if (context == null) {
                // Port 1 on localhost is used; nothing in this test waits on a server reply.
                context = new NBIContext(this, "key-3", "en", null, "localhost:1");
            }
            return context;
        }
    }

    @Test
    public void lowMemoryAndDestroyReachTheRuntimeAndTheLastActivityEndsTheProvider() throws Exception {
        // Fine location permission is granted before the provider starts receiving fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // Empty operator names are set on the telephony shadow before the activity and its context
        // are created.
        shadowOf(phone).setSimOperatorName("");
        shadowOf(phone).setNetworkOperatorName("");
        ClockTicker.start();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        // The runtime behind the activity's context, reached so a listener can be registered on it
        // directly.
        final AppRuntime runtime = (AppRuntime) activity.getNBIContext().getInternalObject();
        final StringBuilder heard = new StringBuilder();
        // A view of the activity: it lets go when its activity ends.
        runtime.register(new ContextInitializer() {
            // Appends "ended " only when it is called with the activity itself, then unregisters,
            // so it cannot append a second time.
            public void initialize(android.content.Context ctx) {
                heard.append(ctx == activity ? "ended " : "other ");
                runtime.unregister(this);
            }
            // The expected "low ended " therefore shows that low memory arrived first and destroy
            // caused exactly one initialize call, made with the activity.
            public void onLowMemory() { heard.append("low "); }
            public void onStartLingerTimer() {}
            public void onCancelLingerTimer() {}
            public void onContextDestroy() {}
            public void onClearCache() {}
        }, activity);
        final StringBuilder fixes = new StringBuilder();
        LocationListener listener = new LocationListener() {
            public void locationUpdated(Location l) { fixes.append(l.getLatitude()); }
            public void onLocationError(int errorCode) { fixes.append("error " + errorCode); }
        };
        LocationProvider provider = LocationProvider.getInstance(activity.getNBIContext(), null);
        provider.startReceivingFixes(listener);

        activity.onLowMemory();
        // Walks the activity through pause, stop and destroy; the destroy is what reaches the
        // registered initializer.
        controller.pause().stop().destroy();
        assertEquals("low ended ", heard.toString());
        // STATE_UNDEFINED shows the provider was ended along with its last activity, even though
        // the listener was still attached.
        assertEquals(LocationProvider.STATE_UNDEFINED, provider.getState());
        activity.getNBIContext().destroy();

        // The next context gets a new provider, and it gives fixes.
        NBIContext next = new NBIContext(RuntimeEnvironment.getApplication(), "key-4", "en", null, "localhost:1");
        // getInstance on a different context must return a new object, not the ended one.
        LocationProvider fresh = LocationProvider.getInstance(next, null);
        assertNotSame(provider, fresh);
        fresh.getOneFix(listener, LocationProvider.LOCATION_FIX_FAST);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.5);
        fix.setAccuracy(5f);
        // Both timestamps follow the current clock: the wall time is a fixed base plus elapsed
        // realtime, and the nanos are read directly.
        fix.setTime(1600000000000L + SystemClock.elapsedRealtime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Re-simulates the fix up to 300 times until the listener has appended something. Each
        // round idles the looper 100 ms and sleeps 10 ms of real time.
        for (int i = 0; i < 300 && fixes.length() == 0; i++) {
            shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Exactly "47.5" means one fix arrived and no error was appended; the text is the appended
        // double.
        assertEquals("47.5", fixes.toString());
        fresh.onDestroy();
        next.destroy();
        ClockTicker.stop();
    }
}
