package nav.sdk;

import com.alvatec.map.data.Image;
import com.alvatec.map.search.image.LoadImageInformation;

/**
 * A LoadImageInformation which retrieve from image data within the given
 * CouponImage
 */
public final class CouponImageInfo implements LoadImageInformation
{
	private CouponImage coupon;

	/**
	 * initialize from coupon--throw exception if coupon is null
	 *
	 * @param coupon
	 * @throws IllegalArgumentException
	 */
	public CouponImageInfo(CouponImage coupon)
			throws IllegalArgumentException
	{
		// Rejecting null here means later calls can use coupon without checking it.
		if (coupon == null)
			throw new IllegalArgumentException("Passed reference cannot be null");

		this.coupon = coupon;
	}

	public final Image getImage() throws IllegalArgumentException
	{
		// Missing image data raises IllegalArgumentException rather than a NullPointerException.
		// getImageData is called once for the check and twice more for the image.
		if (coupon.getImageData() == null)
		{
			throw new IllegalArgumentException("jccCouponImage is null!");
		}
		return new Image(coupon.getImageData().getImageUrl(),
			coupon.getImageData().getImageBinary());
	}
}
