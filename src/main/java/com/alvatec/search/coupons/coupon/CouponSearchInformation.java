package com.alvatec.search.coupons.coupon;

import com.alvatec.common.NBIObject;
import com.alvatec.coupons.data.StoreCoupons;

/**
 * One page of a coupon search: the stores with their coupons, and whether more pages follow.
 */
public abstract class CouponSearchInformation implements NBIObject {
    public abstract int getStoreCouponCount();

    public abstract StoreCoupons getStoreCoupons(int index) throws IndexOutOfBoundsException;

    public abstract boolean hasMoreResult();
}
