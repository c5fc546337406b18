/*
 * Tracks one CouponRequest2 at a time and reports its life cycle to a RequestListener, handing
 * over itself as the request. startRequest refuses to start while requestInProgress is set,
 * notifies onRequestStart and then starts the request; cancelRequest cancels the request and drops
 * it. The callbacks onStart, onError and onComplete(Transaction) clear the flag and report
 * cancellation, error or timeout. onComplete(NBException) reports the final outcome, which
 * StoreDataRequest calls after its own parsing.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

public abstract class RequestHandler2 implements NBRequest, TransactionListener
{
    //region Fields

    private boolean requestInProgress;
    private RequestListener listener;

    private CouponRequest2 currentRequest;

    //endregion


    //region Ctor

    public RequestHandler2(RequestListener listener, NavEngine engine)
    {
        this.listener = listener;
    }

    //endregion


    //region Public

    public final void startRequest(CouponRequest2 request)
    {
        {
            if (requestInProgress)
            {
                throw new IllegalStateException("Another request is in progress.");
            }
        }

        // The flag is set before onRequestStart, so a listener that calls startRequest again from
        // that callback gets IllegalStateException.
        requestInProgress = true;
        currentRequest = request;

        listener.onRequestStart(this);

        // A null request still leaves requestInProgress set until cancelRequest, resetRequestState
        // or a callback clears it.
        if (currentRequest != null)
        {
            currentRequest.start();
        }
    }

    public final void cancelRequest()
    {
        if (requestInProgress)
        {
            if (currentRequest != null)
            {
                currentRequest.cancel();
                currentRequest = null;
            }
        }

        requestInProgress = false;
    }

    public final boolean isRequestInProgress()
    {
        return requestInProgress;
    }

    public final void onStart(Transaction details)
    {
        requestInProgress = false;
        listener.onRequestCancelled(this);
    }

    public final void resetRequestState()
    {
        requestInProgress = false;
    }

    public final void onComplete(NBException exception)
    {
        if (exception != null)
        {
            listener.onRequestError(exception, this);
        }
        else
        {
            listener.onRequestComplete(this);
        }
    }

    public final void onError(Transaction details, NBException exception)
    {
        requestInProgress = false;
        listener.onRequestError(exception, this);
    }

    public final void onProgress(Transaction details, int progress)
    {
        listener.onRequestProgress(progress, this);
    }

    public final void onComplete(Transaction details)
    {
        requestInProgress = false;
        listener.onRequestTimedOut(this);
    }


    //endregion
}
