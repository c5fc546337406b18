package nav.sdk;

/**
 * <code>RequestHandle2</code> holds a request handler together with its query.
 * The handler is used to cancel the operation if needed.
 */
public final class RequestHandle2 {
    private AbstractResponseHandler request;
    private SearchQuery handle;

    /**
     * The casts run here, so arguments of the wrong type fail at construction rather than when
     * cancelling.
     */
    public RequestHandle2(final Object request, final Object handle) {
        this.request = (AbstractResponseHandler) request;
        this.handle = (SearchQuery) handle;
    }

    public final Object getRequest() {
        return request;
    }

    public final Object getHandle() {
        return handle;
    }

    public final void cancelRequest() {
        request.cancelRequest();
    }

    public final boolean isRequestInProgress() {
        return request.isRequestInProgress();
    }
}
