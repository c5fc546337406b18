package com.alvatec.coupons.data;

/**
 * Defines the constant for discount type of {@link Coupon}.
 */

public final class DiscountType {
    /**
     * Not instantiable. Coupon stores these values as int, and CouponBuilder defaults to 0.
     */
    private DiscountType() {
    }

    /**
     * Defines discount type is unspecified.
     */
    public static final int DISCOUNT_TYPE_UNSPECIFIED = 0;

    /**
     * Defines discount type is AmountOff.
     */
    public static final int DISCOUNT_TYPE_AMOUNT_OFF = 1;

    /**
     * Defines discount type is PercentageOff.
     */
    public static final int DISCOUNT_TYPE_PERCENTAGE_OFF = 2;
}
