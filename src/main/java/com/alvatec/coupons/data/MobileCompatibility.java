/*
 * Defines the mobile compatibility key plus five rating strings from great down to na. Unlike
 * CouponAvailability, it declares no private constructor.
 */
package com.alvatec.coupons.data;

/**
 * Defines the constant for coupon mobile compatibility {@link Coupon}.
 */
public class MobileCompatibility {

    public static final String MOBILE_COMPATIBILITY_KEY = "mobile_compatibility";
    public static final String MOBILE_COMPATIBILITY_GREAT = "great";
    public static final String MOBILE_COMPATIBILITY_GOOD = "good";
    public static final String MOBILE_COMPATIBILITY_FAIR = "fair";
    public static final String MOBILE_COMPATIBILITY_POOR = "poor";
    public static final String MOBILE_COMPATIBILITY_NA = "na";
}
