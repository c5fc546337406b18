/*
 * Shares one location manager that relays fixes, errors and state changes from a location provider
 * to two listener lists: persistent listeners kept until removed, and one-fix listeners dropped
 * once they are notified. The manager is itself a LocationCallback, so the provider reports to it
 * and it fans each event out. The provider comes from the configuration or else from the app's
 * component factory, and ensureProvider looks it up again whenever it is null. Adding the first
 * persistent listener starts fixes; emptying both lists, or a fix arriving with no persistent
 * listener, stops them. Both lists are read and changed under the instance lock.
 */
package nav.sdk;

import java.util.Vector;

public final class LocationManager2 implements LocationCallback {
	// listeners notified of every fix
	private Vector listeners = new Vector();
	// listeners notified of the next fix only
	private Vector oneFixListeners = new Vector();

	// the location provider in use
	private LocationFixer provider = null;

	// the last location
	private GpsFix2 lastFix = null;

	/**
	 * A copy taken at construction, read only in onLocationFound for the mock-location rule.
	 */
	private MapConfig config = null;
	/**
	 * Cleared by destroy, so the next getInstance builds a fresh manager with the configuration
	 * passed then; while an instance exists, later configurations are ignored.
	 */
	private static LocationManager2 instance = null;

	// returns the shared instance, creating it on first use
	public static LocationManager2 getInstance(MapConfig config) {
		if (instance == null) {
			instance = new LocationManager2(config);
		}
		return instance;
	}

	/**
	 * A null configuration returns before any provider lookup and leaves config null, which skips
	 * the mock-location check in onLocationFound. A failure while copying or looking up is
	 * swallowed and printed only when FeatureFlags.DEBUG is set.
	 */
	private LocationManager2(MapConfig config) {
		if (config == null) {
			return;
		}
		try {
			// keep a copy of the configuration
			this.config = MapConfig.copy(config);
			// Examine the MapConfig configuration for the source of the GPS fix
			this.provider = config.getAlternateGPSLocationProvider();
			if (provider == null) {
				// sets to default implementation
				provider = findDefaultProvider();
			}
			if (provider != null) {
				provider.addFixListener(this);
			}
		} catch (Exception ex) {
			if (FeatureFlags.DEBUG) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Falls back to the factory provider when none is set and registers a dispatcher for this
	 * manager with it; the public methods call this before reading provider.
	 */
	private void ensureProvider() {
		if (this.provider == null) {
			// sets to default implementation
			provider = findDefaultProvider();
		}
		if (this.provider != null) {
			provider.addFixListener(new LocationListenerDispatcher(this));
		}
	}

	/**
	 * Returns true only when the provider accepted the request; an exception from
	 * requestLocationFix is swallowed and yields false.
	 */
	private boolean startFix() {
		ensureProvider();
		if (this.provider != null) {
			try {
				provider.requestLocationFix();
				return true;
			} catch (Exception ex) {
				if (FeatureFlags.DEBUG) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	private boolean stopFix() {
		if (this.provider != null) {
			provider.stopLocationFix();
		}
		return true;
	}

	/**
	 * Returns false without registering when the listener is null, no provider is found or the
	 * provider is disabled. The first persistent listener restarts the provider by stopping and
	 * then starting it, while later listeners join fixes already running. Duplicates are detected
	 * by identity, and adding one already present still returns true.
	 */
	public final boolean addListener(LocationCallback listener) {
		ensureProvider();
		if ((listener != null) && (provider != null) && (listeners != null) && (provider.isEnabled() == true)) {
			synchronized (this) {
				// turn on if this is first listener
				if (listeners.size() == 0) {
					stopFix();
					startFix();
				}
				boolean existed = false;
				for (int i = 0; i < listeners.size(); i++) {
					LocationCallback c = (LocationCallback) listeners
							.elementAt(i);
					if (c == listener) {
						existed = true;
						break;
					}
				}
				if (!existed) {
					listeners.addElement(listener);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the first identical entry from each list; a listener that is not present changes
	 * nothing, but the provider is still stopped if both lists are empty.
	 */
	public final void removeListener(LocationCallback listener) {
		synchronized (this) {
			// internal listeners
			for (int i = 0; i < listeners.size(); i++) {
				LocationCallback c = (LocationCallback) listeners.elementAt(i);
				if (c == listener) {
					listeners.removeElementAt(i);
					break;
				}
			}
			// one-fix listeners
			for (int i = 0; i < oneFixListeners.size(); i++) {
				LocationCallback c = (LocationCallback) oneFixListeners
						.elementAt(i);
				if (c == listener) {
					oneFixListeners.removeElementAt(i);
					break;
				}
			}
			// turn off if this is last listener
			if ((listeners.size() == 0) && (oneFixListeners.size() == 0)) {
				stopFix();
			}
		}
	}

	// use provider's oneFix
	public final boolean requestOneFix(LocationCallback listener, long maxtime) {
		ensureProvider();
		if ((listener != null) && (provider != null)
				&& (oneFixListeners != null)) {
			synchronized (this) {
				// turn on if this is first listener
				if ((listeners.size() == 0) && (oneFixListeners.size() == 0)) {
					provider.getOneFix(maxtime);
				}
				boolean existed = false;
				for (int i = 0; i < oneFixListeners.size(); i++) {
					LocationCallback c = (LocationCallback) oneFixListeners
							.elementAt(i);
					if (c == listener) {
						existed = true;
						break;
					}
				}
				if (!existed) {
					oneFixListeners.addElement(listener);
				}
			}
			return true;
		} else {
			// otherwise ignore it
			return false;
		}
	}

	public final long getTimeSinceLastFix() {
		ensureProvider();
		// Returns 0 when no provider can be found, as getGpsStatus does.
		return (provider != null) ? provider.getTimeSinceLastFix() : 0;
	}

	public final GpsFix2 getLastFix() {
		ensureProvider();
		return lastFix;
	}

	public final boolean isEnabled() {
		ensureProvider();
		return (provider != null) ? provider.isEnabled() : false;
	}

	public final int getGpsStatus() {
		ensureProvider();
		return (provider != null) ? provider.getGpsStatus() : 0;
	}

	public final boolean isGpsWarm() {
		ensureProvider();
		return (provider != null) ? provider.isGpsWarm() : false;
	}

	public final void destroy() {
		// The provider is stopped before the lock is taken; afterwards provider is null until
		// ensureProvider looks it up again.
		stopFix();

		// clean up internal states
		synchronized (this) {
			if (oneFixListeners != null) {
				oneFixListeners.removeAllElements();
			}
			if (listeners != null) {
				listeners.removeAllElements();
			}
			provider = null;
			config = null;
			instance = null;
		}
	}

	public final void providerStateChanged(int newState) {
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				LocationCallback c = (LocationCallback) listeners.elementAt(i);
				if (c != null) {
					c.providerStateChanged(newState);
				}
			}
			// Each one-fix listener is removed after it hears the event, so it must call
			// requestOneFix again to hear another.
			while (oneFixListeners.size() > 0) {
				LocationCallback c = (LocationCallback) oneFixListeners
						.elementAt(0);
				if (c != null) {
					c.providerStateChanged(newState);
					oneFixListeners.removeElementAt(0);
				}
			}
		}
	}

	public final void onLocationError(int reason) {
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				LocationCallback c = (LocationCallback) listeners.elementAt(i);
				if (c != null) {
					c.onLocationError(reason);
				}
			}
			while (oneFixListeners.size() > 0) {
				LocationCallback c = (LocationCallback) oneFixListeners
						.elementAt(0);
				if (c != null) {
					c.onLocationError(reason);
					oneFixListeners.removeElementAt(0);
				}
			}
		}
	}

	private static LocationFixer findDefaultProvider() {
		LocationFixer provider = null;
		ComponentFactory factory = AppConfig.getInstance().getDataSource();
		if (factory != null) {
			provider = factory.getLocationFixer();
		}
		return provider;
	}

	public final void onLocationFound(GpsFix2 fix) {
		boolean shouldStop = false;
		synchronized (this) {
			// The fix is dropped before it is stored or relayed when the configuration forbids
			// mock locations and the default provider reports them enabled.
			if (this.config != null) {
				// ignore the fix when the default provider is mocked and mock
				// locations are not allowed
				if ((findDefaultProvider() != null)
						&& !this.config.getAllowMockLocation()
						&& findDefaultProvider().isMockLocationEnabled()) {
					// ignore the fix
					return;
				}
			}
			// getLastFix returns this copy built from the incoming fix.
			this.lastFix = new GpsFix2(fix);
			// turn off if there is no listener
			if (listeners.size() == 0) {
				// Only the persistent list decides the stop; pending one-fix listeners still
				// receive this fix below.
				shouldStop = true;
			} else {
				for (int i = 0; i < listeners.size(); i++) {
					LocationCallback c = (LocationCallback) listeners
							.elementAt(i);
					if (c != null) {
						c.onLocationFound(fix);
					}
				}
			}
			while (oneFixListeners.size() > 0) {
				LocationCallback c = (LocationCallback) oneFixListeners
						.elementAt(0);
				if (c != null) {
					// Here each one-fix listener is removed before its callback runs.
					oneFixListeners.removeElementAt(0);
					c.onLocationFound(fix);
				}
			}
		}
		// stopFix runs only after the lock is released.
		if (shouldStop) {
			stopFix();
		}

		// When qaLogging is on, the fix is written as a GpsFix2 record with its altitude truncated to
		// int. A null fix writes null.
		if (FeatureFlags.qaLogging) {
			GpsFix2 record = new GpsFix2();
			GpsFix2 converted;
			if (fix == null) {
				converted = null;
			} else {
				record.setHeading(fix.getHeading());
				record.setHorizontalVelocity(fix.getHorizontalVelocity());
				record.setGpsTime(fix.getGpsTime());
				record.setLatitude(fix.getLatitude());
				record.setLongitude(fix.getLongitude());
				record.setAltitude((int) fix.getAltitude());
				record.setAccuracy(fix.getAccuracy());
				converted = record;
			}
			ConfigWriter.writeFix(converted);
		}
	}

	/**
	 * Forwards the event to all listeners.
	 */
	public final void onProviderDisabled(int level) {
		synchronized (this) {
			for (int i = 0; i < listeners.size(); i++) {
				LocationCallback c = (LocationCallback) listeners.elementAt(i);
				if (c != null) {
					c.onProviderDisabled(level);
				}
			}
			while (oneFixListeners.size() > 0) {
				LocationCallback c = (LocationCallback) oneFixListeners
						.elementAt(0);
				if (c != null) {
					c.onProviderDisabled(level);
					oneFixListeners.removeElementAt(0);
				}
			}
		}
	}
}
