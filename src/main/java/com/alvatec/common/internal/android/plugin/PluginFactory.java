/*
 * Abstracts how a PreferenceStore for an API key and a ComponentFactory are created from an
 * Android Context.
 */
package com.alvatec.common.internal.android.plugin;

import android.content.Context;

import nav.sdk.ComponentFactory;
import nav.sdk.PreferenceStore;

public interface PluginFactory {

    public PreferenceStore getConfig(Context context, String apiKey);

    public ComponentFactory getPAL(Context context);

}
