package com.alvatec.location;

/**
 * Receives the fixes and errors that a LocationProvider delivers, on the main thread.
 */
public interface LocationListener {
	/**
	 * A new fix; each listener gets its own copy.
	 */
	void locationUpdated(Location location);

	/**
	 * No fix could be had; the code is one of LocationException's.
	 */
	void onLocationError(int errorCode);
}
