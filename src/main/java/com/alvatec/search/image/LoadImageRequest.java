/*
 * Wraps an image URL in an ImageSource and hands it to an engine-side image call that
 * SearchFactory builds on the default AppRuntime engine. startRequest sends that source, and
 * cancelRequest and isRequestInProgress pass straight to the same call. The loaded image reaches
 * the caller's listener through a LoadImageResponse that also holds this request.
 */
package com.alvatec.search.image;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.search.SearchRequest;

import nav.sdk.AppRuntime;
import nav.sdk.ElementListener;
import nav.sdk.ImageSource;
import nav.sdk.LoadCouponImageListener;
import nav.sdk.LoadImageResponse;
import nav.sdk.SearchFactory;

/**
 * Loads an image of a coupon or store, given one of its image URLs (see ImageUrls).
 */
public class LoadImageRequest extends SearchRequest implements NBIObject {

    private ImageSource apiParams;
    private ElementListener apiCall;

    public LoadImageRequest(NBIContext context, String imageUrl, LoadImageListener listener) {
        // All three arguments are checked before any engine object is made, so a null argument
        // leaves no half-built call behind.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else if (imageUrl == null) {
            throw new IllegalArgumentException("imageUrl is null");
        } else if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        apiParams = new ImageSource(imageUrl);
        apiCall = SearchFactory.createImageRequest(
                new LoadCouponImageListener(new LoadImageResponse(this, listener)), AppRuntime.getDefault());
    }

    public void startRequest() {
        apiCall.onImage(apiParams);
    }

    public void cancelRequest() {
        apiCall.cancelRequest();
    }

    public boolean isRequestInProgress() {
        return apiCall.isRequestInProgress();
    }

    public Object getInternalObject() {
        return apiParams;
    }
}
