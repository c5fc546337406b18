/*
 * Obtains one location fix by asking GPS and a network provider at the same time. start() first
 * tries a cached fix, then registers the network listener. It requests a GPS fix only when GPS is
 * enabled and warm, and arms a timer for the GPS timeout before asking for a network fix. A
 * non-null fix from either callback is stored in lastFix and reported, and then cancel() stops the
 * timer and detaches the GPS listener. On timeout the last known fix is reported if there is one;
 * otherwise a GPS timeout error is reported.
 */
package nav.sdk;

import com.alvatec.location.LocationException;
import java.util.Timer;
import java.util.TimerTask;

public final class LocationFixRequest extends LocationTask {
	/**
	 * The GPS provider timeout, will give up after this time
	 */
	private Timer timeoutTimer = null;
	/**
	 * The location callback used by the underlying GPS provider
	 */
	private LocationCallback gpsListener = new LocationCallback() {
		public void onLocationFound(GpsFix2 myLocationInfo) {
			// Null fixes are ignored, leaving the timer and both requests active.
			if (myLocationInfo == null)
				return;
			// A successful GPS fix clears the failure flag that the error, disabled-provider and
			// timeout paths set.
			gpsFailed = false;
			fixTime = System.currentTimeMillis();
			lastFix = myLocationInfo;
			notifyFix(lastFix);
			cancel();
		}

		public void onLocationError(int errorCode) {
			gpsFailed = true;
			notifyError(errorCode);
		}

		public void providerStateChanged(int locationProvider) {
		}

		public void onProviderDisabled(int locationProvider) {
			gpsFailed = true;
			handleProviderDisabled();
		}
	};
	private LocationCallback2 networkListener = new LocationCallback2() {
		public void onLocation(GpsFix2 myLocationInfo) {
			if (myLocationInfo == null)
				return;
			fixTime = System.currentTimeMillis();
			lastFix = myLocationInfo;
			notifyFix(lastFix);
			cancel();
		}

		public void onLocationError(int errorCode) {
			networkFailed = true;
			// Network error codes are translated into location error codes before reporting, while
			// GPS error codes are passed on unchanged.
			notifyError(toLocationError(errorCode));
		}

		public void providerStateChanged(int provider) {
		}
	};

	public LocationFixRequest(LocationCallback listener) {
		super(listener);
		requestMode = getDefaultRequestMode();
	}

	public boolean start() {
		// When useCachedFix accepts a fix within getMaxFixAge(), no provider is contacted and
		// start() succeeds at once.
		if (useCachedFix(getMaxFixAge()))
			return true;

		// If either provider is unavailable, nothing is started and false is returned without
		// notifying the listener.
		if (!initProviders())
			return false;

		markStarted();

		boolean gpsRequested = false;

		// Try GPS.
		LocationManager2 locationManager = LocationManager2.getInstance((MapConfig) null);
		if (locationManager != null) {
			// If GPS not enabled skip further requests to GPS
			if (!locationManager.isEnabled()) {
				gpsFailed = true;
			} else if (!locationManager.isGpsWarm()) {
				gpsFailed = true;
				super.onGpsCold();
			} else {
				gpsRequested = locationManager.requestOneFix(gpsListener, getGpsTimeout());
				// The timer is armed only on this branch, so cancelTimer() does nothing when GPS
				// was skipped.
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new TimeoutTask(), getGpsTimeout());
			}
		} else {
			gpsFailed = true;
		}

		// The network request is made even when GPS was requested, so both sources run at once and
		// whichever delivers a fix first calls cancel().
		boolean networkRequest = networkProvider.requestLocationFix();
		// If neither the network nor the GPS request was made, report an error.
		if (!(networkRequest || gpsRequested)) {
			// Clears any GPS timer before the error is reported, so TimeoutTask cannot send a
			// second notification afterwards.
			cancelTimer();
			if (listener != null)
				listener.onLocationError(LocationException.NBI_ERROR_NO_LOCATION_AVAILABLE);
			return false;
		}
		return true;
	}

	/**
	 * Returns false if the network provider or the LocationManager2 instance is missing, or if
	 * registering the network listener throws. On success the network listener is attached before
	 * any fix is requested.
	 */
	private boolean initProviders() {
		try {

			LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
			networkProvider = super.getNetworkProvider();
			if ((networkProvider == null) || (lm == null))
				return false;

			// Start network location provider
			networkProvider.onFix(networkListener, getAPIKey());
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Stops the timeout timer and detaches the GPS listener before the base cancel runs, so
	 * neither stays registered by this object.
	 */
	public boolean cancel() {
		cancelTimer();
		LocationManager2 locationManager = LocationManager2.getInstance((MapConfig) null);
		if (locationManager != null)
			locationManager.removeListener(gpsListener);
		return super.cancel();
	}

	private void cancelTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			// Setting the field to null lets cancelTimer run repeatedly, as it does from start,
			// cancel and TimeoutTask.
			timeoutTimer = null;
		}
	}

	/**
	 * Runs on the Timer thread once getGpsTimeout() milliseconds have passed. It stops the timer,
	 * marks GPS as failed, and then falls back to lastFix, whether that came from GPS or the
	 * network.
	 */
	public final class TimeoutTask extends TimerTask {
		private LocationFixRequest owner;

		public TimeoutTask() {
			owner = LocationFixRequest.this;
		}

		public void run() {
			owner.cancelTimer();
			owner.gpsFailed = true;
			if (owner.lastFix != null)
				owner.notifyLastFix(owner.lastFix);
			else
				owner.notifyError(LocationException.NBI_ERROR_GPS_TIMEOUT);
		}
	}
}
