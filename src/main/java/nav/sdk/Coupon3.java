/*
 * Read-only view of one coupon: text fields, validity bounds, currency, discount type and amounts,
 * a code, a deal link, an image, and vectors of terms and locations.
 */
package nav.sdk;

import java.util.Vector;

/**
 * Coupon data.
 */
public interface Coupon3 {
	public String getTitle();

	public String getDescription();

	public String getConditions();

	public String getId();

	public long getValidFrom();

	public long getValidUntil();

	public String getCurrency();

	public int getDiscountType();

	public double getDiscountValue();

	public double getBuyValue();

	public double getListValue();

	public String getCode();

	public String getDealUrl();

	public ImageUrls getImage();

	public Vector getTerms();

	public Vector getLocations();
}
