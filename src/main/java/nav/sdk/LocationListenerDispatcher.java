package nav.sdk;

/**
 * Forwards each callback by posting a TimedValue to SdkCore.post; its reset() calls the delegate.
 * The delegate is never called directly here.
 */
public final class LocationListenerDispatcher implements LocationCallback {
    LocationCallback delegate;

    public LocationListenerDispatcher(LocationCallback wrapped) {
        this.delegate = wrapped;
    }

    public final void onLocationFound(final GpsFix2 fix) {
        SdkCore.post(new TimedValue() {
            @Override
            public final void reset() {
                // Reads delegate when the posted task runs, so replacing the field before then
                // redirects the call. Arguments are captured as final copies.
                LocationListenerDispatcher.this.delegate.onLocationFound(fix);
            }
        });
    }

    public final void providerStateChanged(final int newState) {
        SdkCore.post(new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.providerStateChanged(newState);
            }
        });
    }

    public final void onLocationError(final int err) {
        SdkCore.post(new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.onLocationError(err);
            }
        });
    }

    public final void onProviderDisabled(final int err) {
        TimedValue provider;
        SdkCore.post(provider = new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.onProviderDisabled(err);
            }
        });
    }
}
