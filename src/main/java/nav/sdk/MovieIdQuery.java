package nav.sdk;

/**
 * This class extends {@link AbstractSession} and stores/manages the current
 * movie query state. It starts with the "showing" filter "NowInTheater", the
 * "sort-by" filter "MostPopular" and the "genre" filter "All".
 */
public final class MovieIdQuery extends AbstractSession {
    /**
     * Constructor. This method calls {@link #addShowing(String)},
     * {@link #addSortBy(String)}, {@link #addGenre(String)} and
     * {@link #addUserSource(byte)} to initialize a MovieIdQuery instance. The
     * movie filter is initially set to "NowInTheater", the sort filter is set to
     * "MostPopular" and the genre filter is "All".
     *
     * @see nav.sdk.MovieIdQuery#addShowing(String)
     * @see nav.sdk.MovieIdQuery#addGenre(String)
     * @see nav.sdk.MovieIdQuery#addSortBy(String)
     * @see nav.sdk.FilterList#addUserSource(byte)
     */
    public MovieIdQuery() {
        // Every filter must be in place before addUserSource runs.
        addShowing("NowInTheater");
        addSortBy("MostPopular");
        addGenre("All");
        addUserSource((byte) 0);
    }

    /**
     * This method is to get a key for the id property. This method returns
     * "movie-id".
     *
     * @see nav.sdk.AbstractSession#idKey()
     */
    @Override
    protected final String idKey() {
        return "movie-id";
    }

    /**
     * This method is used to replace the genre filter. It first calls
     * {@link FilterList#putFilter(nav.sdk.NameValuePair)} with the genre
     * "All", and then adds the new genre filter.
     *
     * @param genre
     *            New genre filter
     */
    public final void addGenre(String genre) {
        // The genre is reset to All first, and then the requested genre is added.
        putFilter(new NameValuePair("genre", "All"));
        addFilter(new NameValuePair("genre", genre));
    }

    /**
     * This method is used to add a sort filter to filter list.
     *
     * @see nav.sdk.FilterList#addFilter(nav.sdk.NameValuePair)
     *
     * @param sortBy
     *            Sort filter
     */
    public final void addSortBy(String sortBy) {
        addFilter(new NameValuePair("sort-by", sortBy));
    }

    /**
     * This method is used to add a showing filter to filter list.
     *
     * @see nav.sdk.FilterList#addFilter(nav.sdk.NameValuePair)
     *
     * @param showing
     *            Showing filter
     */
    public final void addShowing(String showing) {
        addFilter(new NameValuePair("showing", showing));
    }

    /**
     * This method is used to remove the "showing" filters from the filter list.
     *
     * @see nav.sdk.AbstractSession#removeFilterByKey(String key)
     */
    private void clearShowing() {
        // Loops until nothing is left to remove, so duplicate showing entries are all removed.
        while (removeFilterByKey("showing")) {
        }
    }

    /**
     * This method is to set the start time of the period for which sessions
     * should be returned. All the showing filters are removed before set the
     * start time. After setting the start time, if no end time is set, then call
     * {@link #setEndTime(long)} with the start time.
     *
     * @param startTime
     *            Time of day to start hour
     */
    @Override
    public final void setStartTime(long startTime) {
        // A time range and a showing filter are exclusive, so the showing filters are dropped
        // first.
        clearShowing();
        super.setStartTime(startTime);
        // The two setters call each other. That ends only because the super call has already
        // stored this key, so the second call finds it and stops. For example, setStartTime(t)
        // with no end time also sets the end to t.
        if (indexOf("end-time") == -1) {
            setEndTime(startTime);
        }
    }

    /**
     * This method is to set the end time of the period for which sessions
     * should be returned. All the showing filters are removed before set the end
     * time. After setting the end time, if no start time is set, then call
     * {@link #setStartTime(long)} with the end time.
     *
     * @param endTime
     *            End of the period
     */
    @Override
    public final void setEndTime(long endTime) {
        clearShowing();
        super.setEndTime(endTime);
        // Mirror of setStartTime: an end time set alone also becomes the start time.
        if (indexOf("start-time") == -1) {
            setStartTime(endTime);
        }
    }
}
