package com.alvatec.search.coupons.store;

import com.alvatec.common.NBIListener;

/**
 * Receives each page of stores found by a {@link StoreSearchRequest}.
 */
public interface StoreSearchListener extends NBIListener {
    void onStore(StoreSearchInformation information, StoreSearchRequest request);
}
