/*
 * Runs a one-shot location request. start first tries a cached fix, then registers a network
 * listener, asks GPS for one fix when GPS is enabled and warm, and arms a timer for the GPS
 * timeout. A GPS fix is delivered at once and ends the request. A network fix is only stored
 * unless GPS is disabled or the timeout has passed, in which case the timer task delivers the
 * stored fix or a GPS timeout error. lastFix, fixTime, gpsFailed and timedOut are written from
 * listener callbacks and from the timer's thread.
 */
package nav.sdk;

import com.alvatec.location.LocationException;
import java.util.Timer;
import java.util.TimerTask;

// Finds a location from GPS and the network provider, bounded by a GPS timeout
public final class LocationFinder extends LocationTask {
    // When set, a network fix is delivered at once instead of waiting for GPS
    private boolean timedOut = false;
    private Timer unusedTimer = null;
    /**
     * Timer for the GPS timeout. start sets it and cancelTimeout cancels it and clears the field,
     * so a new one can be armed.
     */
    private Timer timeoutTimer = null;
    /**
     * The larger of getTimeout and getGpsTimeout, so 30000 and 20000 give 30000. start schedules
     * its timer with getGpsTimeout itself.
     */
    private long effectiveTimeout;

    /**
     * A non-null GPS fix clears gpsFailed, records time and fix, notifies the listener and ends
     * the request through cancel. Errors and a disabled provider set gpsFailed instead.
     */
    private LocationCallback gpsListener = new LocationCallback() {
        public final void onLocationFound(GpsFix2 f) {
            if (f == null) return;
            LocationFinder.this.gpsFailed = false;
            LocationFinder.this.fixTime = System.currentTimeMillis();
            LocationFinder.this.lastFix = f;
            LocationFinder.this.notifyFix(LocationFinder.this.lastFix);
            LocationFinder.this.cancel();
        }
        public final void onLocationError(int n) {
            LocationFinder.this.gpsFailed = true;
            LocationFinder.this.notifyError(n);
        }
        public final void providerStateChanged(int n) {
        }
        public final void onProviderDisabled(int n) {
            LocationFinder.this.gpsFailed = true;
            LocationFinder.this.handleProviderDisabled();
        }
    };

    /**
     * Every non-null network fix is stored. It is delivered, and the request ended, only when the
     * location manager exists and is disabled or timedOut is set. Otherwise the fix waits for GPS
     * or for the timer task to deliver it.
     */
    private LocationCallback2 networkListener = new LocationCallback2() {
        public final void onLocation(GpsFix2 f) {
            if (f == null) return;
            LocationFinder.this.fixTime = System.currentTimeMillis();
            LocationFinder.this.lastFix = f;
            LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
            if ((lm != null && !lm.isEnabled()) || LocationFinder.this.timedOut) {
                LocationFinder.this.notifyFix(LocationFinder.this.lastFix);
                LocationFinder.this.cancel();
            }
        }
        public final void onLocationError(int n) {
            LocationFinder.this.networkFailed = true;
            // Network error codes are translated through toLocationError before notifying, while
            // GPS error codes pass through unchanged.
            LocationFinder.this.notifyError(LocationFinder.toLocationError(n));
        }
        public final void providerStateChanged(int n) {
        }
    };

    public LocationFinder(LocationCallback callback) {
        super(callback);
        effectiveTimeout = getTimeout() > getGpsTimeout() ? getTimeout() : getGpsTimeout();
    }

    @Override
    public final boolean start() {
        // A cached fix no older than getMaxFixAge satisfies the request without starting any
        // provider.
        if (useCachedFix(getMaxFixAge())) return true;
        boolean result = prepareProvider();
        if (result) {
            boolean gpsStarted = false;
            boolean networkStarted = false;

            markStarted();
            // timedOut starts true so that a network fix is delivered at once. Only the warm-GPS
            // path resets it to false, which makes network results wait for GPS or the timer.
            this.timedOut = true;
            LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
            if (lm != null) {
                if (lm.isEnabled()) {
                    if (lm.isGpsWarm()) {
                        this.timedOut = false;
                        gpsStarted = lm.requestOneFix(this.gpsListener, getGpsTimeout());
                        // Any earlier timer is cancelled before a new one is armed, so at most one
                        // TimeoutTask is pending.
                        cancelTimeout();
                        this.timeoutTimer = new Timer();
                        this.timeoutTimer.schedule(new TimeoutTask(), getGpsTimeout());
                    } else {
                        super.onGpsCold();
                        gpsFailed = true;
                    }
                } else {
                    gpsFailed = true;
                }
            } else {
                gpsFailed = true;
            }
            WifiStateSource wifi = super.getWifiSource();
            if (wifi != null) {
                // A scan starts only when the Wi-Fi state equals 2, but the network fix is
                // requested whenever a Wi-Fi source exists.
                if (wifi.getWifiState() == 2) {
                    wifi.startScan();
                }
                networkStarted = networkProvider.requestLocationFix();
            }
            // If neither provider accepted the request, the timer is dropped, the listener gets a
            // no-location error and start returns false.
            if (gpsStarted || networkStarted) {
                result = true;
            } else {
                cancelTimeout();
                if (listener != null) listener.onLocationError(LocationException.NBI_ERROR_NO_LOCATION_AVAILABLE);
                result = false;
            }
        }
        return result;
    }

    /**
     * Gets the network provider and registers networkListener with the API key. It returns false
     * when the provider or the location manager is missing, or when any step throws.
     */
    private boolean prepareProvider() {
        try {
            LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
            networkProvider = super.getNetworkProvider();
            networkProvider.onFix(this.networkListener, getAPIKey());
            boolean success = false;
            if (networkProvider != null && lm != null) {
                networkProvider.onFix(this.networkListener, getAPIKey());
                success = true;
            }
            return success;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public final boolean cancel() {
        // Stops the timer and detaches the GPS listener before the base cancel. Both callbacks
        // call this once they deliver a fix.
        cancelTimeout();
        LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
        if (lm != null) {
            lm.removeListener(this.gpsListener);
        }
        return super.cancel();
    }

    private void cancelTimeout() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    /**
     * Scheduled by start for getGpsTimeout milliseconds. It runs on the Timer's background thread,
     * not the caller's.
     */
    public final class TimeoutTask extends TimerTask {
        private LocationFinder owner;

        public TimeoutTask() {
            super();
            this.owner = LocationFinder.this;
        }

        @Override
        public final void run() {
            // Setting timedOut makes later network fixes deliver at once. The stored fix goes out
            // through notifyLastFix, or a GPS timeout error when no fix arrived.
            owner.cancelTimeout();
            owner.timedOut = true;
            if (owner.lastFix != null) {
                owner.notifyLastFix(owner.lastFix);
            } else {
                owner.notifyError(LocationException.NBI_ERROR_GPS_TIMEOUT);
            }
        }
    }
}
