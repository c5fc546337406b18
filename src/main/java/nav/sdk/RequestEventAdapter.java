/*
 * Forwards ResultCallback4 results to a RequestListener, choosing which listener method to call
 * from the integer event code.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * A wrapper class which adapts the interface ResultCallback4 to RequestListener
 *
 */
public class RequestEventAdapter implements ResultCallback4 {
    protected com.jalnetec.nb.RequestListener listener;
    public RequestEventAdapter(com.jalnetec.nb.RequestListener l) {
        this.listener = l;
    }

    @Override
    public void onResult(com.jalnetec.nb.NBRequest requestHandle, int event,
                         NBException exception, int progress, Object data) {
        // Codes 5, 7, 9, 6, 8 and 10 call start, progress, complete, cancelled, timed-out and
        // error. Any other code, and any call when the listener is null, does nothing. Only the
        // progress call gets progress and only the error call gets exception; data is never passed
        // on.
        switch (event) {
            case 5:
                if (listener != null) { listener.onRequestStart(requestHandle); }
                break;
            case 7:
                if (listener != null) { listener.onRequestProgress(progress, requestHandle); }
                break;
            case 9:
                if (listener != null) { listener.onRequestComplete(requestHandle); }
                break;
            case 6:
                if (listener != null) { listener.onRequestCancelled(requestHandle); }
                break;
            case 8:
                if (listener != null) { listener.onRequestTimedOut(requestHandle); }
                break;
            case 10:
                if (listener != null)
                    { listener.onRequestError(exception, requestHandle); }
                break;
            default:
        }
    }
}
