/*
 * Supplies the default plugin objects. Each call builds a fresh DeviceInfoProvider as the
 * PreferenceStore or a fresh LocationAwareContext as the ComponentFactory, and nothing is kept
 * between calls.
 */
package com.alvatec.common.internal.android.plugin;

import android.content.Context;

import nav.sdk.ComponentFactory;
import nav.sdk.DeviceInfoProvider;
import nav.sdk.LocationAwareContext;
import nav.sdk.PreferenceStore;

public class DefaultFactory implements PluginFactory {

    public PreferenceStore getConfig(Context context, String apiKey) {
        return new DeviceInfoProvider(context, apiKey);
    }

    public ComponentFactory getPAL(Context context) {
        return new LocationAwareContext(context);
    }

}
