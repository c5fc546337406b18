package nav.sdk;

import java.util.Vector;

/**
 * Collection of PoiEntry data objects that offer coupons.
 */
public final class CouponList extends Place2 {
    /**
     * Starts with room for one entry and grows on demand.
     */
    private Vector coupons = new Vector(1);

    /**
     * Gets the number of coupons in this coupon list.
     * 
     * @return the number of coupons in this coupon list.
     */
   public final int getSize() {
        return coupons.size();
    }

    /**
     * Gets a coupon.
     * 
     * @param i index of the coupon.
     * @return PoiEntry corresponding to the coupon object at specified index.
     * @exception IndexOutOfBoundsException
     *                if the index is out of range (index &lt; 0 || index &gt;=
     *                getSize()).
     */
   public final PoiEntry getCoupon(int i) throws IndexOutOfBoundsException {
        // elementAt throws ArrayIndexOutOfBoundsException, a subclass of the declared exception,
        // for any index outside 0 to getSize() - 1.
        return (PoiEntry) coupons.elementAt(i);
    }

    /**
     * Adds a coupon to the coupon list.
     */
   public final void addCoupon(PoiEntry i) {
        // Nulls and duplicates are accepted as they are.
        coupons.addElement(i);
    }
}
