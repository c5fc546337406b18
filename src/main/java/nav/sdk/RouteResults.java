/*
 * Declares, for subclasses to fill in, a counted, indexed list of CouponRouteOverlay results plus
 * start and end FuelSettings.
 */
package nav.sdk;

public abstract class RouteResults extends ResultSet2 {

    protected RouteResults() {
    }

    @Override
    public abstract int getResultCount();

    public abstract CouponRouteOverlay getResult2(int i) throws IndexOutOfBoundsException;

    public abstract FuelSettings getStartRoute();

    public abstract FuelSettings getEndRoute();
}
