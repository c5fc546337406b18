/*
 * Mutable record of one position fix: latitude, longitude, altitude, heading, horizontal velocity,
 * GPS time, satellite count, status, validity, accuracy, location type and source name. It is
 * built empty or as a copy of another fix, then filled through setters, none of which check ranges
 * or nulls.
 */
package nav.sdk;

public final class GpsFix2
{
  private double altitude;
  private double heading;
  private double horizontalVelocity;
  private double latitude;
  private double longitude;
  private long gpsTime;
  private int locationType;
  private int accuracy;
  private int satellites;
  private int status;
  private int valid;
  private String source;

  /**
   * Copies every field and shares the source string reference. A null argument copies nothing,
   * leaving the numbers at zero and the source null, unlike the no-argument constructor's empty
   * source.
   */
  public GpsFix2(GpsFix2 other)
  {
    if (other != null)
    {
      this.altitude = other.altitude;
      this.gpsTime = other.gpsTime;
      this.heading = other.heading;
      this.horizontalVelocity = other.horizontalVelocity;
      this.latitude = other.latitude;
      this.longitude = other.longitude;
      this.satellites = other.satellites;
      this.status = other.status;
      this.valid = other.valid;
      this.accuracy = other.accuracy;
      this.locationType = other.locationType;
      this.source = other.source;
    }
  }

  /**
   * Sets each field explicitly to zero or the empty string, so getSource returns "" rather than
   * null on a fresh fix.
   */
  public GpsFix2()
  {
    this.altitude = 0.0D;
    this.gpsTime = 0L;
    this.heading = 0.0D;
    this.horizontalVelocity = 0.0D;
    this.latitude = 0.0D;
    this.longitude = 0.0D;
    this.satellites = 0;
    this.status = 0;
    this.valid = 0;
    this.accuracy = 0;
    this.locationType = 0;
    this.source = "";
  }

  public final double getAltitude()
  {
    return this.altitude;
  }

  public final void setAltitude(double altitude)
  {
    this.altitude = altitude;
  }

  /**
   * Heading, velocity and altitude are stored as given, with no unit conversion or normalization,
   * so a heading of 370 stays 370.
   */
  public final double getHeading()
  {
    return this.heading;
  }

  public final void setHeading(double heading)
  {
    this.heading = heading;
  }

  public final double getHorizontalVelocity()
  {
    return this.horizontalVelocity;
  }

  public final void setHorizontalVelocity(double horizontalVelocity)
  {
    this.horizontalVelocity = horizontalVelocity;
  }

  public final double getLatitude()
  {
    return this.latitude;
  }

  public final void setLatitude(double latitude)
  {
    this.latitude = latitude;
  }

  public final double getLongitude()
  {
    return this.longitude;
  }

  public final void setLongitude(double longitude)
  {
    this.longitude = longitude;
  }

  public final int getNumberOfSatellites()
  {
    return this.satellites;
  }

  public final void setNumberOfSatellites(int satellites)
  {
    this.satellites = satellites;
  }

  public final int getStatus()
  {
    return this.status;
  }

  public final void setStatus(int status)
  {
    this.status = status;
  }

  public final int getValid()
  {
    return this.valid;
  }

  public final void setValid(int valid)
  {
    this.valid = valid;
  }

  public final long getGpsTime()
  {
    return this.gpsTime;
  }

  public final void setGpsTime(long gpsTime)
  {
    this.gpsTime = gpsTime;
  }

  public final void setAccuracy(int accuracy)
  {
    this.accuracy = accuracy;
  }

  public final int getAccuracy()
  {
    return this.accuracy;
  }

  public final void setLocationType(int locationType)
  {
    this.locationType = locationType;
  }

  public final int getLocationType()
  {
    return this.locationType;
  }

  /**
   * Accepts null, in which case getSource returns null too.
   */
  public final void setSource(String source)
  {
    this.source = source;
  }

  public final String getSource()
  {
    return this.source;
  }
}
