/*
 * Receives store search results from the SDK and forwards them to the StoreSearchListener given at
 * construction, wrapped in a StoreSearchInformationImpl and paired with the originating
 * StoreSearchRequest.
 */
package com.alvatec.search.coupons.store;

import nav.sdk.NbiListenerAdapter;
import nav.sdk.ResponseListener2;
import nav.sdk.RouteCallback;
import nav.sdk.StoreProvider;

/**
 * Passes store search results to the request's listener.
 */
final class StoreSearchHandler extends NbiListenerAdapter implements RouteCallback {

    public StoreSearchHandler(StoreSearchRequest request, StoreSearchListener listener) {
        super(request, listener);
    }

    /**
     * A null provider makes the wrapper throw IllegalArgumentException before the listener is
     * called.
     */
    public final void onRouteResult(StoreProvider provider, ResponseListener2 sink) {
        ((StoreSearchListener)(this.mListener)).onStore(
                new StoreSearchInformationImpl(provider), (StoreSearchRequest)this.mRequest);
    }
}
