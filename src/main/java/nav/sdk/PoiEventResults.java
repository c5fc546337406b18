/*
 * Abstract query result that exposes three indexed collections. Each has a count and an accessor
 * by index, and each accessor declares IndexOutOfBoundsException.
 */
package nav.sdk;

public abstract class PoiEventResults extends QueryResult {
    protected PoiEventResults() {
    }

    public abstract int getPOICount();

    public abstract LayerWrapper getPoi(int i) throws IndexOutOfBoundsException;

    public abstract int getRouteCount();

    public abstract PriceInfo getSegment(int i) throws IndexOutOfBoundsException;

    public abstract int getEventCount();

    public abstract Poi getEventItem(int i) throws IndexOutOfBoundsException;
}
