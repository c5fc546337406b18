package nav.sdk;

/**
 * This class encapsulates an area request to get nearby event venues
 */
public final class EventVenueRequest extends BaseRequest3
{

    /**
     * Construct an event venue request
     *
     * @param geoLocation    geographic location for search
     *
     */
    public EventVenueRequest(GeoLocation geoLocation)
    {
        super(geoLocation, new VenueFilter());
        // Set after the super call, so it replaces any value the base constructor assigned.
        scheme = "event-venue";
    }
}
