package nav.sdk;

public final class TrafficIncidentRequest extends SearchQuery
{

    public TrafficIncidentRequest(GeoLocation gl)
    {
        super(gl);
        scheme = "traffic-incident";
        params = new AllFilter();
    }

    /**
     * The part of each incident to return ("d": with its details), sent as a search filter pair.
     */
    public final void setSubset(String subset)
    {
        params.putFilter(new NameValuePair("subset", subset));
    }

    /**
     * The incident attributes to return, as bit flags, sent as a search filter pair.
     */
    public final void setAttributes(int attributes)
    {
        params.putFilter(new NameValuePair("attributes", Integer.toString(attributes)));
    }
}
