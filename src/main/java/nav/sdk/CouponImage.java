/*
 * A search result that also carries the coupon's image data.
 */
package nav.sdk;

public interface CouponImage extends ResultSource {

	ImageSource2 getImageData();
}
