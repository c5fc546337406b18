package nav.sdk;

import java.util.Vector;

/**
 * Keeps waypoints in insertion order, plus avoid flags (all false at first), an optional name and
 * restrictions.
 */
public final class RouteRequest2 {
    private Vector waypoints;
    private boolean avoidHighways = false;
    private boolean avoidFerries = false;
    private boolean avoidTolls = false;
    private String name = null;
    private Vector restrictions = new Vector();

    public RouteRequest2() {
        waypoints = new Vector();
    }

    public RouteRequest2(IntHolder wp) {
        super();
        waypoints = new Vector();
        waypoints.addElement(wp);
    }

    public final void addWaypoint(IntHolder wp) {
        waypoints.addElement(wp);
    }

    /**
     * Throws for an index outside 0 to getSize()-1, as Vector.elementAt does.
     */
    public final IntHolder getWaypoint(int index)
            throws IndexOutOfBoundsException {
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

    public final void setAvoidFerries(boolean b) {
        avoidFerries = b;
    }

    public final boolean isAvoidFerries() {
        return avoidFerries;
    }

    public final void setAvoidTolls(boolean b) {
        avoidTolls = b;
    }

    public final boolean isAvoidTolls() {
        return avoidTolls;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void addRestriction(Waypoint m) {
        restrictions.addElement(m);
    }

    /**
     * Returns the live list, so changes made by callers change this request.
     */
    public final Vector getRestrictions() {
        return restrictions;
    }
}
