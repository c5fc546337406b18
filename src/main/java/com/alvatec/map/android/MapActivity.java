/*
 * Base Activity that passes its destruction and low-memory events to the runtime held by the
 * NBIContext a subclass supplies; the other lifecycle overrides only call the superclass.
 */
package com.alvatec.map.android;

import android.app.Activity;
import android.os.Bundle;

import com.alvatec.common.NBIContext;

import nav.sdk.AppRuntime;

/**
 * Base class for map Activities that need to show mapping features.
 */
public abstract class MapActivity extends Activity
{
	/**
	 * May return null, in which case onDestroy and onLowMemory skip the runtime and only call the
	 * superclass.
	 */
	protected abstract NBIContext getNBIContext();
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		
		NBIContext context = getNBIContext();
		if (context != null) {
			
			AppRuntime runtime = ((AppRuntime)context.getInternalObject());
			// Runs before super.onDestroy, so the runtime drops this activity first.
			runtime.unregisterActivity(this);
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		
		NBIContext context = getNBIContext();
		if (context != null) {
			((AppRuntime)context.getInternalObject()).onLowMemory();
		}
		
		super.onLowMemory();
	}

	@Override
	protected void onPause() 
    {
		super.onPause();
	}

	@Override
	protected void onResume()
    {
		super.onResume();
	}
}
