/*
 * Holds a latitude and longitude as an Address; only the constructor sets them, the type is fixed
 * at 1, and toString prints both values.
 */
package nav.sdk;

public final class GpsPoint implements Address
{
    private double latitude, longitude;

    public GpsPoint(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude()
    {
        return latitude;
    }

    public final double getLongitude()
    {
        return longitude;
    }

    /**
     * The point type (GeoLocation names it getHeading): every GpsPoint reports type 1.
     */
    public final short getHeading()
    {
        return 1;
    }

    @Override
    public final String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("GPSPoint (").append(latitude).append(", ").append(longitude).append(")");
        return sb.toString();
    }
}
