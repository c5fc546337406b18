/*
 * Asks LocationManager2 for a single fix and passes it on through the LocationTask base class.
 * start clears the flags and sends the request with gpsListener. The listener forwards the first
 * non-null fix to notifyFix and then cancels. It routes errors and a disabled provider to the base
 * class and sets gpsFailed.
 */
package nav.sdk;

public final class LocationRequest extends LocationTask
{
    private LocationCallback gpsListener = new LocationCallback()
    {
        public final void onLocationFound(final GpsFix2 location)
        {
            // A null fix is dropped without clearing gpsFailed or cancelling.
            if (location == null) {
                return;
            }
            gpsFailed = false;
            if (!resultReceived) {
                resultReceived = true;
                LocationRequest.this.notifyFix(location);
            }
            // Runs for every non-null fix, including any that arrive after the first.
            LocationRequest.this.cancel();
        }

        public final void onLocationError(int v)
        {
            gpsFailed = true;
            LocationRequest.this.notifyError(v);
        }

        public final void providerStateChanged(int v)
        {
            if (listener != null) {
                listener.providerStateChanged(v);
            }
        }

        public final void onProviderDisabled(int v)
        {
            gpsFailed = true;
            LocationRequest.this.handleProviderDisabled();
        }
    };
    private boolean resultReceived = false;
    private long fixOptions;

    public LocationRequest(LocationCallback locationListener)
    {
        super(locationListener);
        // The base class's GPS timeout, read once here and passed to every requestOneFix call.
        fixOptions = super.getGpsTimeout();
    }

    @Override
    public final boolean start()
    {
        // Clears the flags so a request can be started again.
        cancelled = false;
        resultReceived = false;
        if (!isProviderAvailable()) {
            return false;
        }
        boolean requestResult = false;
        LocationManager2 locationManager = LocationManager2.getInstance(null);
        if (locationManager != null) {
            requestResult = locationManager.requestOneFix(gpsListener, fixOptions);
        }
        if (!requestResult) {
            if (listener != null) {
                // Sent when the manager is missing or refuses the request.
                listener.onLocationError(9031);
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns false only when getInstance throws; a null manager still passes, and start then
     * reports 9031.
     */
    private static boolean isProviderAvailable()
    {
        try {
            LocationManager2 locationManager = LocationManager2.getInstance(null);
            if (locationManager != null) {
                locationManager = LocationManager2.getInstance(null);
            }
        }
        catch (Exception e) {
            return false;
        }
        return true;
    }
}
