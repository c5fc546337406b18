/*
 * Groups the key string and three value strings for coupon availability. The private constructor
 * prevents instances.
 */
package com.alvatec.coupons.data;

/**
 * Defines the constant for coupon availability {@link Coupon}.
 */
public class CouponAvailability {

    public static final String COUPON_AVAILABILITY_KEY = "coupon_availability";
    public static final String COUPON_AVAILABILITY_ECOMMERCE = "e-commerce";
    public static final String COUPON_AVAILABILITY_LOCAL = "local";
    public static final String COUPON_AVAILABILITY_NATIONAL = "national";

    private CouponAvailability() {
    }
}
