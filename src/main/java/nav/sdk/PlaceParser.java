package nav.sdk;

/**
 * Reads a "place" element: its "name", and a "location" child whose "street", "city", "state",
 * "postal" and "country" attributes are text and whose "lat" and "lon" are decimal text.
 */
public final class PlaceParser {

    private PlaceParser() {
    }

    private Location2 source;
    private Range range;
    private GeoLocation position;

    /**
     * A geocode query: the address to look up, the slice of matches wanted, and an optional
     * position (null for none) that the matches should be near.
     */
    public PlaceParser(Location2 source, Range range, GeoLocation position) {
        this.source = source;
        this.range = range;
        this.position = position;
    }

    public final Location2 getSource() {
        return this.source;
    }

    public final Range getRange() {
        return this.range;
    }

    public final GeoLocation getPosition() {
        return this.position;
    }

    /**
     * Reads a traffic incident: the place as parsePlace reads it, and from an optional
     * "traffic-incident" child its type, severity, road, description and start and end times.
     */
    public static Incident parseTrafficIncident(DataNode node) {
        Incident incident = new Incident();
        incident.copyFrom(parsePlace(node));
        DataNode detail = AnimationController.getOnlyChild(node, "traffic-incident");
        if (detail != null) {
            incident.setType((int) MapProjection.parseLongAttribute(detail, "type"));
            incident.setSeverity((int) MapProjection.parseLongAttribute(detail, "severity"));
            incident.setRoad(ParamUtil.getStringOrEmpty(detail, "road"));
            incident.setDescription(ParamUtil.getStringOrEmpty(detail, "description"));
            incident.setStartTime(MapProjection.parseLongAttribute(detail, "start-time"));
            incident.setEndTime(MapProjection.parseLongAttribute(detail, "end-time"));
        }
        return incident;
    }

    public static Place2 parsePlace(DataNode node) {
        Location2 location = new Location2();
        DataNode loc = AnimationController.getOnlyChild(node, "location");
        if (loc != null) {
            location.setStreet(ParamUtil.getStringOrEmpty(loc, "street"));
            location.setCity(ParamUtil.getStringOrEmpty(loc, "city"));
            location.setState(ParamUtil.getStringOrEmpty(loc, "state"));
            location.setPostal(ParamUtil.getStringOrEmpty(loc, "postal"));
            location.setCountry(ParamUtil.getStringOrEmpty(loc, "country"));
            location.setLatitude(Double.parseDouble(ParamUtil.getString(loc, "lat")));
            location.setLongitude(Double.parseDouble(ParamUtil.getString(loc, "lon")));
        }
        return new Place2(ParamUtil.getStringOrEmpty(node, "name"), location);
    }

    /**
     * Writes a place the way parsePlace reads it: its name, and a location child with the address
     * and the coordinates as text.
     */
    public static XmlElement placeToElement(Place2 place) {
        XmlElement element = new XmlElement("place");
        ParamUtil.addStringParam(element, "name", TextUtils.nullToEmpty(place.getName()));
        Location2 location = place.getLocation();
        if (location != null) {
            XmlElement loc = new XmlElement("location", element);
            ParamUtil.addStringParam(loc, "street", TextUtils.nullToEmpty(location.getStreet()));
            ParamUtil.addStringParam(loc, "city", TextUtils.nullToEmpty(location.getCity()));
            ParamUtil.addStringParam(loc, "state", TextUtils.nullToEmpty(location.getState()));
            ParamUtil.addStringParam(loc, "postal", TextUtils.nullToEmpty(location.getPostalCode()));
            ParamUtil.addStringParam(loc, "country", TextUtils.nullToEmpty(location.getCountry()));
            ParamUtil.addStringParam(loc, "lat", Double.toString(location.getLatitude()));
            ParamUtil.addStringParam(loc, "lon", Double.toString(location.getLongitude()));
        }
        return element;
    }
}
