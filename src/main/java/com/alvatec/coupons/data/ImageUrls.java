/*
 * Mutable holder for four image addresses: a full image plus small, medium and large thumbnails.
 * It implements nav.sdk.ImageUrls, so the same object can be passed where that SDK type is
 * expected.
 */
package com.alvatec.coupons.data;

/**
 * Holds the image URLs of a coupon.
 * 
 */
public class ImageUrls implements nav.sdk.ImageUrls {
	/**
	 * Every field may be null, and Coupon.toByteArray() writes all four in declaration order.
	 */
	private String imageUrl;
	private String smallThumbUrl;
	private String mediumThumbUrl;
	private String largeThumbUrl;

	public String getImageUrl() {
		return this.imageUrl;
	}

	public String getSmallThumbUrl() {
		return this.smallThumbUrl;
	}

	public String getMediumThumbUrl() {
		return this.mediumThumbUrl;
	}

	public String getLargeThumbUrl() {
		return this.largeThumbUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSmallThumbUrl(String smallThumbUrl) {
		this.smallThumbUrl = smallThumbUrl;
	}

	public void setMediumThumbUrl(String mediumThumbUrl) {
		this.mediumThumbUrl = mediumThumbUrl;
	}

	public void setLargeThumbUrl(String largeThumbUrl) {
		this.largeThumbUrl = largeThumbUrl;
	}
}
