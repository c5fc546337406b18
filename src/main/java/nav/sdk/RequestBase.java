/*
 * Bridges the network library's RequestListener callbacks to LocationEngineFactory, passing the
 * request, itself and a fixed code for each event: start 5, cancel 6, progress 7, timeout 8,
 * complete 9 and error 10. The progress value or the exception is added where the event has one.
 * onResult, on the ResultCallback4 side, forwards every argument unchanged to the callback given
 * at construction.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public class RequestBase implements ResultCallback4, com.jalnetec.nb.RequestListener {
    private ResultCallback4 delegate;

    protected RequestBase(ResultCallback4 callback) {
        this.delegate = callback;
    }

    @Override
    public void onRequestCancelled(NBRequest req) {
        LocationEngineFactory.getInstance().onResult(req, this, 6);
    }

    @Override
    public void onRequestComplete(NBRequest req) {
        LocationEngineFactory.getInstance().onResult(req, this, 9);
    }

    @Override
    public void onRequestError(NBException exception, NBRequest req) {
        LocationEngineFactory.getInstance().onError(req, this, 10, exception);
    }

    @Override
    public void onRequestProgress(int progress, NBRequest req) {
        LocationEngineFactory.getInstance().onProgress(req, this, 7, progress);
    }

    @Override
    public void onRequestStart(NBRequest req) {
        LocationEngineFactory.getInstance().onResult(req, this, 5);
    }

    @Override
    public void onRequestTimedOut(NBRequest req) {
        LocationEngineFactory.getInstance().onResult(req, this, 8);
    }

    @Override
    public final void onResult(NBRequest req, int type, NBException exception, int arg, Object payload) {
        this.delegate.onResult(req, type, exception, arg, payload);
    }
}
