package nav.sdk;

/**
 * Provides access to a list of coupons.
 */
public interface CouponSource2 {
    public CouponSource getRouteTemplate();
    /**
     * Gives the number of coupons that can be asked for through getCouponAt.
     */
    public int getCouponCount();
    public Coupon3 getCouponAt(int i);
}
