/*
 * Callbacks reporting each stage of a request's life: start, progress, completion, error, timeout
 * and cancellation, each passing the NBRequest concerned.
 */
package com.jalnetec.nb;

public interface RequestListener
{
    public void onRequestStart(NBRequest req);
    public void onRequestComplete(NBRequest req);
    /**
     * The exception's getErrorCode gives the numeric failure code.
     */
    public void onRequestError(NBException e, NBRequest req);
    public void onRequestTimedOut(NBRequest req);
    public void onRequestProgress(int percentage, NBRequest req);
    public void onRequestCancelled(NBRequest req);
}
