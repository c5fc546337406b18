/*
 * Runs one geocode at a time for a place passed to onPlace and reports through a required
 * ResultListener2. The constructor rejects a null listener or a null or invalid engine, but does
 * not keep the engine. onPlace sets the busy flag, tells the listener the request started, and
 * starts a GeocodeHandler2 that is given this object and the listener. While the flag is set,
 * further onPlace calls are refused; cancelRequest or clearState drops the handler and clears the
 * flag.
 */
package nav.sdk;

import com.jalnetec.nb.NavEngine;

public final class GeocodeRequest extends AbstractNbListener {
    private ResultListener2 listener = null;
    private boolean inProgress = false;
    private GeocodeHandler2 activeRequest = null;

    public GeocodeRequest(ResultListener2 asyncListener, NavEngine engine) {
        if (asyncListener == null) {
            throw new IllegalArgumentException("Geocode listener cannot be null");
        }
        if (engine == null || !engine.isValid()) {
            throw new IllegalArgumentException("Invalid Context");
        }
        listener = asyncListener;
    }

    public final void cancelRequest() {
        if (inProgress && (activeRequest != null)) {
            activeRequest.cancel();
            activeRequest = null;
        }

        inProgress = false;
    }

    public final boolean isRequestInProgress() {
        return inProgress;
    }

    @Override
    public final void onPlace(PlaceParser request)
            throws IllegalStateException {
        // The busy check runs before the null check, so a null place passed during a running
        // request raises IllegalStateException, not IllegalArgumentException.
        if (inProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (request == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }

        inProgress = true;
        listener.onRequestStart(this);
        activeRequest = new GeocodeHandler2(request, this, listener);
        activeRequest.start();
    }

    final void clearState() {
        inProgress = false;
        activeRequest = null;
    }
}
