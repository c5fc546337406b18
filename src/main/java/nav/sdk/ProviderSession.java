/*
 * Holds the checks a data session answers, plus static helpers that convert coupon data between
 * the public com.alvatec coupon classes and the internal Coupon3 and CouponSource records.
 * convertCoupon and convertStore wrap the public object as a view whose getters read it on every
 * call. toStoreCoupons and toStore build new public objects through their builders. Between them,
 * a null array becomes an empty Vector, while a null or empty Vector becomes a null array.
 */
package nav.sdk;

/**
 * One kind of data connection (session type 1 or 0) opened through a LocationProvider.
 */
public interface ProviderSession {
    boolean isConnected();

    /**
     * True while the connection is slowed (roaming), so retries wait twice as long.
     */
    boolean isThrottled();

    /*
     * Conversions between the public coupon data (com.alvatec.coupons.data) and the internal
     * coupon and store records that searches return and analytics events carry.
     */

    static Coupon3 convertCoupon(final com.alvatec.coupons.data.Coupon coupon) {
        // Nothing is copied here: each getter reads the wrapped coupon when it is called.
        return new Coupon3() {
            public String getTitle() { return coupon.getTitle(); }
            public String getDescription() { return coupon.getDescription(); }
            public String getConditions() { return coupon.getConditions(); }
            public String getId() { return coupon.getCouponId(); }
            // A missing start or expiration date reads as 0 rather than failing on null.
            public long getValidFrom() { return coupon.getStartDate() == null ? 0 : coupon.getStartDate().getTime(); }
            public long getValidUntil() { return coupon.getExpirationDate() == null ? 0 : coupon.getExpirationDate().getTime(); }
            public String getCurrency() { return coupon.getCurrency(); }
            public int getDiscountType() { return coupon.getDiscountType(); }
            public double getDiscountValue() { return coupon.getDiscountValue(); }
            public double getBuyValue() { return coupon.getBuyValue(); }
            public double getListValue() { return coupon.getListValue(); }
            public String getCode() { return coupon.getCouponCode(); }
            public String getDealUrl() { return coupon.getDealUrl(); }
            public ImageUrls getImage() { return coupon.getImageUrls(); }
            // Availability maps to terms and acquisition to locations, the reverse of the mapping
            // toStoreCoupons uses, so a round trip keeps each list in its field.
            public java.util.Vector getTerms() { return toVector(coupon.getCouponAvailability()); }
            public java.util.Vector getLocations() { return toVector(coupon.getCouponAcquisition()); }
        };
    }

    static CouponSource convertStore(final com.alvatec.coupons.data.Store store) {
        return new CouponSource() {
            public Place2 getDetails() {
                // A missing retailer place reads as null; otherwise the cast expects the public
                // place to wrap a Place2.
                return store.getRetailerPlace() == null ? null : (Place2) store.getRetailerPlace().getInternalObject();
            }
            public String getName() { return store.getRetailerName(); }
            public String getId() { return store.getRetailerID(); }
            public int getCouponCount() { return store.getCouponCount(); }
            // Broad categories, categories and subcategories map to terms, images and locations,
            // matching toStore in reverse.
            public java.util.Vector getTerms() { return toVector(store.getBroadCategories()); }
            public java.util.Vector getImages() { return toVector(store.getCategories()); }
            public java.util.Vector getLocations() { return toVector(store.getSubCategories()); }
            public ImageUrls getSummary() { return store.getImageURLs(); }
        };
    }

    static com.alvatec.coupons.data.StoreCoupons toStoreCoupons(CouponSource2 source) {
        // The store is built from the route template first; coupons are then added in index order
        // from 0 to getCouponCount() - 1.
        com.alvatec.coupons.data.StoreCoupons storeCoupons =
                new com.alvatec.coupons.data.StoreCoupons(toStore(source.getRouteTemplate()));
        for (int i = 0; i < source.getCouponCount(); i++) {
            Coupon3 c = source.getCouponAt(i);
            storeCoupons.addCoupon(new com.alvatec.coupons.data.Coupon.CouponBuilder()
                    .setTitle(c.getTitle()).setDescription(c.getDescription())
                    .setConditions(c.getConditions()).setCouponID(c.getId())
                    .setStartDate(c.getValidFrom()).setExpirationDate(c.getValidUntil())
                    .setCurrency(c.getCurrency()).setDiscountType(c.getDiscountType())
                    .setBuyValue(c.getBuyValue()).setListValue(c.getListValue())
                    .setDiscountValue(c.getDiscountValue()).setCouponCode(c.getCode())
                    .setDealUrl(c.getDealUrl()).setCouponAvailability(toArray(c.getTerms()))
                    .setCouponAcquisition(toArray(c.getLocations()))
                    .setImageURLs(toImageUrls(c.getImage())).buildCoupon());
        }
        return storeCoupons;
    }

    static com.alvatec.coupons.data.Store toStore(CouponSource source) {
        return new com.alvatec.coupons.data.Store.StoreBuilder()
                .setName(source.getName()).setId(source.getId()).setCount(source.getCouponCount())
                .setPlace(source.getDetails() == null ? null : new com.alvatec.map.data.Place(source.getDetails()))
                .setBroadCategories(toArray(source.getTerms())).setCategories(toArray(source.getImages()))
                .setSubCategories(toArray(source.getLocations()))
                .setImageURLs(toImageUrls(source.getSummary())).buildStore();
    }

    private static com.alvatec.coupons.data.ImageUrls toImageUrls(ImageUrls urls) {
        // Null image URLs stay null in the public object.
        if (urls == null) {
            return null;
        }
        com.alvatec.coupons.data.ImageUrls result = new com.alvatec.coupons.data.ImageUrls();
        result.setImageUrl(urls.getImageUrl());
        result.setSmallThumbUrl(urls.getSmallThumbUrl());
        result.setMediumThumbUrl(urls.getMediumThumbUrl());
        result.setLargeThumbUrl(urls.getLargeThumbUrl());
        return result;
    }

    private static String[] toArray(java.util.Vector v) {
        // An empty Vector becomes null, not an empty array, so an empty list from toVector comes
        // back as null after a round trip.
        if (v == null || v.isEmpty()) {
            return null;
        }
        String[] result = new String[v.size()];
        // Vector.copyInto throws ArrayStoreException if any element is not a String.
        v.copyInto(result);
        return result;
    }

    private static java.util.Vector toVector(String[] array) {
        java.util.Vector v = new java.util.Vector();
        // Checking the array inside the loop condition turns a null array into an empty Vector.
        for (int i = 0; array != null && i < array.length; i++) {
            v.addElement(array[i]);
        }
        return v;
    }
}
