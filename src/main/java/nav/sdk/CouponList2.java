package nav.sdk;

import java.util.Vector;

/**
 * Holds Coupon data.
 */
public final class CouponList2 implements CouponSource2 {

	/**
	 * Set directly by nav.sdk code. coupons must be assigned before the count or item getters are
	 * used.
	 */
	CouponSource header;

	Vector coupons;

	/**
	 * Returns the header of this coupon list.
	 * 
	 * @return the header.
	 */
	public final CouponSource getRouteTemplate() {
		return header;
	}

	public final int getCouponCount() {
		return coupons.size();
	}

	public final Coupon3 getCouponAt(int index) {
		return (Coupon3) coupons.elementAt(index);
	}
}
