/*
 * Base class that passes TransactionListener callbacks on to a RequestListener, handing over
 * itself as the request. Each end-of-request callback clears requestInProgress before notifying:
 * onStart reports cancellation, onError reports the error and onComplete reports a timeout.
 * onProgress only forwards the percentage and leaves the flag alone.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;
import com.jalnetec.nb.RequestListener;

public abstract class CancellableRequest extends BaseCallback2 implements TransactionListener
{
    //region Fields

    protected RequestListener listener;
    protected boolean requestInProgress;

    //endregion


    //region Ctor

    public CancellableRequest(RequestListener listener, NavEngine engine)
    {
        // Construction fails on a null listener or engine, or on an engine whose isValid() is
        // false. The engine is only checked, never stored.
        if (listener == null || engine == null || !engine.isValid())
        {
            throw new IllegalArgumentException("Input parameter(s) are invalid");
        }

        this.listener = listener;
    }

    //endregion


    //region Interface: TransactionListener

    public final void onStart(Transaction response)
    {
        requestInProgress = false;
        listener.onRequestCancelled(this);
    }

    public final void onError(Transaction response, NBException exception)
    {
        requestInProgress = false;
        listener.onRequestError(exception, this);
    }

    public final void onProgress(Transaction response, int percent)
    {
        listener.onRequestProgress(percent, this);
    }

    public final void onComplete(Transaction response)
    {
        requestInProgress = false;
        listener.onRequestTimedOut(this);
    }

    //endregion


    //region Public

    public final boolean isRequestInProgress()
    {
        return requestInProgress;
    }

    //endregion
}
