package nav.sdk;

/**
 * GeoPoint is an object representation of geographical point
 * coordinates.
 * 
 */
public final class GeoPoint2 {

    /** latitude */
    public double latitude = -999d;
    /** longitude */
    public double longitude = -999d;
    
    /** Create a empty geographic point */
    public GeoPoint2(){
    }
    

    /**
     * Creates a GeoPoint with specified latitude and longitude.
     * 
     * @param lat
     *            Latitude
     * @param lon
     *            Longitude
     */
    public GeoPoint2(double lat, double lon) {
        // Values are stored without a range check.
        this.latitude = lat;
        this.longitude = lon;
    }
    
    /**
     * Creates a GeoPoint from another geo point object.
     * 
     * @param point
     *            A GeoPoint object.
     */
    public GeoPoint2(GeoPoint2 point) {
        // Copies the two values, so later changes to point do not affect this object. A null point
        // throws NullPointerException.
        this.latitude = point.latitude;
        this.longitude = point.longitude;
    }
    
    /**
     * Creates a GeoPoint from a DataNode object.
     * 
     * @param pointNode
     *            A DataNode object with Geo Point information.
     */
    public GeoPoint2(DataNode pointNode) {
        // Reads the same "lat" and "lon" keys that toQueryPoint writes, so a node built there
        // reads back.
        this.latitude = NameValuePair.getDoubleProperty(pointNode, "lat");
        this.longitude = NameValuePair.getDoubleProperty(pointNode, "lon");
   }
    
    /**
     * Returns the hash code of this GeoPoint.
     * 
     * @return The hash code of this GeoPoint.
     */
    @Override
    public final int hashCode() {
        // Truncates the sum of the coordinates. Lat 40.7 and lon -74.0 give 25 + (-33) = -8, and a
        // default point gives 25 - 1998 = -1973. Points whose sums truncate to the same integer
        // share a hash.
        return 25 + (int) (latitude + longitude);
    }

    /**
     * Generates a query point data node from the given location.
     * 
     * @param gp - The input location.
     * @return
     * The query point data node.
     */
    public static XmlElement toQueryPoint(Address gp) {
        // Builds a "point" node with the same "lat" and "lon" keys the DataNode constructor reads.
        XmlElement queryPoint = new XmlElement("point");
        NameValuePair.setDoubleProperty(queryPoint, "lat", gp.getLatitude());
        NameValuePair.setDoubleProperty(queryPoint, "lon", gp.getLongitude());
        return queryPoint;
    }
}
