/*
 * Builds a table of TrafficSegment objects keyed by location from a flow node's traffic-flow-item
 * children. All segments share the node's age and type and one current GPS-seconds time. Sets
 * order by type, then age, and merge so that entries already present win over those from the other
 * set. A static helper turns suggest-match children into a LocationResults list.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;

public class TrafficFlowSet {
    /**
     * age and type stay 0 unless the node has an age attribute. type is read only in that case, so
     * a type attribute without age is ignored.
     */
    private int age = 0;
    private int type = 0;
    /**
     * Maps each location string to its TrafficSegment. Only the node constructor creates the
     * table.
     */
    private Hashtable flows;

    public TrafficFlowSet(DataNode flowNode) {
        // Computed once, so every segment from this node shares the same now value.
        long now = GpsTime.toGpsSeconds(System.currentTimeMillis());

        // If age attribute present, parse age/type
        if (flowNode.hasAttribute("age")) {
            age = (int) MapProjection.parseLongAttribute(flowNode, "age");
            type = (int) MapProjection.parseLongAttribute(flowNode, "type");
        }

        flows = new Hashtable();

        // Parse traffic-flow-item children
        Enumeration children = flowNode.getChildrenNamed("traffic-flow-item");
        if (children != null) {
            while (children.hasMoreElements()) {
                DataNode item = (DataNode) children.nextElement();
                TrafficSegment segment = new TrafficSegment(item, age, type, now);
                // A later item with the same location replaces the earlier one. Hashtable.put
                // throws NullPointerException for a null location.
                flows.put(segment.getLocation(), segment);
                if (FeatureFlags.qaLogging) {
                    // The logged color is the first character of the segment's color, or U when
                    // that is null or empty.
                    char color = 'U';
                    String colorStr = segment.getColor();
                    if (colorStr != null && colorStr.length() > 0) {
                        color = colorStr.charAt(0);
                    }
                    EventLog.logTrafficFlow(
                        segment.describeType(),
                        segment.getLocation(),
                        color,
                        segment.getSpeed(),
                        segment.getFreeFlowSpeed()
                    );
                }
            }
        }
    }

    /**
     * Null when no segment has that location.
     */
    public final TrafficSegment getFlow(String location) {
        return (TrafficSegment) flows.get(location);
    }

    // Orders by type first, then by age
    public final int compareTo(TrafficFlowSet other) {
        // A lower type sorts first, and equal types fall back to a lower age. Type 1 with age 90
        // precedes type 2 with age 10.
        int thisType = type;
        int otherType = other.type;
        if (thisType < otherType) return -1;
        if (thisType > otherType) return 1;

        int thisAge = age;
        int otherAge = other.age;
        if (thisAge < otherAge) return -1;
        if (thisAge > otherAge) return 1;
        return 0;
    }

    // Adds flows from other that are missing in this
    public final void addMissing(TrafficFlowSet other) {
        // Entries already in this set are never overwritten, and other is only read.
        Enumeration otherKeys = other.flows.keys();
        while (otherKeys.hasMoreElements()) {
            Object key = otherKeys.nextElement();
            if (!flows.containsKey(key)) {
                flows.put(key, other.flows.get(key));
            }
        }
    }

    public TrafficFlowSet() {
        super();
    }

    /**
     * Null without a search-filter child. Otherwise the filter's source label is the key of its
     * result-style child.
     */
    private static SearchFilter2 parseSearchFilter(DataNode el) {
        DataNode child = null;
        SearchFilter2 filter = null;
        if ((child = AnimationController.getOnlyChild(el, "search-filter")) != null) {
            filter = new SearchFilter2(child);
            filter.setSourceLabel(
                ParamUtil.getString(
                    AnimationController.getOnlyChild(child, "result-style"),
                    "key"
                )
            );
        }
        return filter;
    }

    public static LocationResults parseSuggestions(DataNode document, SearchRequest3 searchRequest) {
        LocationResults results = new LocationResults(searchRequest.getRequestId());
        Enumeration matchNodes = document.getChildrenNamed("suggest-match");

        // Each non-null match becomes a LocalSearchMatch with line1 read as is, line2 and
        // match-type read through getStringOrEmpty, and an optional search filter. The results
        // carry searchRequest's request id.
        while (matchNodes.hasMoreElements()) {
            DataNode match = (DataNode) matchNodes.nextElement();
            if (match != null) {
                LocalSearchMatch localMatch = new LocalSearchMatch(
                    ParamUtil.getString(match, "line1"),
                    ParamUtil.getStringOrEmpty(match, "line2"),
                    ParamUtil.getStringOrEmpty(match, "match-type"),
                    TrafficFlowSet.parseSearchFilter(match)
                );
                results.addResult(localMatch);
            }
        }
        return results;
    }
}
