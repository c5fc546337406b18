/*
 * Runs a single reverse geocode at a time on behalf of a listener. start builds a
 * ReverseGeocodeRequest2 from the point, this object and the listener, reports the start to the
 * listener and then starts it; a second start while one is running throws. cancelRequest cancels
 * and drops the inner request, and reset clears the same state without cancelling anything.
 */
package nav.sdk;

import com.jalnetec.nb.NavEngine;

public final class GeocodeRequest2 extends BaseGeocodeRequest {
    private ReverseGeocodeRequest2 reverseRequest;
    private ReverseGeocodeListener listener;
    private boolean inProgress;

    /**
     * The engine is only validated here and is not stored.
     */
    public GeocodeRequest2(ReverseGeocodeListener listener, NavEngine engine) {
        if (listener == null) {
            throw new IllegalArgumentException("Geocode listener cannot be null");
        } else if (engine == null || !engine.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        } else {
            this.listener = listener;
        }
    }

    public final void cancelRequest() {
        if (this.inProgress && this.reverseRequest != null) {
            this.reverseRequest.cancel();
            this.reverseRequest = null;
        }

        this.inProgress = false;
    }

    public final boolean isRequestInProgress() {
        return this.inProgress;
    }

    @Override
    public final void start(GeoPoint3 point) {
        if (this.inProgress) {
            throw new IllegalStateException("Another request is in progress");
        } else {
            this.reverseRequest = new ReverseGeocodeRequest2(point, this, this.listener);
            // The flag is set before the listener is told and the request starts, so a start call
            // made from those callbacks is rejected.
            this.inProgress = true;
            this.listener.onRequestStart(this);
            this.reverseRequest.start();
        }
    }

    final void reset() {
        this.inProgress = false;
        this.reverseRequest = null;
    }
}
