/*
 * Holds one position fix, built either empty with -999.0 markers or by decoding a fixed 19-byte
 * record. The byte constructor reads time, scaled latitude and longitude, heading, speed and three
 * uncertainty bytes, and turns the all-ones value of heading, speed and each uncertainty byte into
 * a marker. Each setter except setValid drops rawData, so rawData is only kept while the fields
 * still equal what was decoded from it.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class GpsFix implements GpsPosition {
    private long time;
    private double latitude, longitude;
    private double speed;

    private double heading = -999.0;
    private int altitude;
    private long fixTime;
    private boolean speedSet = false;
    private boolean altitudeSet = false;

    private int validity;

    private double uncertaintyMag;
    private double uncertaintyAngle;
    private double uncertaintyAxis;
    private double uncertaintyDistance;
    private byte[] rawData;

    public GpsFix() {
        // The field initializer already set heading; here latitude and longitude also get -999.0
        // and speed starts at 0.
        heading   = -999.0;
        latitude  = -999.0;
        longitude = -999.0;
        speed     = 0.0;
        time      = 0;
        fixTime   = 0;
        validity  = 0;
        uncertaintyMag = 0.0;
        uncertaintyAngle = 0.0;
        uncertaintyAxis = 0.0;
        uncertaintyDistance = 0.0;
    }

    public GpsFix(byte[] data) throws NBException {
        // Any length but 19 throws NBException(5); a null array throws NullPointerException.
        if (data.length != 19) {
            throw new NBException(5);
        }
        rawData = data;
        time = MathUtil.readInt(data, 0);
        // Both raw integers are multiplied by the same factor; a raw value of 1000000 gives about
        // 5.364.
        latitude = MathUtil.readInt(data, 4) * 5.36441803e-06;
        longitude = MathUtil.readInt(data, 8) * 5.36441803e-06;
        short read = MathUtil.readShort(data, 12);
        // The short is signed, so raw 0xFFFF compares as -1 and means no heading, stored as
        // -999.0.
        if (read == (short) 65535) {
            heading = -999.0;
        } else {
            // Scaled by 23040/65536, so raw 16384 gives 5760.0.
            heading = read * 23040.0 / 65536.0;
        }
        read = MathUtil.readShort(data, 14);
        if (read == (short) 65535) {
            speed = 0.0;
        } else {
            // Raw speed is divided by 4, so 400 gives 100.0; 0xFFFF gives 0.0 instead.
            speed = read * 1024.0 / 4096.0;
        }
        byte readByte = rawData[16];
        if (readByte == (byte) 255) {
            uncertaintyAngle = -1.0;
        } else {
            // Signed byte times 5.625, so 16 gives 90.0; 0xFF gives -1.0.
            uncertaintyAngle = readByte * 5.625;
        }
        readByte = rawData[17];
        if (readByte == (byte) 255) {
            uncertaintyAxis = -1.0;
        } else {
            // Bytes 17 and 18 go through LocationResults.getTableValue, with 0xFF giving -1.0.
            uncertaintyAxis = LocationResults.getTableValue(readByte);
        }
        readByte = rawData[18];
        if (readByte == (byte) 255) {
            uncertaintyDistance = -1.0;
        } else {
            uncertaintyDistance = LocationResults.getTableValue(readByte);
        }
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
        rawData = null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
        speedSet = true;
        rawData = null;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
        altitudeSet = true;
        rawData = null;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
        rawData = null;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        rawData = null;
    }

    public void setUncertaintyMag(double magnitude) {
        this.uncertaintyMag = magnitude;
        rawData = null;
    }

    public void setUncertaintyAngle(double angle) {
        this.uncertaintyAngle = angle;
        rawData = null;
    }

    /**
     * Returns uncertaintyAngle; getHorizontalFov and getVerticalFov below return uncertaintyAxis
     * and uncertaintyDistance.
     */
    public double getTilt() {
        return uncertaintyAngle;
    }

    public void setUncertaintyAxis(double axis) {
        this.uncertaintyAxis = axis;
        rawData = null;
    }

    public double getHorizontalFov() {
        return uncertaintyAxis;
    }

    public void setUncertaintyDistance(double distance) {
        this.uncertaintyDistance = distance;
        rawData = null;
    }

    public double getVerticalFov() {
        return uncertaintyDistance;
    }

    public void setValid(int validity) {
        this.validity = validity;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
        rawData = null;
    }

    public short getLocationMethod() {
        return 2;
    }


    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("Fix at " + time);
        buf.append(",lat=" + latitude);
        buf.append(",lon=" + longitude);
        buf.append(",heading=" + heading);
        // Speed and altitude print only after their setters ran; a speed decoded from bytes does
        // not set speedSet and is left out.
        if (speedSet) {
            buf.append(",speed=" + speed);
        }
        if (altitudeSet) {
            buf.append(",altitude=" + altitude);
        }
        buf.append(",status=" + 0L);
        buf.append(",valid=" + validity);
        buf.append(",uncertaintyMag=" + uncertaintyMag);
        buf.append(",uncertaintyAngle=" + uncertaintyAngle);
        buf.append(",uncertaintyAxis=" + uncertaintyAxis);
        buf.append(",locationMethod=" + null);
        return buf.toString();
    }
}
