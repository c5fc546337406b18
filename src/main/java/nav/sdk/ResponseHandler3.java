package nav.sdk;

/**
 * <p> ResponseHandler3 wraps a listener and passes results on to the shared dispatcher </p>
 */
public final class ResponseHandler3 extends RequestBase implements ResultCallback2 {

    public ResponseHandler3(ResultCallback4 listener) {
        super(listener);
    }

    /**
     * Called with the results of a request
     *
     * @param results results of the query
     * @param request the request that received the response
     */
    public final void onResult(ResultSet2 results, AbstractResponseListener request) {
        // Results do not go straight to the listener. They are passed to the shared dispatcher
        // with this handler and the value 16.
        LocationEngineFactory.getInstance().onData(request, this, 16, results);
    }

}
