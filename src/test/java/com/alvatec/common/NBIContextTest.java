/*
 * Checks one context at a time: what it reports after creation, what destroy clears, how the
 * country is chosen, refusal of a second context, the service package and URL checks, and engine
 * errors passed on to listeners. Each test leaves its context in the field so tearDown can destroy
 * it. Tests that destroy the context themselves set the field to null, so it is not destroyed a
 * second time.
 */
package com.alvatec.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import nav.sdk.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class NBIContextTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NBIContext context;

    /**
     * Runs after failures too, so a failed test still releases its context before the next test
     * creates one.
     */
    @After
    public void tearDown() {
        if (context != null) {
            context.destroy();
        }
    }

    @Test
    public void contextReportsLocaleAndRunsUntilDestroyed() {
        context = new NBIContext(app, "key-1", "es", "MX", "localhost:1");
        assertEquals("es", context.getLanguage());
        assertEquals("MX", context.getCountryCode());
        assertEquals("key-1", context.getAPIKey());
        assertEquals("3.2.2.29", context.getNbiVersion());
        assertNotNull(context.getCarrier());
        // The cache is cleared on a live context here, before destroy.
        context.clearCache();
        context.destroy();
        // After destroy the internal object and the API key both read back as null.
        assertNull(context.getInternalObject());
        assertNull(context.getAPIKey());
        context = null;
    }

    @Test
    public void languageAloneTakesItsDefaultCountry() {
        context = new NBIContext(app, "key-1", "de", null, "localhost:1");
        // Given a language and a null country, the context reports the country code DE.
        assertEquals("DE", context.getCountryCode());
    }

    @Test
    public void unsupportedLanguageIsRefusedAndLeavesTheLiveContext() {
        context = new NBIContext(app, "key-1", "en", null, "localhost:1");
        Object live = context.getInternalObject();
        try {
            // The refused constructor must throw before it takes anything from the live context:
            // the key and the AppRuntime instance checked below are still the first context's.
            new NBIContext(app, "bad-key", "fr", "CA", "localhost:1");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("key-1", context.getAPIKey());
        assertSame(live, nav.sdk.AppRuntime.getInstance());
        context.destroy();
        // Destroying the one live context leaves AppRuntime with no engine.
        assertNull(nav.sdk.AppRuntime.getEngine());
        context = null;
    }

    @Test
    public void serviceApplicationAndUrls() {
        context = new NBIContext(app, "key-1", "en", null, "localhost:1");
        // Reads false until a package with this name is installed through the shadow package
        // manager, then true.
        assertFalse(context.isServiceApplicationAvailable());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.telecomsys.nbi.service";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(context.isServiceApplicationAvailable());

        // launchURL returns true and starts an ACTION_VIEW intent whose data is the given URL.
        assertTrue(context.launchURL("http://localhost/x", true, null));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://localhost/x", started.getDataString());
    }

    @Test
    public void engineErrorsReachTheContextListeners() {
        context = new NBIContext(app, "key-1", "en", null, "localhost:1");
        // One-element arrays give the anonymous listeners somewhere to write, since a captured
        // local must be final.
        final int[] code = {0};
        final boolean[] lost = {false};
        context.setContextErrorListener(new NBIContextListener() {
            public void onContextError(NBIException exception) {
                code[0] = exception.getErrorCode();
            }
        });
        context.setNetworkListener(new NBINetworkListener() {
            public void onConnectionLost() {
                lost[0] = true;
            }
        });
        // One engine error with code 2000 reaches both listeners: the context error listener gets
        // the code and the network listener is told the connection is lost.
        AppConfig.getInstance().notifyError(new com.jalnetec.nb.NBException(2000, "down"));
        // Both listeners are called through the main looper, so it must be idled before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertEquals(2000, code[0]);
        assertTrue(lost[0]);
    }
}
