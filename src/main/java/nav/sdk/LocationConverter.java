/*
 * Maps location data both ways: a parsed node's address and point children become a Location2, and
 * a Location2 becomes a location element with address and point children. The static parse builds
 * a PositionResult from an optional location child, an incomplete flag and an optional accuracy
 * attribute. resolveUrl joins a base with a relative URL or checks an absolute one against the
 * base.
 */
package nav.sdk;

/**
 * Converts between a parsed location node, a Location2 and a XmlElement. Each constructor fills
 * only the fields its own conversion method uses.
 */
public class LocationConverter {

    private AddressData addressInfo;
    private GeoPoint2 pointInfo;
    public String name;
    private Location2 location;

    /**
     * Takes the single address and point children and the name attribute, and hands each child
     * result to AddressData and GeoPoint2 without its own null check.
     */
    public LocationConverter(DataNode el) {
        DataNode addressNode = AnimationController.getOnlyChild(el, "address");
        this.addressInfo = new AddressData(addressNode);
        DataNode pointNode = AnimationController.getOnlyChild(el, "point");
        this.pointInfo = new GeoPoint2(pointNode);
        this.name = ParamUtil.getStringOrEmpty(el, "name");
    }

    // Converts the parsed address and point to a Location2
    public final Location2 toLocation() {
        Location2 loc = new Location2();
        // Type starts at 1. A non-empty cross street makes it 2, otherwise a non-empty airport
        // makes it 3, so a record with both is type 2.
        loc.setType(1);
        if (this.addressInfo.crossStreet != null && this.addressInfo.crossStreet.length() > 0) {
            loc.setType(2);
        } else if (this.addressInfo.airport != null && this.addressInfo.airport.length() > 0) {
            loc.setType(3);
        }
        loc.setAreaName(this.name);
        loc.setAddress(this.addressInfo.streetAddress);
        loc.setStreet(this.addressInfo.street);
        loc.setCrossStreet(this.addressInfo.crossStreet);
        loc.setCity(this.addressInfo.city);
        loc.setCounty(this.addressInfo.county);
        loc.setState(this.addressInfo.state);
        loc.setPostal(this.addressInfo.postalCode);
        loc.setCountry(this.addressInfo.country);
        loc.setAirport(this.addressInfo.airport);
        loc.updateLatLon(this.pointInfo.latitude, this.pointInfo.longitude);
        return loc;
    }

    public LocationConverter(Location2 loc) {
        this.location = loc;
    }

    // Converts Location2 to XmlElement
    public final XmlElement toXml() {
        Location2 locationVal = this.location;
        XmlElement rootNode = new XmlElement("location");

        // Add "name" attribute
        ParamUtil.addStringParam(rootNode, "name", locationVal.getAreaName());

        AddressData addressData = new AddressData(locationVal);
        // Each AddressData field goes into this element under a short key, such as sa for the
        // street address and xstr for the cross street.
        XmlElement addressNode = new XmlElement("address");

        // Add address fields
        ParamUtil.addStringParam(addressNode, "type", addressData.addressType);
        ParamUtil.addStringParam(addressNode, "sa", addressData.streetAddress);
        ParamUtil.addStringParam(addressNode, "xstr", addressData.crossStreet);
        ParamUtil.addStringParam(addressNode, "str", addressData.street);
        ParamUtil.addStringParam(addressNode, "city", addressData.city);
        ParamUtil.addStringParam(addressNode, "state", addressData.state);
        ParamUtil.addStringParam(addressNode, "postal", addressData.postalCode);
        ParamUtil.addStringParam(addressNode, "airport", addressData.airport);
        ParamUtil.addStringParam(addressNode, "county", addressData.county);
        ParamUtil.addStringParam(addressNode, "country", addressData.country);
        rootNode.addChild(addressNode);

        // The coordinates pass through a GeoPoint2 and are written as lat and lon properties of a
        // point child, matching the layout the node constructor reads back.
        GeoPoint2 geoPoint = new GeoPoint2(locationVal.getLatitude(), locationVal.getLongitude());
        XmlElement pointNode = new XmlElement("point");
        NameValuePair.setDoubleProperty(pointNode, "lat", geoPoint.latitude);
        NameValuePair.setDoubleProperty(pointNode, "lon", geoPoint.longitude);
        rootNode.addChild(pointNode);

        return rootNode;
    }

    // Parse root node and return PositionResult
    public static PositionResult parse(final DataNode root) {
        // Stays null when the root has no location child, so the result then carries only accuracy
        // and the incomplete flag.
        Location2 location = null;

        // Extract location node if present
        DataNode locNode = AnimationController.getOnlyChild(root, "location");
        if (locNode != null) {
            LocationConverter converter = new LocationConverter(locNode);
            location = converter.toLocation();
        }

        // Only the presence of an incomplete child counts, not its content.
        boolean incomplete = AnimationController.hasChild(root, "incomplete");

        // Stays PositionResult.UNSET unless the attribute exists; the parsed long is narrowed to
        // int and then to byte, so a value of 300 becomes 44.
        byte accuracy = PositionResult.UNSET;
        if (root.hasAttribute("accuracy")) {
            accuracy = (byte) (int) MapProjection.parseLongAttribute(root, "accuracy");
        }

        return new PositionResult(location, accuracy, incomplete);
    }

    private LocationConverter() {
    }

    // Prefixes relative URLs with the base; absolute URLs must start with the base
    public static String resolveUrl(String baseUrl, String relativeUrl) {
        // Null or empty input gives null rather than the bare base.
        if (relativeUrl == null || relativeUrl.length() == 0) {
            return null;
        }
        // A value without a scheme separator is appended to the base, so base "root/" with
        // "img.png" gives "root/img.png". A value containing the separator is returned unchanged
        // only when it starts with the base, otherwise null.
        int index = relativeUrl.indexOf("://");
        if (index == -1) {
            return baseUrl + relativeUrl;
        }
        return relativeUrl.startsWith(baseUrl) ? relativeUrl : null;
    }
}
