package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * Event 23 goes to onSearchResult; every other event is handled by EventSearchBase.
 */
public final class EventSummarySearchListener extends SearchEventAdapter {
    /**
     * Creates the listener.
     * 
     * @param requestCallback
     *            the callback notified with the search result.
     */
    public EventSummarySearchListener(EventSearchListener requestCallback) {
        super(requestCallback);
    }

    /**
     * Called when search result is received.
     * 
     * @param results
     *            the results from the server.
     * @param request
     *            the request object.
     */
    @Override
    protected final void onSearchResult(PoiEventResults results,
            BasePlugin request) {

        String message = "EventSummarySearch got " + results.getRouteCount()
                + " results.";
        // When no listener is set, the result is dropped without error.
        if (listener!=null)
        {
            ((EventSearchListener) listener).onSearchResult(results, request);
        }
    }

    /**
     * Handles an event; event ID 23 carries the search result, all other
     * events go to the base class.
     * 
     * @param source
     *            The producer of the event.
     * @param id
     *            The event ID.
     * @param ne
     *            Error of the event.
     * @param delay
     *            Estimated delay in milliseconds before failure.
     * @param param
     *            The return object.
     */
    @Override
    public final void onResult(com.jalnetec.nb.NBRequest source, int id,
            NBException ne, int delay, Object param) {
        // For ID 23, param must be a PoiEventResults and source a BasePlugin, otherwise the casts
        // throw ClassCastException. Errors and all other IDs go to the base class.
        if (id == 23 && ne == null) {
            onSearchResult((PoiEventResults) param, (BasePlugin) source);
        } else {
            super.onResult(source, id, ne, delay, param);

        }
    }

}
