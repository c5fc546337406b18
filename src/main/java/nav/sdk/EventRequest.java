package nav.sdk;

/**
 * Request that submits an event to the server.
 * 
 */
public final class EventRequest extends BaseRequest3 {

    /**
     * Default Ctr. Associates this object with an {@link EventContentRequest}
     * object.
     * 
     * @param where
     *            the location information
     */
    public EventRequest(GeoLocation where) {
        // The setters cast getParams() to EventContentRequest, so it must stay the params type.
        super(where, new EventContentRequest());
        scheme = "event";
    }

    /**
     * The type of the event to be submitted.
     * 
     * @param event
     *            event type.
     */
    public void setEventType(String event) {
        ((EventContentRequest) super.getParams()).addFilter(new NameValuePair("event-type", event)); //$NON-NLS-1$
    }

    /**
     * Removes every event type set so far.
     */
    public void send() {
        ((EventContentRequest) super.getParams()).removeEventTypes();
    }

    /**
     * Additional information along the event type.
     * 
     * @param rating
     *            rating string.
     */
    public void setRating(String rating) {
        ((EventContentRequest) super.getParams()).addFilter(new NameValuePair("rating", rating)); //$NON-NLS-1$
    }
}
