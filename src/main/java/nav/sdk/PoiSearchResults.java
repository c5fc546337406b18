/*
 * Abstract POI result set: a result count plus indexed access on top of QueryResult.
 */
package nav.sdk;

public abstract class PoiSearchResults extends QueryResult
{
    protected PoiSearchResults() {
        super();
    }
    
    public abstract int getResultCount();
    
    public abstract PoiResult getPoiResult(final int index) throws IndexOutOfBoundsException;
}
