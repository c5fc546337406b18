/*
 * One traffic region parsed from a node, holding location, length, start and index, plus flow,
 * speed, delay and level values set afterwards. Identity is the location id alone: equals and
 * hashCode use only it, so two regions with the same id but different offsets count as one in hash
 * tables. getSeverityCode maps the level letter to a number. getMaxDelay reports the larger of the
 * current delay and the recorded maximum.
 */
package nav.sdk;

import java.util.Date;

public final class TrafficRegion {
    private String locationId;
    private double length;
    private double start;
    private double endOffset;
    private long timestamp;
    private boolean flagged = false;
    private boolean blocked = false;
    private double speed;
    private int index;
    private int flowType;
    private int flowCode;
    /**
     * Starts empty, giving severity 0 until setLevel is called.
     */
    private String level = "";
    private double delay;
    private double maxDelay;

    // Parses a region from its node; the end offset is n plus the region start
    public TrafficRegion(final DataNode node, final double n, final int index) {
        this.locationId = ParamUtil.getStringOrEmpty(node, "location");
        this.length = NameValuePair.getDoubleProperty(node, "length");
        this.start = NameValuePair.getDoubleProperty(node, "start");
        // With n 120.0 and start 30.5, endOffset is 150.5.
        this.endOffset = n + start;
        this.index = index;
    }

    public final String getLocationId() {
        return locationId;
    }

    public final double getLength() {
        return length;
    }

    public final double getStart() {
        return start;
    }

    public final void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    public final void setFlowCode(int flowCode) {
        this.flowCode = flowCode;
    }

    public final int getFlowCode() {
        return flowCode;
    }

    public final double getEndOffset() {
        return endOffset;
    }

    public final boolean isFlagged() {
        return flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final boolean isBlocked() {
        return blocked;
    }

    public final void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public final void setSpeed(double speed) {
        this.speed = speed;
    }

    public final byte getSeverityCode() {
        // Case-insensitive: R or r gives 2, Y or y gives 1, and any other level gives 0.
        if (this.level.equalsIgnoreCase("R")) {
            return 2;
        } else if (this.level.equalsIgnoreCase("Y")) {
            return 1;
        }
        return 0;
    }

    // Regions are equal when their location ids match
    @Override
    public final boolean equals(final Object o) {
        // Null and objects of other types are unequal. Offsets, index and delays play no part.
        if (o instanceof TrafficRegion) {
            final TrafficRegion r = (TrafficRegion) o;
            return locationId.equals(r.locationId);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return locationId.hashCode();
    }

    @Override
    public final String toString() {
        // Fields are space-separated in a fixed order ending with the timestamp as a Date. A
        // timestamp never set stays 0 and prints as new Date(0).
        return new StringBuffer()
            .append("Traffic Region ")
            .append(locationId).append(' ')
            .append(index).append(' ')
            .append(flagged).append(' ')
            .append(blocked).append(' ')
            .append(length).append(' ')
            .append(speed).append(' ')
            .append(start).append(' ')
            .append(endOffset).append(' ')
            .append(level).append(' ')
            .append(delay).append(' ')
            .append(maxDelay).append(' ')
            .append(flowType).append(' ')
            .append(flowCode).append(' ')
            .append(new Date(timestamp)).toString();
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final double getDelay() {
        return delay;
    }

    public final void setDelay(final double delay) {
        this.delay = delay;
    }

    /**
     * Raises maxDelay to the current delay but never lowers it. With max 5, delay 8 lifts it to 8,
     * and a later delay of 3 leaves 8.
     */
    public final void updateMaxDelay() {
        if (this.maxDelay < this.delay) {
            this.maxDelay = this.delay;
        }
    }

    public final String getLevel() {
        return this.level;
    }

    public final void setLevel(final String level) {
        this.level = level;
    }

    public final double getMaxDelay() {
        // Reports the larger value even without updateMaxDelay. Max 4 and delay 9 give 9, and the
        // field stays unchanged.
        return (this.maxDelay >= this.delay) ? this.maxDelay : this.delay;
    }

    public final void setMaxDelay(final double maxDelay) {
        // Overwrites the peak directly, so it can go below the current delay, which getMaxDelay
        // then reports instead.
        this.maxDelay = maxDelay;
    }
}
