package com.jalnetec.nb;

/**
 * Handle of a running request, as the request listeners receive it.
 */
public interface NBRequest
{
    public void cancelRequest();

    public boolean isRequestInProgress();
}
