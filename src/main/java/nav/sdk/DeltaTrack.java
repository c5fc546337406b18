/*
 * Decodes a packed byte array into a track of integer points, then answers point lookups and
 * proximity tests. decode reads an absolute first point from the ints at offsets 0 and 4, then
 * adds latitude and longitude delta pairs of 2 or 4 bytes each, the width coming from the last
 * byte. While decoding it widens a bounding box in degrees and calls GeoResult.distance per
 * segment for its length and heading. isWithin tests a point against the whole box and
 * crossesSegment against one segment's box, both widening the longitude margin by getZoneFactor;
 * merge joins two tracks into a new one.
 */
package nav.sdk;

// Coordinates are stored as integers in units of 1 / 186413.51 degree.
public final class DeltaTrack
{
    /**
     * Absolute values in raw units; after the first point, each is the previous one plus a decoded
     * delta.
     */
    private int[] latitudes;
    private int[] longitudes;
    /**
     * Entry i holds the length from point i to point i + 1 times ten, truncated; the last entry
     * stays 0.
     */
    private int[] costs;
    /**
     * Sum of the untruncated segment lengths; reset does not clear it.
     */
    private double totalLength;
    /**
     * Entry i is the heading from point i to point i + 1; the last point keeps -999.0, meaning it
     * has no next point.
     */
    private double[] headings;
    // receives the heading computed by GeoResult.distance
    private final double[] headingOut = new double[1];
    /**
     * Stays 0, with the arrays null, when no data was decoded; loops bounded by count then touch
     * no array.
     */
    private int count;
    /**
     * Bounding box in degrees over all points, or -999.0 in all four fields for an empty track.
     */
    private double minLat;
    private double minLon;
    private double maxLat;
    private double maxLon;

    public DeltaTrack()
    {
        reset();
    }

    /**
     * A null array leaves an empty track; a width flag other than 2 or 4 makes decode throw
     * IllegalArgumentException out of the constructor.
     */
    public DeltaTrack(byte[] data)
    {
        reset();
        if (data != null) {
            decode(data);
        }
    }

    @Override
    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("Lat: ");
        for (int i = 0; i < count; i++) {
            buf.append(latitudes[i]).append(" ");
        }

        buf.append("\n").append("Lon: ");
        for (int i = 0; i < count; i++) {
            buf.append(longitudes[i]).append(" ");
        }

        buf.append("\n").append("Heading: ");
        for (int i = 0; i < count; i++) {
            buf.append(headings[i]).append(" ");
        }

        buf.append("\n");
        return buf.toString();
    }

    private void decode(byte[] array)
    {
        // the high nibble of the last byte gives the width of each delta value
        int sizeFlag = array[array.length - 1] >> 4;
        // The shift keeps the byte's sign, so a last byte with its top bit set gives a negative
        // flag and is rejected here; an empty array has already thrown
        // ArrayIndexOutOfBoundsException when the flag was read.
        if (sizeFlag != 2 && sizeFlag != 4) {
            throw new IllegalArgumentException("Width is invalid");
        }
        // The 8-byte header and the trailing flag byte are excluded, and each further point takes
        // two deltas of sizeFlag bytes; a 21-byte array with width 2 gives 1 + 12 / 4 = 4 points,
        // and leftover bytes are dropped by the integer division.
        count = 1 + (array.length - 1 - 8) / (sizeFlag * 2);
        latitudes = new int[count];
        longitudes = new int[count];
        costs = new int[count];
        headings = new double[count];

        // the first point is absolute, the following ones are deltas
        latitudes[0] = MathUtil.readInt(array, 0);
        longitudes[0] = MathUtil.readInt(array, 4);
        costs[0] = 0;
        // -999.0 marks no heading; the loop replaces it with the heading toward point 1 when that
        // point exists.
        headings[0] = -999.0;
        double lat0 = latitudes[0] / 186413.51;
        double lon0 = longitudes[0] / 186413.51;
        minLat = lat0;
        maxLat = lat0;
        minLon = lon0;
        maxLon = lon0;

        int pos = 8;
        // Always equal to sizeFlag, since only 2 and 4 passed the check above.
        int deltaSize = sizeFlag == 2 ? 2 : 4;
        for (int i = 1; i < count; i++) {
            if (sizeFlag == 2) {
                // Each pair is the latitude delta at pos followed by the longitude delta at pos +
                // deltaSize; with width 2 and pos 8 they take bytes 8-9 and 10-11, and pos moves
                // to 12. The sums are plain int arithmetic and wrap on overflow.
                latitudes[i] = latitudes[i - 1] + MathUtil.readShort(array, pos);
                longitudes[i] = longitudes[i - 1] + MathUtil.readShort(array, pos + deltaSize);
            } else if (sizeFlag == 4) {
                latitudes[i] = latitudes[i - 1] + MathUtil.readInt(array, pos);
                longitudes[i] = longitudes[i - 1] + MathUtil.readInt(array, pos + deltaSize);
            } else {
                throw new IllegalArgumentException("Width is invald");
            }
            pos += deltaSize * 2;
            double lat = latitudes[i] / 186413.51;
            double lon = longitudes[i] / 186413.51;
            if (lat < minLat) {
                minLat = lat;
            }
            if (lat > maxLat) {
                maxLat = lat;
            }
            if (lon < minLon) {
                minLon = lon;
            }
            if (lon > maxLon) {
                maxLon = lon;
            }

            // Measures from the previous point to this one; the length and heading belong to
            // segment i - 1, and headings[i] holds -999.0 until the next pass overwrites it.
            double cost = GeoResult.distance(lat0, lon0, lat, lon, headingOut);
            // The cast truncates, so a length of 12.37 is stored as 123 and read back by getPoint
            // as 12.3.
            costs[i - 1] = (int) (cost * 10.0);
            totalLength += cost;
            headings[i - 1] = headingOut[0];
            headings[i] = -999.0;
            lat0 = lat;
            lon0 = lon;
        }
    }

    /**
     * Returns false for an empty track, otherwise true when the point lies inside the box widened
     * by dist degrees in latitude and by dist times the zone factor in longitude; at latitude 60
     * with dist 0.01 the longitude margin is 0.02.
     */
    public final boolean isWithin(double lat, double lon, double dist)
    {
        int zoneFactor = getZoneFactor(lat);
        if (count == 0) {
            return false;
        }
        if (lat < minLat - dist) {
            return false;
        }
        if (lat > maxLat + dist) {
            return false;
        }
        if (lon < minLon - dist * zoneFactor) {
            return false;
        }
        if (lon > maxLon + dist * zoneFactor) {
            return false;
        }
        return true;
    }

    public final int getCount()
    {
        return count;
    }

    /**
     * An index at or past count fills each non-null output with -999.0, or 0.0 for distance, and
     * returns false; coordinates are written only when both arrays are given, and the last point
     * reports distance 0.0.
     */
    public final boolean getPoint(int index, double[] latitude, double[] longitude, double[] distance, double[] heading)
    {
        if (index >= count) {
            if (longitude != null) {
                longitude[0] = -999.0;
            }
            if (latitude != null) {
                latitude[0] = -999.0;
            }
            if (distance != null) {
                distance[0] = 0.0;
            }
            if (heading != null) {
                heading[0] = -999.0;
            }
            return false;
        }
        if (latitude != null && longitude != null) {
            latitude[0] = latitudes[index] / 186413.51;
            longitude[0] = longitudes[index] / 186413.51;
        }
        if (distance != null) {
            distance[0] = costs[index] / 10.0;
        }
        if (heading != null) {
            heading[0] = headings[index];
        }
        return true;
    }

    public final boolean crossesSegment(int index, double lat, double lon, double dist)
    {
        int zoneFactor = getZoneFactor(lat);
        // Needs a following point, so the last index and any index past it return false.
        if (index + 1 >= count) {
            return false;
        }
        // Works in raw units, truncating each input; a dist of 0.001 degree becomes 186 units.
        int distUnits = (int) (dist * 186413.51);
        int latUnits = (int) (lat * 186413.51);
        int lonUnits = (int) (lon * 186413.51);
        int segMinLat = Math.min(latitudes[index], latitudes[index + 1]);
        int segMaxLat = Math.max(latitudes[index], latitudes[index + 1]);
        int segMinLon = Math.min(longitudes[index], longitudes[index + 1]);
        int segMaxLon = Math.max(longitudes[index], longitudes[index + 1]);
        if (latUnits < segMinLat - distUnits) {
            return false;
        }
        if (latUnits > segMaxLat + distUnits) {
            return false;
        }
        if (lonUnits < segMinLon - distUnits * zoneFactor) {
            return false;
        }
        if (lonUnits > segMaxLon + distUnits * zoneFactor) {
            return false;
        }
        return true;
    }

    public final double getLatitude(int index)
    {
        return latitudes[index] / 186413.51;
    }

    public final double getLongitude(int index)
    {
        return longitudes[index] / 186413.51;
    }

    // longitude tolerance grows with the absolute latitude
    private static int getZoneFactor(double latitude)
    {
        // For example, -60 becomes 60 and gives 2; below 50 gives 1, and 75 or above gives 3.
        if (latitude < 0.0) {
            latitude = -latitude;
        }
        if (latitude < 50.0) {
            return 1;
        }
        if (latitude < 75.0) {
            return 2;
        }
        return 3;
    }

    private void reset()
    {
        count = 0;
        minLat = -999.0;
        minLon = -999.0;
        maxLat = -999.0;
        maxLon = -999.0;
    }

    /**
     * Copies both tracks element by element, this track first; no segment joins them, so the last
     * point of this track keeps cost 0 and heading -999.0.
     */
    public final DeltaTrack merge(DeltaTrack deltaTrack)
    {
        DeltaTrack merged = new DeltaTrack();
        merged.count = count + deltaTrack.count;
        merged.latitudes = new int[merged.count];
        merged.longitudes = new int[merged.count];
        merged.costs = new int[merged.count];
        merged.headings = new double[merged.count];
        for (int i = 0; i < merged.count; i++) {
            if (i < count) {
                merged.latitudes[i] = latitudes[i];
                merged.longitudes[i] = longitudes[i];
                merged.costs[i] = costs[i];
                merged.headings[i] = headings[i];
            } else {
                merged.latitudes[i] = deltaTrack.latitudes[i - count];
                merged.longitudes[i] = deltaTrack.longitudes[i - count];
                merged.costs[i] = deltaTrack.costs[i - count];
                merged.headings[i] = deltaTrack.headings[i - count];
            }
        }

        merged.totalLength = totalLength + deltaTrack.totalLength;
        // An empty side is skipped because its box holds the -999.0 placeholders; when both tracks
        // are empty, the result keeps -999.0.
        merged.minLat = deltaTrack.count == 0 ? minLat : count == 0 ? deltaTrack.minLat : Math.min(minLat, deltaTrack.minLat);
        merged.maxLat = deltaTrack.count == 0 ? maxLat : count == 0 ? deltaTrack.maxLat : Math.max(maxLat, deltaTrack.maxLat);
        merged.minLon = deltaTrack.count == 0 ? minLon : count == 0 ? deltaTrack.minLon : Math.min(minLon, deltaTrack.minLon);
        merged.maxLon = deltaTrack.count == 0 ? maxLon : count == 0 ? deltaTrack.maxLon : Math.max(maxLon, deltaTrack.maxLon);
        return merged;
    }
}
