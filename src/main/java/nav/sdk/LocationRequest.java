package nav.sdk;

public final class LocationRequest extends LocationTask
{
    /**
     * Only the first non-null fix is delivered, and every such fix cancels the request. Null fixes
     * are ignored.
     */
    private LocationListener2 listener = new LocationListener2()
    {
        public final void onLocationFound(final Location3 location)
        {
            if (location == null) {
                return;
            }
            failed = false;
            // Guards against delivering twice if another fix arrives before cancel takes effect.
            if (!resultReceived) {
                resultReceived = true;
                LocationRequest.this.deliverLocation(location);
            }
            LocationRequest.this.cancel();
        }

        public final void onLocationError(int v)
        {
            failed = true;
            LocationRequest.this.deliverError(v);
        }

        public final void providerStateChanged(int v)
        {
            if (clientListener != null) {
                clientListener.providerStateChanged(v);
            }
        }

        public final void onProviderDisabled(int v)
        {
            failed = true;
            LocationRequest.this.handleProviderDisabled();
        }
    };
    private boolean resultReceived = false;

    public LocationRequest(LocationListener2 locationListener)
    {
        super(locationListener);
        fixOptions = super.createFixOptions();
    }

    @Override
    public final boolean start()
    {
        // Clears the flag so a request can be started again.
        cancelled = false;
        if (!isProviderAvailable()) {
            return false;
        }
        boolean requestResult = false;
        LocationManager2 locationManager = LocationManager2.getInstance(null);
        if (locationManager != null) {
            requestResult = locationManager.requestOneFix(listener, fixOptions);
        }
        // Covers both a refused request and a missing location manager. Both report 9031 to the
        // client.
        if (!requestResult) {
            if (clientListener != null) {
                clientListener.onLocationError(9031);
            }
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Returns false only when getInstance throws. A null manager still counts as available.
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
