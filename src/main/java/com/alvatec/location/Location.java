package com.alvatec.location;

/**
 *
 * An instance of this class represents a geographical location.
 *
 */
public class Location {
    /**
     * Bit flags for the valid mask, combined with bitwise OR. For example, VALID_LATITUDE |
     * VALID_LONGITUDE = 0x3, and all eight flags together give 0xFF.
     */
    public static final int VALID_NONE = 0x0;
    public static final int VALID_LATITUDE = 0x1;
    public static final int VALID_LONGITUDE = 0x2;
    public static final int VALID_ALTITUDE = 0x4;
    public static final int VALID_HEADING = 0x8;
    public static final int VALID_HORIZONTAL_VELOCITY = 0x10;
    public static final int VALID_UTC_OFFSET = 0x20;
    public static final int VALID_SATELLITE_COUNT = 0x40;
    public static final int VALID_ACCURACY = 0x80;
    /**
     * Values for locationType, separate from the valid mask.
     */
    public static final int FIX_TYPE_UNDEFINED = 0;
    public static final int FIX_TYPE_GPS = 1;  
    public static final int FIX_TYPE_NETWORK = 2;
    private int locationType;
    
    private double altitude;
    private long gpsTime;
    private double heading;
    private double horizontalVelocity;
    private double latitude;
    private double longitude;
    private int numberOfSatellites;
    private int status;
    private int valid;
    private int accuracy;

    /**
     * Copies every field, including the valid mask and the fix type. A null argument gives the
     * same all-zero state as the no-argument constructor.
     */
    public Location(Location location) {
        if (location != null) {
            altitude = location.getAltitude();
            gpsTime = location.getGpsTime();
            heading = location.getHeading();
            horizontalVelocity = location.getHorizontalVelocity();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            numberOfSatellites = location.getNumberOfSatellites();
            status = location.getStatus();
            valid = location.getValid();
            accuracy = location.getAccuracy();
            locationType = location.getLocationType();
        }
    }

    /**
     * All fields start at zero, so valid is VALID_NONE and locationType is FIX_TYPE_UNDEFINED.
     */
    public Location() {
        altitude = 0;
        gpsTime = 0;
        heading = 0;
        horizontalVelocity = 0;
        latitude = 0;
        longitude = 0;
        numberOfSatellites = 0;
        status = 0;
        valid = VALID_NONE;
        accuracy = 0;
        locationType = FIX_TYPE_UNDEFINED;
    }
    
    /**
     * Returns the altitude value of the location in meters above sea level.
     *
     * @return the altitude
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * Sets the altitude of this location.
     *
     * @param altitude the altitude to set
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * @return the heading
     */
    public double getHeading() {
        return heading;
    }

    /**
     * Sets the heading of this location.
     *
     * @param heading the heading to set
     */
    public void setHeading(double heading) {
        this.heading = heading;
    }

    /**
     * @return the horizontalVelocity
     */
    public double getHorizontalVelocity() {
        return horizontalVelocity;
    }

    /**
     * Sets the horizontal velocity of this location.
     *
     * @param horizontalVelocity the horizontalVelocity to set
     */
    public void setHorizontalVelocity(double horizontalVelocity) {
        this.horizontalVelocity = horizontalVelocity;
    }

    /**
     * Returns the latitude value of this location.
     *
     * @return the latitude
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Sets the latitude of this location.
     *
     * @param latitude the latitude to set
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns the longitude value of this location.
     *
     * @return the longitude
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Sets the longitude of this location.
     *
     * @param longitude the longitude to set
     */
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return the numberOfSatellites
     */
    public int getNumberOfSatellites() {
        return numberOfSatellites;
    }

    /**
     * Set the number of satellites
     *
     * @param numberOfSatellites the numberOfSatellites to set
     */
    public void setNumberOfSatellites(int numberOfSatellites) {
        this.numberOfSatellites = numberOfSatellites;
    }

    /**
     * Returns the status of this location.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status of nbi location.
     *
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the valid mask of this location, i.e., a bitwise-OR composition of
     * VALID_ constants.
     *
     * @return This location's valid bits from bitwise-OR composition of VALID_
     * constants.
     */
    public int getValid() {
        return valid;
    }

    /**
     * Sets the valid mask of this location, i.e., a bitwise-OR composition of
     * VALID_ constants.
     *
     * @param valid the valid to set
     */
    public void setValid(int valid) {
        // Replaces the whole mask. To mark one more field valid, pass getValid() ORed with its
        // VALID_ flag. Bits are not checked against the VALID_ constants.
        this.valid = valid;
    }

    /**
     * Returns the time the location was acquired in number of milliseconds.
     *
     * @return the gpsTime
     */
    public long getGpsTime() {
        return gpsTime;
    }

    /**
     * Sets the gpsTime of this location.
     *
     * @param gpsTime the gpsTime to set in number of milliseconds
     */
    public void setGpsTime(long gpsTime) {
        this.gpsTime = gpsTime;
    }
    
    /**
     * Sets the accuracy of this location.
     *
     * @param accuracy
     */    
    public void setAccuracy(int accuracy){
        this.accuracy = accuracy;
    }
    
    /**
     * Returns the accuracy of this location.
     *
     * @return the accuracy of location
     */
    public int getAccuracy(){
        return accuracy;
    }
    
    /**
     * Any int is stored; the value is not checked against the FIX_TYPE_ constants.
     */
    public void setLocationType(int type){
        locationType = type;
    }
    
    /**
     * Returns value indicating the type of location retrieved
     * 
     * @return value indicating the type of location retrieved, one of {FIX_TYPE_UNDEFINED, FIX_TYPE_GPS, FIX_TYPE_NETWORK }  
     */
    public int getLocationType(){
        return locationType;
    }
    
}
