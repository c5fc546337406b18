package nav.sdk;

/** Geo coordinate system */
public interface GeoLocation {

    /**
     * Returns latitude value.
     * 
     * @return Latitude value.
     */
    public double getLatitude();

    /**
     * Returns longitude value.
     * 
     * @return Longitude value.
     */
    public double getLongitude();

    /**
     * Returns heading value.
     * 
     * @return Heading value.
     */
    public short getHeading();

}
