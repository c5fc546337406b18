/*
 * Wraps a LocationCallback so that each of its four callbacks is handed to AppConfig.post as a
 * TimedValue instead of being delivered at once. Each argument is captured in a final parameter,
 * so the posted object passes on the exact value it was given.
 */
package nav.sdk;

/**
 * Forwards each callback by posting a TimedValue to AppConfig.post; its reset() calls the delegate.
 * The delegate is never called directly here.
 */
public final class LocationListenerDispatcher implements LocationCallback {
    /**
     * This field is read when reset runs, not when the callback is posted, so replacing it changes
     * who receives callbacks still waiting.
     */
    LocationCallback delegate;

    public LocationListenerDispatcher(LocationCallback wrapped) {
        this.delegate = wrapped;
    }

    public final void onLocationFound(final GpsFix2 fix) {
        AppConfig.post(new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.onLocationFound(fix);
            }
        });
    }

    public final void providerStateChanged(final int newState) {
        AppConfig.post(new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.providerStateChanged(newState);
            }
        });
    }

    public final void onLocationError(final int err) {
        AppConfig.post(new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.onLocationError(err);
            }
        });
    }

    public final void onProviderDisabled(final int err) {
        TimedValue provider;
        AppConfig.post(provider = new TimedValue() {
            @Override
            public final void reset() {
                LocationListenerDispatcher.this.delegate.onProviderDisabled(err);
            }
        });
    }
}
