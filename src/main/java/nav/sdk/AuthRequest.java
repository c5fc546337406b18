/*
 * Runs one analytics-events request at a time for a PositionListener. beginRequest checks its
 * input, builds an AnalyticsEventsRequest that reports back to this object, marks the request in
 * progress, tells the listener it started, then starts it. onResult hands the request's config to
 * the listener as a position and signals completion, or reports any failure as an internal error.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

public final class AuthRequest extends CancellableRequest implements TransactionListener {
    private AnalyticsEventsRequest activeRequest;

    public AuthRequest(PositionListener listener, NavEngine nbi) {
        super(listener, nbi);
    }

    public final void beginRequest(EventBatch input) {
        // The flag is checked before the input, so a busy instance rejects even a null input with
        // IllegalStateException.
        if (this.requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        }
        if (input == null) {
            throw new IllegalArgumentException("Invalid input parameter");
        }
        this.activeRequest = new AnalyticsEventsRequest(input, this);
        this.requestInProgress = true;
        this.listener.onRequestStart(this);
        this.activeRequest.start();
    }

    public final void onResult(Transaction source, DataNode data) {
        try {
            // The flag is cleared before delivery, so a listener may start a new request from
            // inside its callback.
            this.requestInProgress = false;
            ((PositionListener) this.listener).deliverPosition(this.activeRequest.getConfig());
            this.listener.onRequestComplete(this);
        } catch (Exception ex) {
            Log2.logAt("Internal Exception on Auth Handling", 16777216L, (byte) 2);
            Log2.logThrowable(ex, 16777216L, (byte) 2);
            this.listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, ex), this);
        }
    }

    /**
     * Does nothing when idle; otherwise the flag is cleared before the underlying request is
     * cancelled.
     */
    public final void cancelRequest() {
        if (this.requestInProgress) {
            this.requestInProgress = false;
            this.activeRequest.cancel();
        }
    }
}
