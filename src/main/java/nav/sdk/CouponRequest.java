package nav.sdk;

/**
 * Class to encapsulate requesting coupons associated with a venue.
 * 
 *
 */
public final class CouponRequest extends CouponRequest2 {

    private ContentHolder source;
	
    /**
     * Creates an object to request coupons for the given venue.
     * @param venueIn the venue to request coupons for
     */
    public CouponRequest(ContentHolder venueIn, TransactionListener listener) {
        super(venueIn,listener);
        // Kept as a ContentHolder so serialize can use its getters.
        source = venueIn;
    }
    

    /**
     * Adds a "coupon-request" child to the passed node that
     * describes this coupon request.
     * <p>
     * This method has no side-effects on the instance.
     *
     * @param target the node to store the serialized form of
     * this request to.
     */
    @Override
    public final void writeRequest(XmlElement target) {
        // Each call appends another "coupon-request" child, so serializing twice into one target
        // yields two children.
        XmlElement venue = new XmlElement("coupon-request");
        target.addChild(venue);
        
        LogUtil.writeLocation(venue, source.getContent());
        LogUtil.writeRoute(venue, source);
        LogUtil.writeSliceFlag(venue, source);
        LogUtil.writeBundle(venue,source.getBus());
    }
}
