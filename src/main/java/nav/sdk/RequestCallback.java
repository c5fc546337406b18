package nav.sdk;

/**
 * Lifecycle callbacks for one request: start, progress, and then completion, error, timeout or
 * cancellation.
 */
public interface RequestCallback {
	
    /**
     * Called when the request starts.
     */
    void onRequestStart();

    /**
     * Called when the request has completed.
     */
    void onRequestComplete();

    /**
     * Called when the request fails.
     * @param err Error code.
     */
    void onRequestError(int err);

    /**
     * Called when the request timed out.
     */
    void onRequestTimedOut();

    /**
     * Called to report request progress.
     * @param bytes Progress of the request.
     */
    void onRequestProgress(int bytes);

    /**
     * Called when the request was cancelled.
     */
    void onRequestCancelled();

    /**
     * Called when an upload is complete.
     */
    void uploadComplete(String str, int status);
}
