/*
 * Runs one text request at a time through a SimpleRequest and relays the transaction callbacks it
 * receives to a RouteListener2. handleEvent sets the inherited requestInProgress flag and starts
 * the task, and onResult, onError, onComplete and cancelRequest clear it. The callbacks map onto
 * listener methods as written: onStart to onRequestCancelled, onComplete to onRequestTimedOut, and
 * a parsed reply to onResult followed by onRequestComplete.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class SearchRequest4 extends EventHandler
        implements TransactionListener {
    private RouteListener2 listener;
    private SimpleRequest requestTask;

    public SearchRequest4(RouteListener2 listener) {
        this.listener = listener;
    }

    /**
     * Only one request runs at a time. This sets requestInProgress, and a second call before requestInProgress is cleared
     * throws.
     */
    @Override
    public final void handleEvent(TextRequest request) {
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress");
        } else {
            requestInProgress = true;
            // The flag is set before the task starts, so any call arriving while the task runs
            // hits the exception above; onRequestStart is reported before start is called.
            requestTask = new SimpleRequest(request, this);
            listener.onRequestStart(this);
            requestTask.start();
            return;
        }
    }

    public final void cancelRequest() {
        if (requestInProgress && requestTask != null) {
            requestTask.cancel();
            requestTask = null;
        }

        // Cleared even when no task exists, so a later handleEvent is always accepted.
        requestInProgress = false;
    }

    public final void onStart(Transaction transaction) {
        listener.onRequestCancelled(this);
    }

    public final void onResult(Transaction transaction, DataNode reply) {
        try {
            // Cleared before parsing so the listener can start the next request from its
            // callbacks. If parsing or the listener throws, the listener receives an NBException
            // with NE_INTERNAL_ERROR instead.
            requestInProgress = false;
            ResultContainer results;
            (results = PoiEntry.parseProxmatch(reply, requestTask)).setPayload(
                    getIterResultState(reply));
            results.setComplete(isExhausted(reply));
            listener.onResult(results, this);
            listener.onRequestComplete(this);
        } catch (Exception exception) {
            Log2.logAt("Internal Exception on Fuel Search Handling",
                    4L, (byte) 2);
            Log2.logThrowable(exception, 4L, (byte) 2);
            listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, exception), this);
        }
    }

    public final void onError(Transaction transaction, NBException error) {
        requestInProgress = false;
        listener.onRequestError(error, this);
    }

    public final void onProgress(Transaction transaction, int progress) {
        listener.onRequestProgress(progress, this);
    }

    public final void onComplete(Transaction transaction) {
        requestInProgress = false;
        listener.onRequestTimedOut(this);
    }
}
