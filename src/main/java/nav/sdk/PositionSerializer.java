package nav.sdk;

/**
 * Writes a location as a "point" element whose "lat" and "lon" are decimal text.
 */
public final class PositionSerializer {

    private PositionSerializer() {
    }

    private PairList searchFilter;

    /**
     * A spelling suggestion: the search filter the server proposes in place of the one sent.
     */
    public PositionSerializer(PairList searchFilter) {
        this.searchFilter = searchFilter;
    }

    public final PairList getSearchFilter() {
        return this.searchFilter;
    }

    public static XmlElement buildPositionElement(GeoLocation location) {
        XmlElement point = new XmlElement("point");
        point.putString("lat", Double.toString(location.getLatitude()));
        point.putString("lon", Double.toString(location.getLongitude()));
        return point;
    }
}
