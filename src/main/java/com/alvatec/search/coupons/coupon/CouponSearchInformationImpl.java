/*
 * Exposes an SDK StoreCouponList as CouponSearchInformation, passing counts, paging state and
 * per-index access to the wrapped list.
 */
package com.alvatec.search.coupons.coupon;

import com.alvatec.coupons.data.StoreCoupons;

import nav.sdk.ProviderSession;
import nav.sdk.StoreCouponList;

/**
 * <code>CouponSearchInformation</code> internal implementation
 */
final class CouponSearchInformationImpl extends CouponSearchInformation {

    /** internal complement */
    private StoreCouponList storeCouponList;

    /**
     * Rejecting null here lets every later method call the wrapped list directly.
     */
    public CouponSearchInformationImpl(StoreCouponList storeCouponList) throws IllegalArgumentException {
        if (storeCouponList == null) {
            throw new IllegalArgumentException("impl cannot be null");
        }

        this.storeCouponList = storeCouponList;
    }

    @Override
    public final int getStoreCouponCount() {
        return storeCouponList.getStoreCouponCount();
    }

    @Override
    public final StoreCoupons getStoreCoupons(int index) throws IndexOutOfBoundsException {
        // The index goes straight to the list, so range handling is the list's own;
        // ProviderSession converts each entry into StoreCoupons.
        return ProviderSession.toStoreCoupons(storeCouponList.getStoreCoupon(index));
    }

    /**
     * CouponSearchRequest's iteration constructor reads the raw list and its payload through this.
     */
    public final Object getInternalObject() {
        return this.storeCouponList;
    }

    @Override
    public final boolean hasMoreResult() {
        return storeCouponList.hasMoreResult();
    }
}
