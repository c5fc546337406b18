/*
 * Declares only accessor methods, through which callers read a coupon source's details, identity,
 * counts and untyped vectors.
 */
package nav.sdk;

import java.util.Vector;

public interface CouponSource {

    Place2 getDetails();

    java.lang.String getName();

    String getId();

    int getCouponCount();

    Vector getTerms();

    Vector getImages();

    java.util.Vector getLocations();

    ImageUrls getSummary();
}
