/*
 * Receives coupon search results from the SDK and forwards them to the CouponSearchListener given
 * at construction, wrapped in a CouponSearchInformationImpl and paired with the originating
 * CouponSearchRequest.
 */
package com.alvatec.search.coupons.coupon;

import nav.sdk.NbiListenerAdapter;
import nav.sdk.ResultCallback3;
import nav.sdk.ResultListener;
import nav.sdk.StoreCouponList;

/**
 * Passes coupon search results to the request's listener.
 */
final class CouponSearchHandler extends NbiListenerAdapter implements ResultListener {

    public CouponSearchHandler(CouponSearchRequest request, CouponSearchListener listener) {
        super(request, listener);
    }

    /**
     * A null list makes the wrapper's constructor throw IllegalArgumentException here, before the
     * listener is called.
     */
    @Override
    public final void onResult(StoreCouponList storeCouponList, ResultCallback3 requestHandle) {
        ((CouponSearchListener)(this.mListener)).onStoreCoupon(
                new CouponSearchInformationImpl(storeCouponList), (CouponSearchRequest)this.mRequest);
    }
}
