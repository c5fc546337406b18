package com.alvatec.search.coupons.coupon;

import com.alvatec.common.NBIListener;

/**
 * Receives each page of coupons found by a {@link CouponSearchRequest}.
 */
public interface CouponSearchListener extends NBIListener {
    void onStoreCoupon(CouponSearchInformation information, CouponSearchRequest request);
}
