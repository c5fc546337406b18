/*
 * Stores the inputs of a route request and hands them back unchanged; nothing here checks or
 * serializes them.
 */
package nav.sdk;

import java.util.Vector;

/**
 * Keeps waypoints in insertion order, plus option flags (all false at first), an optional API key
 * and moved access points.
 */
public final class RouteRequest2 {
    private Vector waypoints;
    private boolean avoidHighways = false;
    private boolean wantLocationTiles = false;
    private boolean wantLocationSetting = false;
    private String apiKey = null;
    private Vector movedAccessPoints = new Vector();

    public RouteRequest2() {
        waypoints = new Vector();
    }

    /**
     * Starts the list with wp; a null waypoint is stored like any other element.
     */
    public RouteRequest2(IntHolder wp) {
        super();
        waypoints = new Vector();
        waypoints.addElement(wp);
    }

    public final void addWaypoint(IntHolder wp) {
        waypoints.addElement(wp);
    }

    public final IntHolder getWaypoint(int index)
            throws IndexOutOfBoundsException {
        // Indices follow insertion order; an out-of-range index throws
        // ArrayIndexOutOfBoundsException from Vector.elementAt, a subclass of the declared
        // exception.
        return (IntHolder) waypoints.elementAt(index);
    }

    public final int getSize() {
        return waypoints.size();
    }

    public final void setAvoidHighways(boolean b) {
        avoidHighways = b;
    }

    public final boolean isAvoidHighways() {
        return avoidHighways;
    }

    public final void setWantLocationTiles(boolean b) {
        wantLocationTiles = b;
    }

    public final boolean isWantLocationTiles() {
        return wantLocationTiles;
    }

    public final void setWantLocationSetting(boolean b) {
        wantLocationSetting = b;
    }

    public final boolean isWantLocationSetting() {
        return wantLocationSetting;
    }

    public final void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public final String getApiKey() {
        return apiKey;
    }

    /**
     * Access points are appended in call order, with no duplicate check.
     */
    public final void addMovedAccessPoint(Waypoint m) {
        movedAccessPoints.addElement(m);
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller show up in this
     * request.
     */
    public final Vector getMovedAccessPoints() {
        return movedAccessPoints;
    }
}
