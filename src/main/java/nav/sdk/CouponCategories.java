package nav.sdk;

import java.util.Vector;

/**
 * CouponCategories provides access to coupon-related information 
 */
public final class CouponCategories implements SearchResponse{
	
	private Vector broadCategories = new Vector();
	private Vector categories = new Vector();
	private Vector subCategories = new Vector();
	

	/**
	 * Each vector is filled from the section by element name and its text element name. The
	 * getters hand out these same vectors, so a caller's changes show up here.
	 */
	public CouponCategories(final DataNode section) {
		LogUtil.collectElements(section, broadCategories, "coupon-broad-category",
					                         "coupon-broad-category-text");

		LogUtil.collectElements(section, categories, "coupon-category",
				                          "coupon-category-text");

		LogUtil.collectElements(section, subCategories, "coupon-sub-category",
				                         "coupon-sub-category-text");
	}
	
	/**
	 * Get a vector of all coupon broad categories   
	 * @return A vector of all coupon broad categories
	 */
	public final Vector getBroadCategories() {
		return broadCategories;
	}
	/**
	 * Get a vector of all coupon categories   
	 * @return A vector of all coupon categories
	 */
	public final Vector getCategories() {
		return categories;
	}
	/**
	 * Get a vector of all coupon sub categories   
	 * @return A vector of all coupon sub categories
	 */
	public final Vector getSubCategories() {
		return subCategories;
	}
	
}
