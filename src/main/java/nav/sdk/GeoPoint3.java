/*
 * Holds a latitude/longitude pair fixed at construction, plus a scale that nothing in this class
 * changes from its initial 1.0.
 */
package nav.sdk;

public final class GeoPoint3
{
    //region Fields
    private double latitude;
    private double longitude;
    private float scale = 1.0f;
    private boolean enabled = false;

    //endregion


    //region Ctor

    public GeoPoint3(double lat, double lon)
    {
        latitude = lat;
        longitude = lon;
    }

    //endregion


    //region Public

    public final double getLatitude()
    {
        return latitude;
    }

    public final double getLongitude()
    {
        return longitude;
    }

    public final float getScale()
    {
        return scale;
    }

    //endregion
}
