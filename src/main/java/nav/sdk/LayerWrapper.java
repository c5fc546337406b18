/*
 * Presents a CouponList as a search result with a distance. The list is passed to the parent
 * constructor and to setPlace, and a typed reference is kept for getLayer.
 */
package nav.sdk;

public final class LayerWrapper extends SearchResult {
    private CouponList layer;

    public LayerWrapper(CouponList _layer, double distance) {
        super(_layer, distance);
        this.layer = _layer;
        setPlace(_layer);
    }

    @Override
    public final Place2 getPlace() {
        return super.getPlace();
    }

    public final CouponList getLayer() {
        return this.layer;
    }
}
