/*
 * Dispatches request events: the coupon search result event, id 89, goes to the ResultListener
 * together with its request, and every other event goes to RequestEventAdapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class CouponSearchListener extends RequestEventAdapter {

    public CouponSearchListener(ResultListener listener) {
        super(listener);
    }

    /**
     * Handles the coupon search result; other events go to the base class.
     * 
     */
    @Override
    public final void onResult(com.jalnetec.nb.NBRequest source, int id, NBException ne, int delay,
            Object param) {
        // Id 89 is handled without checking ne; param must be a StoreCouponList and source a
        // ResultCallback3, or the casts throw ClassCastException.
        if (id == 89) {
            // Coupons Search result received.
            StoreCouponList results = (StoreCouponList) param;

            ResultCallback3 request = (ResultCallback3) source;

            StringBuffer sb = new StringBuffer("CouponSearchRequest: ");
            sb.append("count - ").append(results.getStoreCouponCount())
                    .append(" results;");
            sb.toString();

            if (listener != null) {
                ((ResultListener) listener).onResult(results, request);
            }
        } else {
            super.onResult(source, id, ne, delay, param);
        }
    }
}
