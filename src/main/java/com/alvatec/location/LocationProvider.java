package com.alvatec.location;

import com.alvatec.common.NBIContext;

import java.util.Vector;

import nav.sdk.AppRuntime;
import nav.sdk.LocationCallback;
import nav.sdk.ComponentFactory;
import nav.sdk.MapConfig;
import nav.sdk.ProtocolException;
import nav.sdk.MainThread;
import nav.sdk.LifecycleListener;
import nav.sdk.GpsFix2;
import nav.sdk.RecordStore;
import nav.sdk.LocationProvider3;
import nav.sdk.Session2;

/**
 * This class provides access to the device's location information.
 */
public class LocationProvider {
	/**
	 * Fix modes for getOneFix; its range check accepts exactly these values, 0 to 2.
	 */
	public static final int LOCATION_FIX_FAST = 0;
	public static final int LOCATION_FIX_NORMAL = 1;
	public static final int LOCATION_FIX_ACCURATE = 2;

	public static final int STATE_UNDEFINED = 0;
	public static final int STATE_INITIALIZE_PENDING = 1;
	public static final int STATE_DESTROY_PENDING = 2;
	public static final int STATE_INITIALIZED = 3;
	public static final int STATE_TRACKING_NETWORK = 4;
	public static final int STATE_TRACKING_GPS = 5;
	public static final int STATE_SUSPENDED = 6;
	public static final int STATE_RESUME = 7;
	public static final int STATE_TEMPORARILY_UNAVAILABLE = 8;
	public static final int STATE_OUT_OF_SERVICE = 9;

	/**
	 * One-shot listeners are removed once they are notified. Continuous listeners stay until
	 * removed or until onDestroy.
	 */
	private Vector oneShotListeners = new Vector();
	private Vector continuousListeners = new Vector();
	private static LocationProvider instance = null;
	private Location lastLocation = null;
	private int errorCode = 0;
	private ComponentFactory cacheManager = null;
	private AppRuntime internalContext = null;
	private LocationProvider3 locationEngine = null;


	// Receives fixes and errors from the location engine.
	private LocationCallback engineListener = new LocationCallback() {
		
		// Copies the fix into a new Location under the provider lock, then posts delivery to the
		// MainThread. Listeners are therefore never called from inside this callback.
		public final void onLocationFound(GpsFix2 fix) {
			synchronized (LocationProvider.this) {
				// The old Location is replaced, not changed in place, so locationNotifier always
				// reads one complete fix.
				lastLocation = new Location();
				lastLocation.setAltitude(fix.getAltitude());
				lastLocation.setGpsTime(fix.getGpsTime());
				lastLocation.setHeading(fix.getHeading());
				lastLocation.setHorizontalVelocity(fix.getHorizontalVelocity());
				lastLocation.setLatitude(fix.getLatitude());
				lastLocation.setLongitude(fix.getLongitude());
				lastLocation.setNumberOfSatellites(fix.getNumberOfSatellites());
				lastLocation.setStatus(fix.getStatus());
				lastLocation.setValid(fix.getValid());
				lastLocation.setAccuracy(fix.getAccuracy());
				lastLocation.setLocationType(fix.getLocationType());
			}

			// The post is outside the synchronized block, so the lock is not held while queuing.
			MainThread.getInstance().post(locationNotifier);
		}

		public final void onLocationError(int code) {
			synchronized (LocationProvider.this) {
				// Only the latest code is kept. If several errors arrive before errorNotifier
				// runs, every listener sees the last one.
				errorCode = code;
			}
			MainThread.getInstance().post(errorNotifier);
		}

		public final void onProviderDisabled(int code) {
		}

		public final void providerStateChanged(int status) {
			synchronized (LocationProvider.this) {
			}
		}
	};

	/**
	 * Drains the one-shot list, so each one-shot listener gets at most one error. Continuous
	 * listeners get the error and stay registered.
	 */
	Runnable errorNotifier = new Runnable() {
		private LocationListener listener = null;

		public final void run() {
			
			while (oneShotListeners.size() > 0) {
				listener = (LocationListener)oneShotListeners.firstElement();
				if (listener != null) {
					listener.onLocationError(errorCode);
				}
				// Also runs for a null entry, which removes that null so the while loop still
				// ends.
				oneShotListeners.removeElement(listener);
			}

			for (int i = 0; i < continuousListeners.size(); ++i) {
				listener = (LocationListener)continuousListeners.elementAt(i);
				if (listener != null) {
					listener.onLocationError(errorCode);
				}
			}
		}
	};

	
	/**
	 * Does nothing until a first fix exists. Each listener gets its own copy of lastLocation, so a
	 * change made by one listener is not seen by others.
	 */
	Runnable locationNotifier = new Runnable() {
		public final void run() {
			
			synchronized (LocationProvider.this) {
				if (lastLocation == null) {
					return;
				}
				
				// Notify one shot listeners
				LocationListener listener = null;
				if (oneShotListeners != null) {
					while (oneShotListeners.size() > 0) {
						listener = (LocationListener)oneShotListeners.firstElement();
						// A null entry at the head stops draining, and the one-shot listeners
						// behind it wait for the next fix.
						if (listener == null) {
							break;
						}
						listener.locationUpdated(new Location(lastLocation));
						// Removes one occurrence per pass. A listener added twice through
						// getOneFix is called once for each entry.
						oneShotListeners.removeElement(listener);
					}
				}
				// Notify continuous listeners
				if (continuousListeners != null) {
					for (int i = 0; i < continuousListeners.size(); ++i) {
						listener = (LocationListener)continuousListeners.elementAt(i);
						if (listener != null) {
							listener.locationUpdated(new Location(lastLocation));
						}
					}
				}

				return;
			}
		}
	};

	/**
	 * Returns an instance of the Location Provider used
	 * for acquiring location information.
	 * 
	 * @param context The NBIContext
	 * @param config The LocationConfig
	 * @return An instance of the device's LocationProvider
	 * @throws IllegalArgumentException if context is null.
	 */	
	public static LocationProvider getInstance(NBIContext context, LocationConfig config)
		throws LocationException, IllegalArgumentException {
		// Singleton: context and config are used only when the instance is first built and are
		// ignored afterwards.
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("context can't be null!");
			}

			instance = new LocationProvider(context, config);
		}

		return instance;
	}

	
	/**
	 * Failures are printed, not thrown. The instance may then have a null locationEngine, the fix
	 * methods do nothing and getState returns STATE_UNDEFINED.
	 */
	private LocationProvider(final NBIContext context, LocationConfig config) {
		final MapConfig engineConfig = MapConfig.createDefault();
		
		if (config != null) {
			engineConfig.setCollectWiFiProbes(config.getCollectWiFiProbes());
			engineConfig.setLocationFilename(config.getLocationFilename());
			engineConfig.setEmulationMode(config.isEmulationMode());
			engineConfig.setRoaming(config.isRoaming());
			engineConfig.setEmuPlayStart(config.getEmuPlayStart());
			engineConfig.setWarmUpFix(config.isWarmUpFix());
			engineConfig.setCollectWiFiProbes(config.getCollectWiFiProbes());
			engineConfig.setUseOwnNetworkLocation(config.getUseOwnNetworkLocation());
			engineConfig.setAllowMockLocation(config.getAllowMockLocation());
		}
		
		// Set after the config block, so the API key always comes from the context.
		engineConfig.setAPIKey(context.getAPIKey());
		
		try {
			this.locationEngine = LocationProvider3.obtain(engineConfig);
			this.internalContext = ((AppRuntime)context.getInternalObject());
			if (this.internalContext != null) {
				this.internalContext.addLifecycleListener(new LifecycleListener() {
					public void onLowMemory() {
					}
					// Starting the linger timer tears the provider down and clears the singleton,
					// so the next getInstance builds a fresh one.
					public void onStartLingerTimer() {
						LocationProvider.this.onDestroy();
					}
					public void onCancelLingerTimer() {
					}
					public void onContextDestroy() {
					}
					public void onClearCache() {
						if (cacheManager != null) {
							RecordStore recordStore = cacheManager.getRecordStore();
							if (recordStore != null)
								recordStore.clear();
						}
					}
				});

				this.cacheManager = this.internalContext.getServiceProvider();
				
				if (this.cacheManager != null) {
					RecordStore recordStore = this.cacheManager.getRecordStore();
					if (recordStore != null) {
						Session2 session = this.cacheManager.getSession();
						// The record store is cleared at startup when the session is not active.
						if (!session.isActive()) {
							recordStore.clear();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops notifying the listener of location updates.
	 * If <code>listener</code> was not registered with this provider, it is not removed.
	 * @param listener the listener to remove
	 * @throws LocationException if listener is null
	 */
	public void stopReceivingFixes(LocationListener listener)
		throws LocationException {
		if (listener == null) {
			throw new LocationException(LocationException.NBI_ERROR_9002);
		}
		
		// Without an engine the call is silently ignored, and the listener is not removed.
		if (locationEngine != null) {
			try {
				if (this.continuousListeners != null) {
					this.continuousListeners.removeElement(listener);
				}

				// The engine's fixes for the shared engineListener stop once no continuous
				// listener remains registered.
				if (this.continuousListeners == null || this.continuousListeners.isEmpty()) {
					locationEngine.stopFixes(this.engineListener);
				}
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers a listener to be notified whenever a location update is available.
	 * @param listener listener to notify when new location updates are available  
	 * @throws LocationException if listener is null
	 */
	public void startReceivingFixes(LocationListener listener)
		throws LocationException {
		if (listener == null) {
			throw new LocationException(LocationException.NBI_ERROR_9002);
		}
		
		if (this.locationEngine != null) {
			
			try {
				if (this.continuousListeners == null) {
					// Reported as an engine error, so listeners receive code 2000 through
					// errorNotifier.
					this.engineListener.onLocationError(LocationException.NBI_NETWORK_ERROR2000);
					return;
				}

				// Continuous listeners are registered at most once; getOneFix does no such check.
				if (!this.continuousListeners.contains(listener)) {
					this.continuousListeners.addElement(listener);
				}

				locationEngine.startFixes(this.engineListener);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Registers a listener to be notified once when a location update is available.
	 * @param listener the listener to notify  
	 * @param type one of LOCATION_FIX_FAST, LOCATION_FIX_NORMAL or LOCATION_FIX_ACCURATE
	 * @throws LocationException if listener is null or type is invalid
	 */
	public void getOneFix(LocationListener listener, int type)
		throws LocationException {
		if ((listener == null) || (type < LOCATION_FIX_FAST) || (type > LOCATION_FIX_ACCURATE)) {
			throw new LocationException(LocationException.NBI_ERROR_9002);
		}
		
		if (this.locationEngine != null) {
			try {
				if (this.oneShotListeners == null) {
					this.engineListener.onLocationError(LocationException.NBI_NETWORK_ERROR2000);
					return;
				}

				this.oneShotListeners.addElement(listener);

				locationEngine.requestFix(this.engineListener, type);
			} catch (ProtocolException e) {
				e.printStackTrace();
				this.oneShotListeners.removeElement(listener);
				listener.onLocationError(LocationException.NBI_NETWORK_ERROR2000);
			}
		}
	}

	/**
	 * Gets the current <code>LocationProvider</code>'s state, one of the STATE_ constants.
	 * Returns STATE_UNDEFINED if there is no location engine.
	 * @return the provider's state
	 */
	public int getState() {
		
		int result = STATE_UNDEFINED;
		if (this.locationEngine != null) {
			result = this.locationEngine.getState();
		}
		return result;
	}

	/**
	 * Cancels getting the location points. It is able to cancel a one-shot listener when user wants to terminate it.
	 * @param listener the location listener to cancel  
	 * @throws LocationException if listener is null
	 */
	public void cancelGetLocation(LocationListener listener)
		throws LocationException {
		if (listener == null) {
			throw new LocationException(LocationException.NBI_ERROR_9002);
		}

		// removeElement removes one occurrence per call, so looping removes every duplicate.
		while ((this.oneShotListeners != null) &&
				(this.oneShotListeners.removeElement(listener)));

		boolean wasContinuous = false;
		while ((this.continuousListeners != null) &&
				(this.continuousListeners.removeElement(listener))) {
			wasContinuous = true;
		}

		if (wasContinuous && this.continuousListeners.isEmpty() && (this.locationEngine != null)) {
			try {
				locationEngine.stopFixes(this.engineListener);
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears all listeners and the singleton. Errors from stopFixes and cancel are ignored so the
	 * engine is always destroyed. Later calls on this object find a null engine and do nothing.
	 */
	public void onDestroy() {
		
		this.oneShotListeners.removeAllElements();
		this.continuousListeners.removeAllElements();
		if (this.locationEngine != null) {
			
			try {
				locationEngine.stopFixes(this.engineListener);
			} catch (ProtocolException e) {
			}

			try {
				this.locationEngine.cancel(this.engineListener);
			} catch (ProtocolException e) {
			}

			this.locationEngine.onDestroy();
			this.locationEngine = null;
		}
		
		this.cacheManager = null;
		LocationProvider.instance = null;
	}

	
	/** 
	 * Get the API Level supported by this version of the NBI SDK.
	 * @return API Level
	 */
	public int getApiLevel() {
		return 2;
	}

};
