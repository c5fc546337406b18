/*
 * Holds a navigation context, a GPS position and a segment range, and renders them as a
 * comma-separated key=value status string. toString reads the first route leg from the context to
 * get the distance from the start, and most of the other fields it prints are fixed zeros or
 * nulls. The position defaults to a new GpsFix, and both it and the context can be replaced.
 * copyStateFrom carries over only the ready flag.
 */
package nav.sdk;

public final class GuidanceTracker {
    private NavContext session;
    private GpsPosition position;
    private ResettableRange segment;
    private short currentIndex;
    private double adjustedLat;
    private double adjustedLon;
    private volatile boolean active;
    private boolean ready;

    public GuidanceTracker(NavContext session) {
        this.position = new GpsFix();
        this.segment = new ResettableRange();
        new ResettableRange();
        this.currentIndex = 0;
        // -999.0 marks the adjusted coordinates as unset; nothing in this class changes them
        // afterwards, so toString always prints these values.
        this.adjustedLat = -999.0;
        this.adjustedLon = -999.0;
        this.active = true;
        this.session = session;
        // The session must be non-null here, because its map settings are read straight away.
        DisplaySettings mapSettings = session.getMapSettings();
        new ProbeParams(
                mapSettings.getSmoothingFactor(),
                mapSettings.getHistorySize(),
                mapSettings.getMinSpeed(),
                mapSettings.getSpeedFactor(),
                mapSettings.getTimeoutSeconds(),
                mapSettings.getUpdateInterval());
    }

    public final void setSession(NavContext session) {
        this.session = session;
    }

    public final void setPosition(GpsPosition position) {
        this.position = position;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        double distance = 0.0;
        RouteResult routeResult = this.session.getSettings();
        // Distance is the first leg's length minus the segment's upper bound; with no legs or a
        // null first leg it stays 0.
        if (routeResult.getLegCount() > 0) {
            RouteStep step = routeResult.getLeg(0);
            if (step != null) {
                distance += step.getDistance() - segment.getUpperBound();
            }
        }
        // Clamped at zero: a leg of 500 with an upper bound of 620 gives -120, which is printed as
        // 0. The int cast then truncates, so 12.9 prints as 12.
        if (distance < 0.0) {
            distance = 0.0;
        }
        sb.append(
            "DIST_FROM_START="
        + (int) distance);
        sb.append(
            ",CURRMAN="
        + 0);
        sb.append(
            ",CURRSEG="
        + 0);
        // Needs a non-null position; after setPosition(null) this line throws.
        sb.append(
            ",ORIGINAL LAT="
        + this.position.getLatitude());
        sb.append(
            ",ORIGINAL LON="
        + this.position.getLongitude());
        sb.append(
            ",ADJUSTED LAT="
        + this.adjustedLat);
        sb.append(
            ",ADJUSTED LON="
        + this.adjustedLon);
        sb.append(
            ",CURRSTREET="
        + null);
        // SEGREMAINING reports the segment's lower bound, whereas the distance above uses its
        // upper bound.
        sb.append(
            ",SEGREMAINING="
        + this.segment.getLowerBound());
        sb.append(
            ",TURN_REMAINING_TIME="
        + 0L);
        sb.append(
            ",TURN_REMAINING_DIST="
        + 0.0);
        sb.append(
            ",TURN_CODE="
        + null);
        sb.append(
            ",TURN_IMAGE_ID="
        + null);
        sb.append(
            ",TRIP_REMAINING_TIME="
        + 0L);
        sb.append(
            ",TRIP_REMAINING_DIST="
        + 0.0);
        return sb.toString();
    }

    /**
     * Only ready is copied; the session, position, segment and adjusted coordinates keep their
     * current values.
     */
    public final void copyStateFrom(GuidanceTracker tracker) {
        this.ready = tracker.ready;
    }
}
