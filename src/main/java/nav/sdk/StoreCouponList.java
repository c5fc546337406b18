package nav.sdk;

/**
 * A list of store coupons.
 *
 * @see CouponSource2
 *
 */
public interface StoreCouponList extends ResultSource
{
	/**
	 * Get number of store coupons.
	 * <p>
	 * @return number of store coupons
	 */
	int getStoreCouponCount();

	/**
	 * Get a StoreCoupon.
	 * <p>
	 * @param iResultIndex 0-based index.
	 * <p>
	 * @return the store coupon at the given index
	 */
	CouponSource2 getStoreCoupon( final int iResultIndex );
}
