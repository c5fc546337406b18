package nav.sdk;

/**
 * Base class for requests that carry a search filter.
 */

public abstract class BaseRequest3 extends SearchQuery {

    /**
     * Creates the request.
     * 
     * @param base
     *            an object from which the default search location can be
     *            obtained.
     * @param params
     *            a container holding search parameters.
     */
	BaseRequest3(GeoLocation base, FilterList params) {
        // The base object supplies the default search location for this request.
        super(base);
        // The container is stored by reference, so later changes the caller makes to it show up in
        // this request.
        this.params = params;
    }

    /**
     * Passes the given options to the search filter.
     * 
     * @param routeOptions
     *            the options to pass on.
     */
    public final void setRouteOptions(FilterList routeOptions) {
        ((SearchFilter3) super.getParams()).inheritIds(routeOptions);
    }

    /**
     * Sets the start time in milliseconds.
     * 
     * @param startTimeMillis
     *            Time in milliseconds since start of epoch.
     */
    public final void setStartTime(long startTimeMillis) {
        ((SearchFilter3) super.getParams()).setStartTime(startTimeMillis);
    }

    /**
     * Sets the end time in milliseconds.
     * 
     * @param timeoutMillis
     *            Time in milliseconds.
     */
    public final void setTimeout(long timeoutMillis) {
        ((SearchFilter3) super.getParams()).setEndTime(timeoutMillis);
    }
}
