/*
 * Holds a geocoded address with an accuracy and a source string, and gathers static
 * spherical-earth helpers for map code. distance and bearing normalise both points, bring the
 * longitude difference into (-π, π], derive the initial bearing from its cotangent and then fix
 * its quadrant. distance also turns the central angle into meters using a 6378155 m radius.
 * projectToMercator and unprojectFromMercator convert between degrees and Mercator radians, and
 * tileBounds chains tileCornerToLatLon with unprojectFromMercator to give a tile's four corners in
 * degrees. Results come back through one-element arrays that the caller passes in.
 */
package nav.sdk;

public class GeoResult {
    private Address location;
    private int accuracy;
    private String source;

    public GeoResult(final Address location, final int accuracy, final String source) {
        this.location = location;
        this.accuracy = accuracy;
        this.source = source;
    }

    public final Address getLocation() {
        return this.location;
    }

    public final int getAccuracy() {
        return this.accuracy;
    }

    public final String getSource() {
        return this.source;
    }

    /**
     * Distance in meters between two points given in degrees; stores the bearing
     * in degrees in bearingOut when it is not null.
     */
    public static double distance(final double latitude1, final double longitude1, final double latitude2, final double longitude2, final double[] bearingOut) {
        // Latitude is wrapped by whole turns into [-π, π] rather than folded, so 100° stays 100°
        // in radians; longitude goes into [0, 2π).
        final double lat1 = wrapRadians(Math.toRadians(latitude1));
        final double lon1 = wrapTwoPi(Math.toRadians(longitude1));
        final double lat2 = wrapRadians(Math.toRadians(latitude2));
        final double lon2 = wrapTwoPi(Math.toRadians(longitude2));
        final double dLat = lat2 - lat1;
        final double lonDiff = lon2 - lon1;
        // Identical points return 0 before bearingOut is written, so the caller's array keeps
        // whatever it held.
        if (dLat == 0.0 && lonDiff == 0.0) {
            return 0.0;
        }
        double bearing = 0.0;
        double dLon = lonDiff;
        // Both longitudes lie in [0, 2π), so lonDiff lies in (-2π, 2π); these checks shift it by
        // one turn into (-π, π], the shorter way round. Example: 350° to 10° gives -5.934 rad, and
        // adding 2π gives 0.349 rad, which is 20° east.
        if (dLon >= 0.0) {
            if (dLon > 3.141592653589793) {
                if (dLon <= 6.283185307179586) {
                    dLon -= 6.283185307179586;
                }
            }
        }
        else if (dLon > -6.283185307179586 && dLon < -3.141592653589793) {
            dLon += 6.283185307179586;
        }
        // On a single meridian the course is due north for a positive latitude change and due
        // south for a negative one.
        if (dLon == 0.0) {
            if (dLat > 0.0) {
                bearing = 0.0;
            }
            else if (dLat < 0.0) {
                bearing = 3.141592653589793;
            }
        }
        else {
            // Rearranges tan(bearing) = sin(dLon) / (cos lat1·tan lat2 − sin lat1·cos dLon) into a
            // cotangent; sin(dLon) is non-zero in this branch because dLon is non-zero.
            final double cotBearing = (Math.cos(lat1) * Math.tan(lat2) - Math.sin(lat1) * Math.cos(dLon)) / Math.sin(dLon);
            // A cotangent within ±1e-5 counts as exactly east (π/2) or exactly west (3π/2), which
            // keeps 1/cot from blowing up. Example: (0°, 0°) to (0°, 1°) gives cot = 0, so the
            // bearing is π/2.
            if (cotBearing > -1.0E-5 && cotBearing < 1.0E-5) {
                if (dLon > 0.0) {
                    bearing = 1.5707963267948966;
                }
                else if (dLon < 0.0) {
                    bearing = 4.71238898038469;
                }
            }
            else {
                // The sign checks then shift the angle by quadrant: an eastward course (dLon > 0)
                // with a negative angle gains π, and a westward course gains π when the angle is
                // positive and 2π when it is negative. Example: an angle of −π/4 with dLon > 0
                // becomes 3π/4, which is south-east.
                bearing = MathUtil.atan(1.0 / cotBearing);
                if (!(bearing > 0.0) || !(dLon > 0.0)) {
                    if ((bearing > 0.0 && dLon < 0.0) || (bearing < 0.0 && dLon > 0.0)) {
                        bearing += 3.141592653589793;
                    }
                    else if (bearing < 0.0 && dLon < 0.0) {
                        bearing += 6.283185307179586;
                    }
                }
            }
        }
        double arc;
        // On one meridian the central angle is the absolute latitude change.
        if (dLon == 0.0) {
            if (dLat >= 0.0) {
                arc = dLat;
            }
            else {
                arc = -dLat;
            }
        }
        else {
            // The spherical law of sines gives sin(arc) and the law of cosines gives cos(arc);
            // atan2 of the two keeps the arc within [0, π], so long arcs are not folded.
            final double sinArc = Math.sin(dLon) * Math.cos(lat2) / Math.sin(bearing);
            final double cosArc = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
            // Negating atan2's (-π, 0) results makes the arc positive, so the distance is never
            // negative.
            if (sinArc >= 0.0) {
                arc = Math.atan2(sinArc, cosArc);
            }
            else {
                arc = -Math.atan2(sinArc, cosArc);
            }
        }
        // The central angle is multiplied by the radius. Continuing the (0°, 0°) to (0°, 1°)
        // example: the arc is about 0.017453 rad, giving roughly 111319 m, and bearingOut[0]
        // becomes 90.
        final double meters = arc * 6.378155E6;
        if (bearingOut != null) {
            bearingOut[0] = Math.toDegrees(bearing);
        }
        return meters;
    }

    /** Bearing in radians from the first point to the second, both given in degrees. */
    public static double bearing(final double latitude1, final double longitude1, final double latitude2, final double longitude2) {
        // These steps repeat distance's normalisation and quadrant logic; the two must change
        // together so that distance's bearingOut stays equal to this result converted to degrees.
        // The result here stays in radians, and identical points give 0.
        final double lat1 = wrapRadians(Math.toRadians(latitude1));
        final double lon1 = wrapTwoPi(Math.toRadians(longitude1));
        final double lat2 = wrapRadians(Math.toRadians(latitude2));
        final double lon2 = wrapTwoPi(Math.toRadians(longitude2));
        final double dLat = lat2 - lat1;
        final double lonDiff = lon2 - lon1;
        if (dLat == 0.0 && lonDiff == 0.0) {
            return 0.0;
        }
        double bearing = 0.0;
        double dLon = lonDiff;
        if (dLon >= 0.0) {
            if (dLon > 3.141592653589793) {
                if (dLon <= 6.283185307179586) {
                    dLon -= 6.283185307179586;
                }
            }
        }
        else if (dLon > -6.283185307179586 && dLon < -3.141592653589793) {
            dLon += 6.283185307179586;
        }
        if (dLon == 0.0) {
            if (dLat > 0.0) {
                bearing = 0.0;
            }
            else if (dLat < 0.0) {
                bearing = 3.141592653589793;
            }
        }
        else {
            final double cotBearing = (Math.cos(lat1) * Math.tan(lat2) - Math.sin(lat1) * Math.cos(dLon)) / Math.sin(dLon);
            if (cotBearing > -1.0E-5 && cotBearing < 1.0E-5) {
                if (dLon > 0.0) {
                    bearing = 1.5707963267948966;
                }
                else if (dLon < 0.0) {
                    bearing = 4.71238898038469;
                }
            }
            else {
                bearing = MathUtil.atan(1.0 / cotBearing);
                if (!(bearing > 0.0) || !(dLon > 0.0)) {
                    if ((bearing > 0.0 && dLon < 0.0) || (bearing < 0.0 && dLon > 0.0)) {
                        bearing += 3.141592653589793;
                    }
                    else if (bearing < 0.0 && dLon < 0.0) {
                        bearing += 6.283185307179586;
                    }
                }
            }
        }
        return bearing;
    }

    private GeoResult() {
        super();
    }

    /**
     * Adds or subtracts whole turns until the angle lies in [-π, π], and both ends are kept.
     * Example: 4 rad becomes 4 − 2π ≈ −2.283.
     */
    private static double wrapRadians(double angle) {
        while (angle < -3.141592653589793) {
            angle += 6.283185307179586;
        }
        while (angle > 3.141592653589793) {
            angle -= 6.283185307179586;
        }
        return angle;
    }

    /**
     * The result lies in [0, 2π): −π/2 becomes 3π/2, and exactly 2π becomes 0.
     */
    private static double wrapTwoPi(double angle) {
        while (angle < 0.0) {
            angle += 6.283185307179586;
        }
        while (angle >= 6.283185307179586) {
            angle -= 6.283185307179586;
        }
        return angle;
    }

    public static void projectToMercator(final double latitude, final double longitude, final double[] xOut, final double[] yOut) {
        xOut[0] = wrapLongitude(Math.toRadians(longitude));
        final double lat = clampLatitude(Math.toRadians(latitude));
        // Mercator y = ln(tan φ + sec φ), taken on the clamped latitude so the poles never reach
        // infinity. Example: 0° gives 0, and 45° gives ln(1 + √2) ≈ 0.8814.
        yOut[0] = MathUtil.log(Math.tan(lat) + 1.0 / Math.cos(lat));
    }

    public static void unprojectFromMercator(final double x, final double y, final double[] latitudeOut, final double[] longitudeOut) {
        // Both inputs are clamped to [-π, π], so y = ±π caps the latitude at atan(sinh π) ≈
        // 85.05°. A y that projectToMercator produced for a latitude beyond that comes back as
        // ±85.05°.
        final double clampedX = clampRadians(x);
        final double clampedY = clampRadians(y);
        // Either output array may be null, which skips that value.
        if (longitudeOut != null) {
            longitudeOut[0] = Math.toDegrees(clampedX);
        }
        if (latitudeOut != null) {
            latitudeOut[0] = Math.toDegrees(MathUtil.atan(MathUtil.sinh(clampedY)));
        }
    }

    private static double clampRadians(double angle) {
        if (angle < -3.141592653589793) {
            angle = -3.141592653589793;
        }
        if (angle > 3.141592653589793) {
            angle = 3.141592653589793;
        }
        return angle;
    }

    public static double clampLatitude(double latitude) {
        // Each loop body runs at most once, because the assignment makes its condition false. The
        // limit is in radians, so degrees must be converted first, as projectToMercator does.
        while (latitude < -1.5533430342749537) {
            latitude = -1.5533430342749537;
        }
        while (latitude > 1.5533430342749537) {
            latitude = 1.5533430342749537;
        }
        return latitude;
    }

    public static double wrapLongitude(double longitude) {
        // The result lies in [-π, π): +π maps to −π, unlike wrapRadians, which keeps both ends.
        while (longitude < -3.141592653589793) {
            longitude += 6.283185307179586;
        }
        while (longitude >= 3.141592653589793) {
            longitude -= 6.283185307179586;
        }
        return longitude;
    }

    /** Converts a point inside a tile to Mercator coordinates in radians. */
    public static void tileCornerToLatLon(final int tileX, final int tileY, final int zoom, final double offsetX, final double offsetY, final double[] xOut, final double[] yOut) {
        // Subtraction binds before the shift, so scale is 2^(zoom−1) and one zoom level spans
        // 2^zoom tiles across [-π, π]. zoom must be at least 1, because Java takes a shift of −1
        // as 31, which gives a negative scale.
        final double scale = 1 << zoom - 1;
        double relativeX = (tileX + offsetX) / scale;
        final double offset = 1.0;
        // x runs from −π when tileX + offsetX is 0 to π when it reaches 2·scale. Example: zoom 2,
        // tile (1, 0) and zero offsets give x = (1/2 − 1)·π = −π/2.
        xOut[0] = (relativeX - offset) * 3.141592653589793;
        // y falls as tileY grows, so an offset of 0 is the tile's top edge; the example above
        // gives y = π.
        double relativeY = 1.0 - (tileY + offsetY) / scale;
        yOut[0] = relativeY * 3.141592653589793;
    }

    /** Fills the latitudes and longitudes of the four tile corners, clockwise from the top left. */
    public static void tileBounds(final int tileX, final int tileY, final int zoom, final double[] latitudes, final double[] longitudes) {
        // The sizes are checked before any work, so a short array leaves both arrays untouched.
        if (latitudes.length < 4 || longitudes.length < 4) {
            throw new IllegalArgumentException("Wrong sized lat/lon array passed in");
        }
        // These one-element holders are reused by all four corner conversions, and each call
        // overwrites them before they are read.
        final double[] x = { 0.0 };
        final double[] y = { 0.0 };
        final double[] lat = { 0.0 };
        final double[] lon = { 0.0 };
        // Offsets (0,0), (1,0), (1,1) and (0,1) give the top-left, top-right, bottom-right and
        // bottom-left corners. Example: zoom 1, tile (0, 0) spans longitudes −180° to 0° and
        // latitudes from about 85.05° down to 0°.
        tileCornerToLatLon(tileX, tileY, zoom, 0.0, 0.0, x, y);
        unprojectFromMercator(x[0], y[0], lat, lon);
        latitudes[0] = lat[0];
        longitudes[0] = lon[0];
        tileCornerToLatLon(tileX, tileY, zoom, 1.0, 0.0, x, y);
        unprojectFromMercator(x[0], y[0], lat, lon);
        latitudes[1] = lat[0];
        longitudes[1] = lon[0];
        tileCornerToLatLon(tileX, tileY, zoom, 1.0, 1.0, x, y);
        unprojectFromMercator(x[0], y[0], lat, lon);
        latitudes[2] = lat[0];
        longitudes[2] = lon[0];
        tileCornerToLatLon(tileX, tileY, zoom, 0.0, 1.0, x, y);
        unprojectFromMercator(x[0], y[0], lat, lon);
        latitudes[3] = lat[0];
        longitudes[3] = lon[0];
    }
}
