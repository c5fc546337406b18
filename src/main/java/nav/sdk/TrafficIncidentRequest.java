package nav.sdk;

public final class TrafficIncidentRequest extends SearchQuery
{

    public TrafficIncidentRequest(GeoLocation gl)
    {
        super(gl);
        scheme = "traffic-incident";
        params = new AllFilter();
    }
}
