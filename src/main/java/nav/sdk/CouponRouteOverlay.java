/*
 * Wraps a StepList as a search result, keeping it as the source and also installing it as the
 * result's place.
 */
package nav.sdk;

public final class CouponRouteOverlay extends SearchResult {
    private StepList source;

    public CouponRouteOverlay(StepList routeCoupon, double cellSize) {
        super(routeCoupon, cellSize);
        this.source = routeCoupon;
        this.setPlace(routeCoupon);
    }

    /**
     * Gets place on map.
     * 
     */
    @Override
    public final Place2 getPlace() {
        return super.getPlace();
    }

    public final StepList getSource() {
        return source;
    }

}
