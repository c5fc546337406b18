package nav.sdk;

import java.util.Vector;

/**
 * This class represents the results of a search of points of interest
 */
public class LocationResults {
    private Vector results;

    /**
     * Constructor
     * 
     * @param keyword
     *            the search keyword
     */
    public LocationResults(String keyword) {

        results = new Vector();
        if (keyword == null) {
            throw new IllegalArgumentException("keyword parameter is null"); //$NON-NLS-1$
        }
    }

    /**
     * Gets the result at the specified index
     * 
     * @param index
     *            zero based index of the result
     * 
     * @return the search result
     * 
     */
    public final LocalSearchMatch getResult(int index) {
        // An index outside 0..getResultCount()-1 throws from Vector.
        return (LocalSearchMatch) results.elementAt(index);
    }

    /**
     * Gets the total number of results
     * 
     * @return the number of returned results
     * 
     */
    public final int getResultCount() {
        return results.size();
    }

    /**
     * Adds a result
     * 
     * @param r
     *            the search result
     */
    public final void addResult(LocalSearchMatch r) {
        results.addElement(r);
    }

    // constructors ---------------------------------------------------------------

    /**
     * Constructor.
     */
    public LocationResults() {
        results = new Vector();
    }

    /**
     * Create a Gps element to send to the server.
     * 
     * @param pos
     *            the GPS information
     * @return the gps element
     */
    public static XmlElement encodePosition(GpsPosition pos) {
        byte[] a = packGpsData(pos);
        XmlElement gps = new XmlElement("gps"); //$NON-NLS-1$
        gps.putBytes("packed", a);//$NON-NLS-1$ 
        return gps;
    }

    /**
     * Layout of the 19 bytes: time 4, latitude 4, longitude 4, heading 2, speed 2, tilt 1, hfov 1,
     * vfov 1.
     */
    public static byte[] packGpsData(GpsPosition pos) {
        /** offset of the time in our data buffer */
        final int OFS_TIME = 0;
        /** offset of the latitude (lanUnits) in our data buffer */
        final int OFS_LAT = 4;
        /** offset of the longitude (lanUnits) in our data buffer */
        final int OFS_LON = 8;
        /** offset of the heading(degree) in our data buffer */
        final int OFS_HEADING = 12;
        /** offset of the speed in our data buffer */
        final int OFS_SPEED = 14;
        /** offset of the tilt in our data buffer */
        final int OFS_TILT = 16;
        /** offset of the horizontal field of view in our data buffer */
        final int OFS_HFOV = 17;
        /** offset of the vertical field of view in our data buffer */
        final int OFS_VFOV = 18;
        /** constant used to calculate degrees from short value */
        final double DEGREES_SCALE = (360.0 / (1 << 10));
        /** constant used to calculate speed from short value */
        final double MPS_SCALE = 0.25;
        /** constant used to calculate degrees from byte value */
        final double TILT_SCALE = (90.0 / (1 << 4));
        // Heading unit is 360/1024 ≈ 0.35°, e.g. 90° gives 256. Speed unit is 0.25 m/s, e.g. 10
        // m/s gives 40. Tilt unit is 90/16 = 5.625°, e.g. 45° gives 8.
        int ax;
        double value;
        byte[] data = new byte[19];

        // Time
        MathUtil.writeInt((int) pos.getTime(), data, OFS_TIME);

        // latitude
        ax = (int) (pos.getLatitude() / 5.36441803e-06);
        MathUtil.writeInt(ax, data, OFS_LAT);
        // longitude
        ax = (int) (pos.getLongitude() / 5.36441803e-06);
        MathUtil.writeInt(ax, data, OFS_LON);

        // heading; -999.0 marks an unknown heading
        value = pos.getHeading();
        // An unknown heading becomes all ones; the short cast keeps 0xffff.
        ax = (value == -999.0) ? 0xffff : (int) (value / DEGREES_SCALE);
        MathUtil.writeShort((short) ax, data, OFS_HEADING);

        // speed
        value = pos.getSpeed();
        // A negative speed is stored as 0xffff.
        ax = (value < 0.0) ? 0xffff : (int) (value / MPS_SCALE);
        MathUtil.writeShort((short) ax, data, OFS_SPEED);

        // tilt
        value = pos.getTilt();
        // A negative tilt is stored as 0xff.
        ax = value < 0.0 ? 0xff : (int) (value / TILT_SCALE);
        data[OFS_TILT] = (byte) ax;

        // hfov
        value = pos.getHorizontalFov();
        // The -1 "no match" result is stored as byte 0xff.
        ax = findTableIndex(value);
        data[OFS_HFOV] = (byte) ax;

        // vfov
        value = pos.getVerticalFov();
        ax = findTableIndex(value);
        data[OFS_VFOV] = (byte) ax;
        return data;
    }

    /**
     * Returns 0 for v ≤ 0, -1 when v lies in no bracketing pair of positive table entries, else
     * the nearer index. E.g. a 30, b 40, v 36 gives i+1. A tie also picks i+1.
     */
    public static int findTableIndex(double v) {
        if (v <= 0) {
            return 0;
        }
        int rc = -1;
        double[] table = GpsPosition.FOV_TABLE;
        int num = table.length;
        for (int i = 0; i < (num - 1); i++) {
            double a = table[i];
            double b = table[i + 1];
            if ((a > 0) && (b > 0) && (v >= a) && (v <= b)) {
                // use diff to decide which is closer to v
                double at = a - v;
                double bt = b - v;
                rc = (Math.abs(at) < Math.abs(bt)) ? i : (i + 1);
                break;
            }
        }
        return rc;
    }

    /**
     * An index outside the table gives the last table value.
     */
    public static double getTableValue(int idx) {
        double rc;
        double[] table = GpsPosition.FOV_TABLE;
        int num = table.length;
        if ((idx < 0) || (idx >= num)) {
            rc = table[num - 1];
        } else {
            rc = table[idx];
        }
        return rc;
    }
}
