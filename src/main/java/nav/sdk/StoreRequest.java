package nav.sdk;

/**
 * This class extends the {@link CouponRequest2} class to write a store request.
 */
public final class StoreRequest extends CouponRequest2 {
    private RouteHolder storeData;

    /**
     * Constructor. Initialize storeData by {@code storeData}.
     *
     * @param storeData
     *            Data the request is written from
     * @param callback
     *            Listener passed to the super class
     */
    public StoreRequest(RouteHolder storeData, TransactionListener callback) {
        super(storeData, callback);
        // A typed reference is kept so writeBody can reach the RouteHolder accessors.
        this.storeData = storeData;
    }

    /**
     * This method is used to write a StoreRequest request. This method first
     * writes a "store-request" tag into parent tag, and then fills it with a
     * serial of LogUtil.writeXXX methods.
     *
     * @see nav.sdk.BaseRequest#writeRequest(nav.sdk.XmlElement)
     */
    @Override
    public void writeRequest(XmlElement parent) {
        XmlElement baseElement = new XmlElement("store-request");

        // The element is attached before it is filled. The order of the writes below sets the
        // order of its children.
        parent.addChild(baseElement);

        LogUtil.writeLocation(baseElement, storeData.getRouteInfo());
        LogUtil.writeRoute(baseElement, storeData);
        LogUtil.writeSliceFlag(baseElement, storeData);
        LogUtil.writeBundle(baseElement, storeData.getBus());
    }
}
