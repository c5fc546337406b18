package nav.sdk;

public final class TrafficIncidentRequest extends SearchQuery
{

    public TrafficIncidentRequest(GeoLocation gl)
    {
        super(gl);
        trafficType = "traffic-incident";
        params = new AllFilter();
    }
}
