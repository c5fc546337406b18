package com.alvatec.search.coupons.store;

import com.alvatec.common.NBIObject;
import com.alvatec.coupons.data.Store;

/**
 * One page of a store search: the stores, and whether more pages follow.
 */
public abstract class StoreSearchInformation implements NBIObject {
    public abstract int getStoreCount();

    public abstract Store getStore(int index) throws IndexOutOfBoundsException;

    public abstract boolean hasMoreResult();
}
