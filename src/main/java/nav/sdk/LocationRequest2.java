package nav.sdk;

import com.alvatec.location.LocationException;

/**
 * Location request for an explicit request for fixes. This
 * request only provides the 1st fix obtained after the request
 * is made.
 *
 */
public final class LocationRequest2 extends LocationTask {

	/**
	 * Callback for the session. It records the first fix, reports it, then cancels the request.
	 */
	private LocationCallback2 locationListener = new LocationCallback2() {
		// Handle a new GPS fix from the underlying location service.
		public final void onLocation(final GpsFix2 gpsFix2) {
			// Ignore missing fixes.
			if (gpsFix2 == null) return;

			// Time of receipt, not of the fix. It is set before notifyFix so listeners see it
			// updated.
			LocationRequest2.this.fixTime = System.currentTimeMillis();
			LocationRequest2.this.lastFix = gpsFix2;
			notifyFix(LocationRequest2.this.lastFix);
			// We can just auto-cancel after the first response.
			cancel();
		}
		public final void onLocationError(final int errorCode) {
			// The failed flag is set before listeners are notified.
			networkFailed = true;
			notifyError(toLocationError(errorCode));
		}
		public final void providerStateChanged(final int newError) {
			// We don't care about this.
		}
	};

	/**
	 * Creates an instance of a location based service that can
	 * be used to obtain location fixes from the local location
	 * provider.
	 *
	 * @param newListener the object to notify of location
	 * service events
	 */
	public LocationRequest2(final LocationCallback newListener) {
		super(newListener);
	}

	// Attempts to connect to the location provider.
	private boolean initSession() {
		boolean retval = false;

		try {
			networkProvider = super.getNetworkProvider();
			networkProvider.onFix(locationListener, super.getAPIKey());
			retval = (networkProvider != null);
		} catch ( Exception ex ) {
			// Any failure while connecting means no session.
			retval = false;
		}

		return retval;
	}

	/**
	 * Requests a single fix from the location service.
	 *
	 * @return true if a request was made, false otherwise (a false
	 * return value means a position couldn't be obtained right
	 * now)
	 */
	@Override
	public final boolean start() {
		// Without a session, start returns false and no fix is requested.
		boolean retval = initSession();

		// If a session was created, try to get a fix.
		if ( retval ) {
			retval = networkProvider.requestLocationFix();
			// The error is routed through the session only when there is a listener to report to.
			if (!retval && listener != null) {
				// The session is started but has no fix, so report this error code
				// to indicate "no fix".
				networkProvider.onLocationError(LocationException.NBI_ERROR_NO_LOCATION_AVAILABLE);
			}
		}
		return retval;
	}
}
