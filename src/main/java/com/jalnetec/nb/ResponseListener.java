/*
 * Callbacks for a response: text messages, content results, errors as any Throwable, and
 * completion; NavEngine keeps each registered listener once.
 */
package com.jalnetec.nb;

import nav.sdk.ContentPayload;

public interface ResponseListener 
{
    public void onMessage(String message);

    public void onResult(ContentPayload result);
    
    // error condition
    public void onError(Throwable error);    
    
    public void onComplete();
}
