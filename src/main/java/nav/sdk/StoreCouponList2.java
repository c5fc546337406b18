package nav.sdk;

import java.util.Vector;

public final class StoreCouponList2 extends ByteResult implements StoreCouponList {

	/**
	 * get the list size of Store Coupon
	 */
	public final int getStoreCouponCount() {
		return coupons.size();
	}

	/** get Store Coupon from the list */
	public final CouponSource2 getStoreCoupon(int position) {
		// Throws ArrayIndexOutOfBoundsException for positions outside 0 to count minus one.
		return (CouponSource2) coupons.elementAt(position);
	}



	Vector coupons = new Vector();

}
