/*
 * Adds a result callback that carries a coupon image and an element listener.
 */
package nav.sdk;

import com.jalnetec.nb.RequestListener;

public interface RequestListener3 extends RequestListener {
    void onResult(CouponImage image, ElementListener request);
}
