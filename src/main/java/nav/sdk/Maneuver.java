/*
 * Builds one route maneuver from a parsed data node, covering shape, start point, road names,
 * cross streets and traffic regions, and links maneuvers into a singly linked chain through
 * nextManeuver. updateTrafficFlow walks that chain from the maneuver it is called on, fills each
 * region from matching flow data and recomputes each maneuver's trip times and delay. getTripTime
 * and getFreeFlowTripTime report those times, falling back to distance over speed. mergeWith folds
 * a list of maneuvers plus this one into a new maneuver placed right after this one in the chain.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

// Route maneuver with road, traffic and shape data
public final class Maneuver implements RouteStep {
    // shared buffers for reading the last shape point in toString
    private static final double[] tmpLatitude = new double[1];
    private static final double[] tmpLongitude = new double[1];
    /**
     * This value and the actual time, total delay and delay percentage are zeroed and recomputed
     * by updateTrafficFlow; the constructor leaves them at 0.
     */
    private double freeFlowTripTime;
    /**
     * addRegion keeps these TrafficRegion objects in ascending end-offset order, while mergeWith
     * appends them in source order without sorting.
     */
    private Vector trafficRegions;
    private double actualTripTime;
    private double delayPercent;
    /**
     * Holds two elements per cross-street child, the name String followed by its progress as a
     * Float, so entry 2k is a name and entry 2k+1 is its progress.
     */
    private Vector crossStreets;
    private PlaceName intersectionRoad;
    private String countryCode;
    private PlaceName currentRoad;
    private boolean stackAdvise;
    private DeltaTrack shape;
    private double distance;
    private double currentHeading;
    private double speed;
    private double maxInstructionDistance;
    private String command;
    private DatasetDescriptor turnMap;
    private PlaceName turnRoad;
    private int state = 0;
    private double distanceFromStart;
    private int index;
    /**
     * Stays true unless a current or turn road info carries country info; then it takes that
     * road's isCountryUnknown result, and whichever such child comes last decides it together with
     * countryCode.
     */
    private boolean metric = true;
    private DatasetDescriptor realisticSign;
    /**
     * Successor in the chain that updateTrafficFlow follows; null ends the walk, and mergeWith
     * rewires it.
     */
    private Maneuver nextManeuver;
    private double totalDelay;
    private GeoPoint2 startPoint;
    /**
     * Created lazily by addAlert, so it is null until the first alert arrives.
     */
    private Vector alerts;

    public Maneuver(DataNode node, double startDistance, int maneuverIndex) {
        index = maneuverIndex;
        distanceFromStart = startDistance;
        // Without a polyline attribute the shape is an empty DeltaTrack rather than null, which
        // toString relies on when it calls getCount.
        shape = node.hasAttribute("polyline") ? new DeltaTrack(
                node.getAttribute("polyline")) : new DeltaTrack();
        speed = FloatAttributeWriter.readFloat(node, "speed");
        currentHeading = FloatAttributeWriter.readFloat(node, "current-heading");
        maxInstructionDistance = FloatAttributeWriter.readFloat(node, "max-instruction-distance");
        command = ParamUtil.getString(node, "command");
        DataNode pointNode;
        // Only a single "point" child is used; when getOnlyChild returns null the start point is a
        // default GeoPoint2.
        if ((pointNode = AnimationController.getOnlyChild(node, "point")) != null)
            startPoint = new GeoPoint2(pointNode);
        else
            startPoint = new GeoPoint2();
        distance = FloatAttributeWriter.readFloat(node, "distance");
        trafficRegions = new Vector();
        crossStreets = new Vector();
        // Child names are matched ignoring case and unrecognised children are skipped; repeated
        // road-info, map or sign children overwrite earlier ones, while cross streets and traffic
        // regions accumulate.
        for (Enumeration children = node.getChildren(); children.hasMoreElements();) {
            DataNode child = (DataNode) children.nextElement();
            String name;
            if ((name = child.getName()).equalsIgnoreCase("current-roadinfo")) {
                currentRoad = new PlaceName(child);
                if (currentRoad.getCountryInfo() != null) {
                    metric = currentRoad.isCountryUnknown();
                    countryCode = currentRoad.getCountryCode();
                }
            } else if (name.equalsIgnoreCase("turn-roadinfo")) {
                turnRoad = new PlaceName(child);
                if (turnRoad.getCountryInfo() != null) {
                    metric = turnRoad.isCountryUnknown();
                    countryCode = turnRoad.getCountryCode();
                }
            } else if (name.equalsIgnoreCase("intersection-roadinfo")) {
                intersectionRoad = new PlaceName(child);
            } else if (name.equalsIgnoreCase("stack-advise")) {
                stackAdvise = true;
            } else if (name.equalsIgnoreCase("turn-map")) {
                turnMap = new DatasetDescriptor(child);
            } else if (name.equalsIgnoreCase("cross-street")) {
                crossStreets.addElement(ParamUtil.getString(child, "name"));
                crossStreets.addElement(new Float(FloatAttributeWriter.readFloat(
                        child, "progress")));
            } else if (name.equalsIgnoreCase("traffic-region")) {
                // Each region receives this maneuver's start distance and index, so both fields
                // must be assigned above before this loop runs.
                addRegion(new TrafficRegion(child, distanceFromStart, index));
            } else if (name.equalsIgnoreCase("realistic-sign")) {
                realisticSign = new DatasetDescriptor(child);
            }
        }

        // Ensures a maneuver built here always returns a PlaceName from getEndPoint, even without
        // a turn-roadinfo child.
        if (turnRoad == null) {
            turnRoad = new PlaceName(null);
        }

        // The sign is recorded only when qaLogging is on.
        if (realisticSign != null && FeatureFlags.qaLogging) {
            ConfigWriter.write(realisticSign.getIdentifier(),
                    realisticSign.getType(), realisticSign.getDatasetId(),
                    realisticSign.getVersion(), index);
        }
    }

    // Private no-arg constructor for mergeWith
    private Maneuver() {
    }

    /**
     * Inserts before the first region with a larger end offset, otherwise at the end, so equal
     * offsets keep arrival order; with end offsets 10 and 30 present, a new 20 lands at position 1
     * and a new 30 lands after the existing 30.
     */
    private void addRegion(TrafficRegion region) {
        int count = trafficRegions.size();
        boolean inserted = false;

        for (int i = 0; i < count; i++) {
            TrafficRegion other = (TrafficRegion) trafficRegions.elementAt(i);
            if (region.getEndOffset() < other.getEndOffset()) {
                trafficRegions.insertElementAt(region, i);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            trafficRegions.addElement(region);
        }

        if (FeatureFlags.qaLogging) {
            EventLog.logTrafficRegion(index, region.getStart(), region.getLength(),
                    region.getLocationId());
        }
    }

    /**
     * Walks from this maneuver along nextManeuver; a null flows argument skips the whole update
     * and leaves earlier totals in place.
     */
    public final void updateTrafficFlow(TrafficFlowSet flows) {
        Maneuver current = this;

        while (flows != null) {
            int count = current.trafficRegions.size();
            // Totals are zeroed per maneuver so repeated updates replace rather than accumulate.
            current.actualTripTime = current.freeFlowTripTime = current.totalDelay =
                    current.delayPercent = 0.0D;

            if (FeatureFlags.DEBUG) {
                Log2.logAt("Updating traffic Flow for " + current.index,
                        512L, (byte) 8);
            }

            for (int i = 0; i < count; i++) {
                TrafficRegion region = (TrafficRegion) current.trafficRegions.elementAt(i);
                TrafficSegment flow;
                // Regions with no matching location id keep the level, delay and max delay they
                // already had, and still count toward the totals below.
                if ((flow = flows.getFlow(region.getLocationId())) != null) {
                    region.setLevel(flow.getColor());
                    region.setMaxDelay(flow.getFreeFlowSpeed());
                    region.setDelay(flow.getSpeed());
                    region.updateMaxDelay();
                    region.setFlowType(flow.getAge());
                    region.setFlowCode(flow.getRealtimeFlag());
                    region.setTimestamp(flow.getTimestamp());
                    if (FeatureFlags.DEBUG) {
                        Log2.logAt(flow.toString(), 512L, (byte) 8);
                    }
                }

                // Adds length divided by delay to the actual time and length divided by max delay
                // to the free-flow time; length 1000 with delay 20 and max delay 25 adds 50 and
                // 40. A zero in either value skips the region, which also avoids dividing by zero.
                if (region.getDelay() != 0.0D && region.getMaxDelay() != 0.0D) {
                    current.actualTripTime += region.getLength() / region.getDelay();
                    current.freeFlowTripTime += region.getLength() / region.getMaxDelay();
                }

                if (FeatureFlags.qaLogging) {
                    ConfigWriter.write(0, region, current.currentRoad.getPrimary());
                }
            }

            // Delay is recorded only when actual time exceeds free-flow time; the percentage also
            // needs at least 60 units of delay and a positive free-flow time, and is capped at
            // 100. Actual 300 against free 200 gives delay 100 and 50 percent, while actual 500
            // against free 200 gives 150, which is capped to 100.
            if (current.actualTripTime > current.freeFlowTripTime) {
                current.totalDelay = current.actualTripTime - current.freeFlowTripTime;
                if (current.freeFlowTripTime > 0.0D && current.totalDelay >= 60.0D) {
                    current.delayPercent = current.totalDelay * 100.0D
                            / current.freeFlowTripTime;
                    if (current.delayPercent > 100.0D) {
                        current.delayPercent = 100.0D;
                    }
                }
            }

            // The walk ends at the last maneuver; a copy inserted by mergeWith sits in the chain
            // and is visited like any other.
            if (current.nextManeuver == null) {
                break;
            }

            current = current.nextManeuver;
        }
    }

    public final DeltaTrack getElement() {
        return shape;
    }

    public final String getCommand() {
        return command;
    }

    public final double getDistance() {
        return distance;
    }

    /**
     * Returns the speed attribute exactly as read from the node.
     */
    public final double getDuration() {
        return speed;
    }

    public final GeoPoint2 getManeuver() {
        return startPoint;
    }

    /**
     * True only when a stack-advise child was present or was copied in by mergeWith.
     */
    public final boolean isToll() {
        return stackAdvise;
    }

    public final double getCurrentHeading() {
        return currentHeading;
    }

    public final PlaceName getStartPoint() {
        return currentRoad;
    }

    public final PlaceName getEndPoint() {
        return turnRoad;
    }

    /**
     * Uses the traffic-derived time unless the command is exactly "DT.U" or no time was computed
     * (still 0.0); otherwise it falls back to computeNominalTime.
     */
    public final double getTripTime() {
        return !isDtUnknown() && actualTripTime != 0.0D ? actualTripTime : computeNominalTime();
    }

    /**
     * Distance divided by speed, or 0 when speed is 0; distance 1200 at speed 20 gives 60.
     */
    private double computeNominalTime() {
        return speed != 0.0D ? distance / speed : 0.0D;
    }

    public final double getFreeFlowTripTime() {
        return !isDtUnknown() && freeFlowTripTime != 0.0D ? freeFlowTripTime : computeNominalTime();
    }

    public final double getTotalDelay() {
        return totalDelay;
    }

    public final void clearAlerts() {
        if (alerts != null) {
            alerts.removeAllElements();
        }
    }

    /**
     * Creates the list on first use, then inserts before the first alert with a larger
     * getLengthKm, so lengths stay ascending and equal lengths keep arrival order.
     */
    public final void addAlert(Incident alert) {
        if (alerts == null) {
            alerts = new Vector();
        }

        int count = alerts.size();
        boolean inserted = false;

        for (int i = 0; i < count; i++) {
            Incident other = (Incident) alerts.elementAt(i);
            if (alert.getLengthKm() < other.getLengthKm()) {
                alerts.insertElementAt(alert, i);
                inserted = true;
                break;
            }
        }

        if (!inserted) {
            alerts.addElement(alert);
        }

        if (FeatureFlags.qaLogging) {
            ConfigWriter.write(0, alert);
        }
    }

    /**
     * Returns the start distance given to the constructor, or the one taken from the first listed
     * maneuver in a merged copy.
     */
    public final double getDelay() {
        return distanceFromStart;
    }

    public final boolean isHighway() {
        return metric;
    }

    public final int getRegionCount() {
        return trafficRegions != null ? trafficRegions.size() : 0;
    }

    /**
     * An index outside 0 to getRegionCount() - 1 makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException.
     */
    public final TrafficRegion getRegion(int i) {
        return (TrafficRegion) trafficRegions.elementAt(i);
    }

    private boolean isDtUnknown() {
        return "DT.U".equals(command);
    }

    /**
     * True for any command starting with "DT." except exactly "DT.U".
     */
    public final boolean isFerry() {
        return !isDtUnknown() && command.startsWith("DT.");
    }

    // Combines the given maneuvers followed by this one into a copy of this
    // maneuver and links that copy as the next maneuver.
    public final void mergeWith(Vector maneuvers) {
        // Shallow copy of this maneuver
        final Maneuver original = this;
        // Every field is copied first, so the sums below start from this maneuver's own trip
        // times, distance, speed and total delay; distance 100 here and 200 and 300 in the list
        // give 600. delayPercent is copied as is and not recomputed.
        Maneuver merged;

        (merged = new Maneuver()).startPoint = original.startPoint;
        merged.currentRoad = original.currentRoad;
        merged.turnRoad = original.turnRoad;
        merged.intersectionRoad = original.intersectionRoad;
        merged.stackAdvise = original.stackAdvise;
        merged.shape = original.shape;
        merged.distance = original.distance;
        merged.currentHeading = original.currentHeading;
        merged.speed = original.speed;
        merged.maxInstructionDistance = original.maxInstructionDistance;
        merged.command = original.command;
        merged.turnMap = original.turnMap;
        merged.trafficRegions = original.trafficRegions;
        merged.crossStreets = original.crossStreets;
        merged.actualTripTime = original.actualTripTime;
        merged.freeFlowTripTime = original.freeFlowTripTime;
        merged.totalDelay = original.totalDelay;
        merged.alerts = original.alerts;
        merged.distanceFromStart = original.distanceFromStart;
        merged.index = original.index;
        merged.delayPercent = original.delayPercent;
        merged.state = original.state;
        merged.metric = original.metric;
        merged.countryCode = original.countryCode;
        merged.realisticSign = original.realisticSign;
        // Keeping the old successor makes the chain read this maneuver, then the merged copy, then
        // the former next maneuver once the final assignment runs.
        merged.nextManeuver = original.nextManeuver;

        // Reset collections for fresh merge
        merged.trafficRegions = new Vector();
        merged.alerts = new Vector();
        merged.crossStreets = new Vector();
        // Starting from null lets the first list shape be taken as is instead of merged; this
        // maneuver's own shape is appended after the loop.
        merged.shape = null;

        // Merge all maneuvers in the list
        int count = maneuvers.size();

        // Listed maneuvers are read through their fields, except trip times, which go through the
        // getters so "DT.U" or unset times fall back to distance over speed.
        for (int i = 0; i < count; ++i) {
            Maneuver other = (Maneuver) maneuvers.elementAt(i);

            // Sum trip times, distance, speed and delay
            merged.actualTripTime += other.getTripTime();
            merged.freeFlowTripTime += other.getFreeFlowTripTime();
            merged.distance += other.distance;
            merged.speed += other.speed;
            merged.totalDelay += other.totalDelay;

            // Merge shape
            if (merged.shape == null) {
                merged.shape = other.shape;
            } else {
                merged.shape = merged.shape.merge(other.shape);
            }

            // Merge traffic regions
            Vector regions;
            // Regions, alerts and streets are appended in list order without re-sorting, and
            // Vector.addElement stores the same objects the source maneuvers hold.
            if ((regions = other.trafficRegions) != null && regions.size() > 0) {
                final int regionCount = regions.size();

                for (int r = 0; r < regionCount; ++r) {
                    merged.trafficRegions.addElement(regions.elementAt(r));
                }
            }

            // Merge alerts
            Vector alt;
            if ((alt = other.alerts) != null && alt.size() > 0) {
                final int aSize = alt.size();
                for (int aIdx = 0; aIdx < aSize; ++aIdx) {
                    merged.alerts.addElement(alt.elementAt(aIdx));
                }
            }

            // Merge cross streets
            Vector streets;
            if ((streets = other.crossStreets) != null && streets.size() > 0) {
                final int streetCount = streets.size();

                for (int s = 0; s < streetCount; ++s) {
                    merged.crossStreets.addElement(streets.elementAt(s));
                }
            }

            // Use road info from first.
            // Note: end point was already set from the copy of this maneuver.
            if (i == 0) {
                merged.currentRoad = other.currentRoad;
                // With an empty list the loop never runs, so the copy keeps this maneuver's
                // current road and start distance.
                merged.distanceFromStart = other.distanceFromStart;
            }
        }

        // Append shape, traffic regions, alerts and cross streets of this maneuver
        if (merged.shape == null) {
            // A null shape is only possible here when the list was empty or every listed shape was
            // null.
            merged.shape = original.shape;
        } else {
            merged.shape = merged.shape.merge(original.shape);
        }

        Vector maybeRegions;
        if ((maybeRegions = original.trafficRegions) != null
                && maybeRegions.size() > 0) {
            final int regionSize = maybeRegions.size();
            for (int regionIdx = 0; regionIdx < regionSize; ++regionIdx) {
                merged.trafficRegions.addElement(maybeRegions.elementAt(regionIdx));
            }
        }

        Vector maybeAlerts;
        if ((maybeAlerts = original.alerts) != null && maybeAlerts.size() > 0) {
            final int alertSize = maybeAlerts.size();
            for (int alertIdx = 0; alertIdx < alertSize; ++alertIdx) {
                merged.alerts.addElement(maybeAlerts.elementAt(alertIdx));
            }
        }

        Vector maybeStreets;
        if ((maybeStreets = original.crossStreets) != null
                && maybeStreets.size() > 0) {
            final int streetSize = maybeStreets.size();
            for (int streetIdx = 0; streetIdx < streetSize; ++streetIdx) {
                merged.crossStreets.addElement(maybeStreets.elementAt(streetIdx));
            }
        }

        // Link the combined maneuver as the next one
        nextManeuver = merged;
    }

    // Copy traffic region status flags from another maneuver
    final void copyRegionStatus(Maneuver source) {
        // Pairs regions by position up to the shorter list and copies flagged and blocked states
        // only where the two regions are equal by equals; both maneuvers need non-null region
        // vectors.
        int sourceCount = source.trafficRegions.size();
        int count = trafficRegions.size();

        for (int i = 0; i < sourceCount && i < count; i++) {
            TrafficRegion sourceRegion = (TrafficRegion) source.trafficRegions.elementAt(i);
            TrafficRegion region;
            if ((region = (TrafficRegion) trafficRegions.elementAt(i)).equals(sourceRegion)) {
                region.setFlagged(sourceRegion.isFlagged());
                region.setBlocked(sourceRegion.isBlocked());
            }
        }
    }

    @Override
    public final String toString() {
        // Each group of fields ends with a carriage return; the shape is added only when the check
        // below passes.
        StringBuffer buffer;
        (buffer = new StringBuffer()).append("Maneuver-").append(index).append(
                " ").append(command).append("\r");
        buffer.append("Current Road=").append(currentRoad).append("\r");
        buffer.append("Turn Road=").append(turnRoad).append("\r");
        buffer.append("distanceFromStartOfTrip=").append(distanceFromStart);
        buffer.append(", distance=").append(distance);
        buffer.append(", speed=").append(speed);
        buffer.append(", currentHeading=").append(currentHeading).append("\r");
        buffer.append("actualTripTime=").append(actualTripTime);
        buffer.append(", freeFlowTripTime=").append(freeFlowTripTime);
        buffer.append("\r");
        if (stackAdvise) {
            buffer.append(",Stack advise").append("\r");
        }

        if (realisticSign != null) {
            buffer.append(",Realistic sign=");
            buffer.append(realisticSign.getIdentifier()).append(", Sign Type = ");
            buffer.append(realisticSign.getType());
        }

        // the shape is printed only when its last point lies at the start point
        boolean endMatches = false;
        int count;
        // getPoint fills the shared one-element arrays with the last point, and an empty shape or
        // a false return leaves the shape out. Each coordinate must lie within 1e-4 of the start
        // point, so a latitude of 37.00005 matches a start latitude of 37.0.
        if ((count = shape.getCount()) != 0) {
            if (shape.getPoint(count - 1, tmpLatitude, tmpLongitude, null, null)) {
                if (Math.abs(tmpLatitude[0] - startPoint.latitude) <= 1.0e-4D
                        && Math.abs(tmpLongitude[0] - startPoint.longitude) <= 1.0e-4D) {
                    endMatches = true;
                }
            }
        }

        if (endMatches) {
            buffer.append(shape).append("\r");
        }

        return buffer.toString();
    }
}
