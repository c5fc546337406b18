/*
 * Mutable latitude and longitude pair that toXml writes as the lat and lon properties of a new
 * point element.
 */
package nav.sdk;

// Geographic point that can be written as a "point" XML element
public final class GeoPoint {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final XmlElement toXml() {
        XmlElement dataNode2 = new XmlElement("point");
        NameValuePair.setDoubleProperty(dataNode2, "lat", latitude);
        NameValuePair.setDoubleProperty(dataNode2, "lon", longitude);
        return dataNode2;
    }

    /**
     * Adds 25 to the coordinate sum truncated toward zero, so 40.7 and -74.0 sum to -33.3,
     * truncate to -33 and hash to -8.
     */
    @Override
    public final int hashCode() {
        return 25 + (int) (latitude + longitude);
    }
}
