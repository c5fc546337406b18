/*
 * Implements GeoLocation with fixed answers: zeros for numbers, null for objects and strings,
 * false for both isValid and isEmpty, 4 for getHeading, and an empty Vector for getAlternatives.
 */
package nav.sdk;

import java.util.Vector;

/**
 * Location that holds no data.
 */
public class NullLocation implements GeoLocation {


  public NullLocation(){

  }

  public double getLength() {
    return 0;
  }

  public double getHeading2() {
    return 0;
  }

  public byte[] getRouteID() {
    return null;
  }

  public String getDescription() {
    return null;
  }

  public boolean isValid() {
    return false;
  }

  public boolean isEmpty() {
    return false;
  }

  public short getHeading() {
    return 4;
  }

  public double getLatitude() {
    return 0;
  }

  public double getLongitude() {
    return 0;
  }

  public int getAccuracy() {
    return 0;
  }

  public long getTime() {
    return 0;
  }

  public String getId() {
    return null;
  }

  public String getType() {
    return null;
  }

  public PhoneNumber getAddress() {
    return null;
  }

  public GpsPosition getPosition() {
    return null;
  }

  /**
   * Builds a new vector on each call, so a caller that adds to it does not change later results.
   */
  public Vector getAlternatives() {
    return new Vector(2);
  }

  public GpsPosition getStart() {
    return null;
  }

  public GpsPosition getEnd() {
    return null;
  }

}
