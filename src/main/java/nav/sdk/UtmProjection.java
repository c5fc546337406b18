/*
 * Projects a latitude and longitude onto the transverse Mercator plane of its 6-degree zone with a
 * truncated series on an ellipsoid. create stores the scale, offsets and the origin latitude's
 * meridian arc, which the results subtract. fromLatLon builds a zone projection with origin
 * latitude 0 and keeps the projected point in originX and originY.
 */
package nav.sdk;

public final class UtmProjection
{

    public UtmProjection()
    {
        scaleFactor = 0.99959999999999999D;
        falseNorthing = 0.0D;
        falseEasting = 0.0D;
        centralMeridian = 0.0D;
        meridianArc0 = 0.0D;
        originY = 0.0D;
        originX = 0.0D;
    }

    public static UtmProjection create(double scale, double northing, double easting, double originLatitude, double meridian)
    {
        UtmProjection utmprojection = new UtmProjection();
        utmprojection.scaleFactor = scale;
        utmprojection.falseNorthing = northing;
        utmprojection.falseEasting = easting;
        utmprojection.centralMeridian = meridian;
        utmprojection.meridianArc0 = meridianDistance(Math.toRadians(originLatitude));
        return utmprojection;
    }

    // Builds the projection of the UTM zone containing the given point (degrees)
    // and stores the projected point as its origin.
    public static UtmProjection fromLatLon(double lat, double lon)
    {
        double northingOffset = lat < 0.0D ? 10000000D : 0.0D;
        // For lon 13.4, (180 + 13.4) / 6 = 32.23 truncates to 32, so the central meridian is -177
        // + 192 = 15. The 500000 offset lands in falseNorthing and the southern 10000000 in
        // falseEasting, and the formulas below use them that way.
        UtmProjection utmprojection = create(0.99960000000000004D, 500000D, northingOffset, 0.0D, -177 + (int)((180D + lon) / 6D) * 6);
        double originYOut[] = new double[1];
        double originXOut[] = new double[1];
        double latRad = Math.toRadians(lat);
        double lonRad = Math.toRadians(lon);
        double sinLat = Math.sin(latRad);
        double sin2Lat = Math.sin(2D * latRad);
        double cosLat = Math.cos(latRad);
        double tanLat = Math.tan(latRad);
        double deltaLon = lonRad - Math.toRadians(utmprojection.centralMeridian);
        double arc = meridianDistance(latRad) - utmprojection.meridianArc0;
        double radius = 6378137D / Math.sqrt(1.0D - eccentricity * eccentricity * sinLat * sinLat);
        // originX is the north-south part: the scaled meridian arc plus terms in deltaLon squared
        // and to the fourth, plus the southern offset. originX is still 0 here, so nothing is
        // subtracted; for lat 0, lon 15 everything is 0.
        originXOut[0] = arc * utmprojection.scaleFactor + utmprojection.scaleFactor * radius * sin2Lat / 4D * deltaLon * deltaLon + (utmprojection.scaleFactor * radius * sinLat * cosLat * cosLat * cosLat / 24D) * (((5D - tanLat * tanLat) + 9D * secondEccentricity * cosLat * cosLat) + 4D * secondEccentricity * secondEccentricity * cosLat * cosLat * cosLat * cosLat) * deltaLon * deltaLon * deltaLon * deltaLon + utmprojection.falseEasting - utmprojection.originX;
        // originY is the east-west part, terms in deltaLon and its cube plus 500000; for lat 0,
        // lon 15 it is exactly 500000.
        originYOut[0] = (utmprojection.scaleFactor * radius * cosLat * deltaLon + (utmprojection.scaleFactor * radius * cosLat * cosLat * cosLat / 6D) * (1.0D - tanLat * tanLat + secondEccentricity * cosLat * cosLat) * deltaLon * deltaLon * deltaLon) + utmprojection.falseNorthing - utmprojection.originY;
        utmprojection.originY = originYOut[0];
        utmprojection.originX = originXOut[0];
        return utmprojection;
    }

    private static double meridianDistance(double latitude)
    {
        // Meridian arc length in metres from the equator to a latitude in radians, as a sine
        // series in even multiples of it; 0 gives 0.
        return 6.367449145800845E06 * latitude - 16038.429553159074D * Math.sin(2D * latitude) + 16.832613334334404D * Math.sin(4D * latitude) - 0.02198436158319771D * Math.sin(6D * latitude) + 0.0003127052179504484D * Math.sin(8D * latitude);
    }

    private static final double eccentricity;
    private static final double secondEccentricity;
    private double scaleFactor;
    private double falseNorthing;
    private double falseEasting;
    private double centralMeridian;
    private double meridianArc0;
    private double originY;
    private double originX;

    static 
    {
        eccentricity = Math.sqrt(0.006694380004260814D);
        // Holds e²/(1 − e²), which the series uses as the squared second eccentricity.
        secondEccentricity = (eccentricity * eccentricity) / (1.0D - eccentricity * eccentricity);
    }
}
