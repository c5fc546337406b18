/*
 * Exercises NavEngine as a singleton. getInstance builds one engine from a DefaultFactory's
 * component factory and preference store, and later calls return that same engine even with null
 * arguments. Adding the same listener twice keeps it once, reinitialize leaves the engine valid,
 * and destroy invalidates it and drops every listener. The second test shows getInstance refusing
 * a null component factory, and a store with no host name.
 */
package com.jalnetec.nb;

import static org.junit.Assert.*;

import android.content.Context;

import com.alvatec.common.internal.android.plugin.DefaultFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nav.sdk.ComponentFactory;
import nav.sdk.ContentPayload;
import nav.sdk.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class NavEngineTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call returns a new listener object, so two calls give two distinct listeners.
     */
    private static ResponseListener listener() {
        return new ResponseListener() {
            public void onMessage(String message) {}
            public void onResult(ContentPayload result) {}
            public void onError(Throwable error) {}
            public void onComplete() {}
        };
    }

    @Test
    public void engineStartsHoldsListenersAndEnds() {
        DefaultFactory factory = new DefaultFactory();
        ComponentFactory pal = factory.getPAL(app);
        PreferenceStore config = factory.getConfig(app, "key-2");
        config.getStore().setHostName("localhost");
        config.getStore().setLocale("en-US");

        NavEngine engine = NavEngine.getInstance(pal, config);
        assertTrue(engine.isValid());
        assertSame(engine, NavEngine.getInstance(null, null));

        ResponseListener first = listener();
        engine.addListener(first);
        // Adding the same listener twice counts once, so there are 2 listeners in all, and
        // removing it leaves 1.
        engine.addListener(first);
        engine.addListener(listener());
        assertEquals(2, engine.getListeners().length);
        engine.removeListener(first);
        assertEquals(1, engine.getListeners().length);

        // The new client key is set on the same store before reinitialize reads it.
        config.getStore().setClientKey("5551234");
        engine.reinitialize(pal, config);
        assertTrue(engine.isValid());

        engine.destroy();
        assertFalse(engine.isValid());
        assertEquals(0, engine.getListeners().length);
    }

    @Test
    public void incompleteConfigurationIsRefused() {
        DefaultFactory factory = new DefaultFactory();
        try {
            // A null component factory is refused with IllegalArgumentException.
            NavEngine.getInstance(null, factory.getConfig(app, "key-2"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            // no host name
            NavEngine.getInstance(factory.getPAL(app), factory.getConfig(app, "key-2"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
