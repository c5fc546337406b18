package com.alvatec.map.android;

import static org.junit.Assert.*;

import com.alvatec.common.NBIContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import nav.sdk.AppRuntime;
import nav.sdk.ContextInitializer;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    public static class HostActivity extends MapActivity {
        NBIContext context;

        @Override
        protected NBIContext getNBIContext() {
            if (context == null) {
                context = new NBIContext(this, "key-3", "en", null, "localhost:1");
            }
            return context;
        }
    }

    @Test
    public void lowMemoryAndDestroyReachTheRuntime() {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        AppRuntime runtime = (AppRuntime) activity.getNBIContext().getInternalObject();
        final StringBuilder heard = new StringBuilder();
        runtime.register(new ContextInitializer() {
            public void initialize(android.content.Context ctx) { heard.append(ctx == activity ? "ended " : "other "); }
            public void onLowMemory() { heard.append("low "); }
            public void onStartLingerTimer() {}
            public void onCancelLingerTimer() {}
            public void onContextDestroy() {}
            public void onClearCache() {}
        }, activity);

        activity.onLowMemory();
        controller.pause().stop().destroy();
        assertEquals("low ended ", heard.toString());
        activity.getNBIContext().destroy();
    }
}
