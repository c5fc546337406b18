/*
 * Builds a road segment from a data node by collecting its polyline children and reading a sort
 * priority, and orders segments by that priority as an ItemComparator.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public final class RoadSegment implements ItemComparator {

    // the sort priority
    private int priority;
    // the polyline objects
    private Vector polylines ;

    /**
     * This form leaves polylines null and priority zero.
     */
    public RoadSegment() {
    }

    public RoadSegment(DataNode procnode) {
        String roadType = procnode.getName();

        if (roadType.equals("road-limited-access")) {
        } else if (roadType.equals("road-arterial")) {
        } else if (roadType.equals("road-local")) {
        } else if (roadType.equals("road-terminal")) {
        } else if (roadType.equals("road-rotary")) {
        } else if (roadType.equals("road-ramp")) {
        } else if (roadType.equals("road-bridge")) {
        } else if (roadType.equals("road-tunnel")) {
        } else if (roadType.equals("road-skyway")) {
        } else if (roadType.equals("road-ferry")) {
        } else {
            roadType.equals("road-unpaved");
        }
        ParamUtil.getString(procnode, "label");

        polylines = new Vector();
        // Children are matched by name ignoring case: "polyline-pack" values become PairTable
        // entries, "poly-line" values become DeltaTrack entries, and any other child is skipped.
        for (Enumeration e = procnode.getChildren(); e.hasMoreElements();) {
            DataNode child = (DataNode)(e.nextElement());
            if (child.getName().equalsIgnoreCase("polyline-pack")) {
                polylines.addElement(new PairTable(child.getAttribute("value")));
            } else if (child.getName().equalsIgnoreCase("poly-line")) {
                polylines.addElement(new DeltaTrack(child.getAttribute("value")));
            }
        }

        // The priority attribute is parsed as a long and narrowed to int.
        this.priority= (int) MapProjection.parseLongAttribute(procnode, "priority");
        MapProjection.parseLongAttribute(procnode, "lanes");
    }

    /**
     * Orders ascending by priority, so 2 against 5 gives -1 and equal priorities give 0; both
     * arguments must be RoadSegment, or the cast throws ClassCastException.
     */
    public final int compare(Object a, Object b) {
        RoadSegment roadA = (RoadSegment)a;
        RoadSegment roadB = (RoadSegment)b;

        if (roadA.priority < roadB.priority) {
            return -1;
        } else if (roadA.priority == roadB.priority) {
            return 0;
        } else {
            return 1;
        }
    }
}
