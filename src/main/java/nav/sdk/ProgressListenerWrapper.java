/*
 * Request listener that, besides RequestBase's callbacks, reports a finished layer result to
 * LocationEngineFactory with code 21, passing itself as the listener.
 */
package nav.sdk;

public final class ProgressListenerWrapper extends RequestBase implements ResultCallback {
    public ProgressListenerWrapper(ResultCallback4 callback) {
        super(callback);
    }

    public final void onResult(BaseMapLayer layer, TaskBase request) {
        LocationEngineFactory.getInstance().onData(request, this, 21, layer);
    }
}
