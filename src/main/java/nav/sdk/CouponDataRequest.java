/*
 * Runs a two-step coupon fetch. onResult(ContentHolder) builds a CouponRequest with this object as
 * its callback and starts it. When the reply arrives, onResult(Transaction, DataNode) turns each
 * store-coupon-data element into a CouponList2 holding its retailer header and Coupon2 entries,
 * gathers them into a StoreCouponList2 and hands that to the listener. The finally block always
 * reports completion to the base class.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

import java.util.Enumeration;
import java.util.Vector;

public final class CouponDataRequest extends RequestHandler2 implements
		ResultCallback3 {
	private ResultListener listener2;
	private CouponRequest couponRequest;

	public CouponDataRequest(ResultListener listener, NavEngine engine) {
		super(listener, engine);
		// The same listener goes to the base class, but is also kept here so the parsed results
		// can be delivered to it directly.
		this.listener2 = listener;
	}

	public void onResult(Transaction txn, DataNode node) {
		StoreCouponList2 results;
		NBException nbe = null;
		try {
			super.resetRequestState();
			results = new StoreCouponList2();
			// for each store-coupon-data element
			for (Enumeration e = node.getChildrenNamed("store-coupon-data"); e
					.hasMoreElements();) {
				DataNode eachStoreCouponsNode = (DataNode) e.nextElement();
				CouponList2 couponList = new CouponList2();
				couponList.coupons = new Vector();
				couponList.header = RetailerInfo.parseRetailerInfo(AnimationController
						.getOnlyChild(eachStoreCouponsNode, "store-data"));
				// for each coupon-data element
				for (Enumeration e2 = eachStoreCouponsNode
						.getChildrenNamed("coupon-data"); e2.hasMoreElements();) {
					couponList.coupons
							.addElement(Coupon2.fromElement((DataNode) e2
									.nextElement()));
				}
				results.coupons.addElement(couponList);
			}
			results.setResult(LogUtil.readIterResult(node));
			listener2.onResult(results, this);
		} catch (Exception e) {
			nbe = new NBException(NBException.NE_INTERNAL_ERROR, e);
		} finally {
			// nbe stays null when parsing and delivery succeed, so a non-null value reaches
			// onComplete only when an exception was caught above, including one thrown by the
			// listener itself.
			super.onComplete(nbe);
		}
	}

	public void onResult(ContentHolder result) {
		couponRequest = new CouponRequest(result, this);
		super.startRequest(couponRequest);
	}
}
