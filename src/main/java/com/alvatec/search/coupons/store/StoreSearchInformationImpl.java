/*
 * Exposes an SDK StoreProvider as StoreSearchInformation, passing counts, paging state and
 * per-index access to the wrapped provider.
 */
package com.alvatec.search.coupons.store;

import com.alvatec.coupons.data.Store;

import nav.sdk.CouponSource;
import nav.sdk.ProviderSession;
import nav.sdk.StoreProvider;

/**
 * <code>StoreSearchInformation</code> internal implementation
 */
final class StoreSearchInformationImpl extends StoreSearchInformation {

    /** internal complement */
    private StoreProvider storeProvider;

    /**
     * Null is rejected, so every later method has a provider to call.
     */
    public StoreSearchInformationImpl(StoreProvider storeProvider) throws IllegalArgumentException {
        if (storeProvider == null) {
            throw new IllegalArgumentException("impl cannot be null");
        }

        this.storeProvider = storeProvider;
    }

    @Override
    public final int getStoreCount() {
        return storeProvider.getStoreCount();
    }

    @Override
    public final Store getStore(int index) throws IndexOutOfBoundsException {
        // The index goes straight to the provider, so range handling is the provider's own;
        // ProviderSession converts the returned CouponSource into a Store.
        CouponSource couponSource = storeProvider.getStore(index);
        return ProviderSession.toStore(couponSource);
    }

    /**
     * StoreSearchRequest's iteration constructor reads the provider's payload through this.
     */
    public final Object getInternalObject() {
        return this.storeProvider;
    }

    @Override
    public final boolean hasMoreResult() {
        return storeProvider.hasMoreResult();
    }
}
