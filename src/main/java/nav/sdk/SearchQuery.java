/*
 * Base class for search requests that carry a position, paging, language, endpoints and filters
 * for subclasses to send. The constructor sets defaults (page size 10, language en-US, maxResults
 * −1, style 1, screen mode "screen") and rejects any position that is not a GpsPosition or an
 * Address. setSearchStyle ties a query to an earlier QueryResult: styles 2 and 3 copy that
 * result's state and switch the screen mode to "more", while style 1 resets the state. The name,
 * category and sort setters write into params, which this class never assigns. Several getters
 * return fixed values.
 */
package nav.sdk;

import java.util.Vector;

public abstract class SearchQuery
{
    /**
     * This zero-length array is shared by every instance as the state used when there is none, so
     * getState never returns null.
     */
    private static final Object EMPTY_STATE;
    /**
     * Set to −1 here, and no method in this class changes it.
     */
    private int maxResults;
    private String language;
    private int pageSize;
    private GeoLocation position;
    protected String scheme;
    private Object state;
    private byte searchStyle;
    protected FilterList params;
    private Address startPoint;
    private Address endPoint;
    private boolean standalone;
    private boolean extendedDetails;
    private boolean skipCookie;
    public boolean enabled;
    private byte flagP;
    private KeyedPayload filter;
    private String screenMode;
    private String suffix;
    
    protected SearchQuery(final GeoLocation position) {
        this.maxResults = -1;
        this.language = "en-US";
        this.pageSize = 10;
        this.state = SearchQuery.EMPTY_STATE;
        this.searchStyle = 1;
        this.startPoint = null;
        this.endPoint = null;
        this.enabled = true;
        this.flagP = 0;
        this.screenMode = "screen";
        this.suffix = "";
        this.position = position;
        // A null position or any type other than GpsPosition or Address fails with
        // IllegalArgumentException.
        if (position != null && (position instanceof GpsPosition || position instanceof Address)) {
            return;
        }
        throw new IllegalArgumentException("Unknown position type");
    }
    
    public final byte[] getRouteID() {
        return null;
    }
    
    public final int getMaxResults() {
        return this.maxResults;
    }
    
    public final String getLanguage() {
        return this.language;
    }
    
    public final void setLanguage(final String language) {
        this.language = language;
    }
    
    public final int getPageSize() {
        return this.pageSize;
    }
    
    public final String getSuffix() {
        return this.suffix;
    }
    
    public final void setPageSize(final int pageSize) {
        this.pageSize = pageSize;
    }
    
    public final GeoLocation getPosition() {
        return this.position;
    }
    
    public final String getScheme() {
        return this.scheme;
    }
    
    /** Styles 2 and 3 continue from the state of a previous result. */
    public final void setSearchStyle(final byte searchStyle, final QueryResult queryResult) {
        // Only styles 1, 2 and 3 are accepted.
        if (searchStyle != 1 && searchStyle != 3 && searchStyle != 2) {
            throw new IllegalArgumentException("Unknown search style");
        }
        // The style is stored before the null check below, so a failed call with style 2 or 3
        // still changes searchStyle but leaves state and screenMode as they were.
        this.searchStyle = searchStyle;
        // Style 1 resets state to EMPTY_STATE but leaves screenMode alone, so a query once
        // switched to "more" stays that way.
        if (searchStyle != 3 && searchStyle != 2) {
            this.state = SearchQuery.EMPTY_STATE;
            return;
        }
        if (queryResult == null) {
            throw new IllegalArgumentException("ProxPOIInformation cannot be null.");
        }
        // A null result state is replaced with EMPTY_STATE so that state stays non-null.
        this.state = queryResult.getResult();
        if (this.state == null) {
            this.state = SearchQuery.EMPTY_STATE;
        }
        this.screenMode = "more";
    }
    
    public final byte getSearchStyle() {
        return this.searchStyle;
    }
    
    public final Object getState() {
        return this.state;
    }
    
    public final FilterList getParams() {
        return this.params;
    }
    
    public void setName(final String name) {
        // params is never assigned in this class, so a subclass must set it before setName,
        // setCategory or setSortBy, or these throw NullPointerException. The name and sort keys go
        // through putFilter, while category goes through addFilter.
        this.params.putFilter(new NameValuePair("name", name));
    }
    
    public final void setCategory(final String name) {
        this.params.addFilter(new NameValuePair("category", name));
    }
    
    public final void setEndpoints(final Address startPoint, final Address endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }
    
    public final Address getStartPoint() {
        return this.startPoint;
    }
    
    public final Address getEndPoint() {
        return this.endPoint;
    }
    
    /**
     * The first argument is not stored, so standalone is always false.
     */
    public final void setFlags(final boolean standalone, final boolean extendedDetails, final boolean skipCookie) {
        this.standalone = false;
        this.extendedDetails = extendedDetails;
        this.skipCookie = skipCookie;
    }
    
    public final boolean isStandalone() {
        return this.standalone;
    }
    
    public final boolean isExtendedDetails() {
        return this.extendedDetails;
    }
    
    public final boolean isSkipCookie() {
        return this.skipCookie;
    }
    
    /**
     * These getters return constants whatever the query's settings.
     */
    public final int getDistance() {
        return 0;
    }
    
    public final int getWidth() {
        return 0;
    }
    
    public final byte getSearchMode() {
        return 0;
    }
    
    public final Vector getPremiumPairs() {
        return null;
    }
    
    public final int getImageWidth() {
        return 0;
    }
    
    public final int getImageHeight() {
        return 0;
    }
    
    public final String getFormat() {
        return null;
    }
    
    public final boolean isPremiumPlacement() {
        return false;
    }
    
    public final void setSortBy(final String name) {
        this.params.putFilter(new NameValuePair("sort-by", name));
    }
    
    public final KeyedPayload getFilter() {
        return this.filter;
    }
    
    public final void setFilter(final KeyedPayload filter) {
        this.filter = filter;
    }
    
    /**
     * Starts as "screen" and becomes "more" only through setSearchStyle with style 2 or 3.
     */
    public final String getScreenMode() {
        return this.screenMode;
    }
    
    public final boolean isEnhancedPois() {
        return false;
    }
    
    public final boolean isFormatted() {
        return false;
    }
    
    public final boolean isSpellingSuggestions() {
        return false;
    }

    public final boolean isEnforceSliceSize() {
        return false;
    }
    
    static {
        // Runs once when the class loads, before any constructor assigns EMPTY_STATE to state.
        EMPTY_STATE = new byte[0];
    }
}
