/*
 * Collects analytics records for upload and stamps each new one with its kind, id, time and
 * session. Each create method gets a stamped record from newRecord, sets the fields for its kind,
 * and appends it through add to one Vector. The Vector is shared with callers by getRecords and
 * getEvents. The id counter and session id are static, so all batches in a process draw from one
 * sequence. The config set by setConfig comes back from getRanker, and the category checks read
 * the app settings when they are called.
 */
package nav.sdk;

import java.util.Vector;

/**
 * The analytics records waiting for upload, in the order they were made, and the factory that
 * gives each new record its kind, id, time (GPS seconds) and session.
 */
public final class EventBatch {
    private static int lastId;
    /**
     * Computed once when the class loads, so every record made in one process run carries the same
     * session value.
     */
    private static final long sessionId = currentTime();

    private final Vector records = new Vector();
    private ConfigBuilder config;
    private int format;

    public static long currentTime() {
        return GpsTime.toGpsSeconds(System.currentTimeMillis());
    }

    /**
     * Lets the id sequence resume from a stored value; after setLastId(41) the next record gets id
     * 42.
     */
    static synchronized void setLastId(int id) {
        lastId = id;
    }

    /**
     * Synchronized on the class so two threads never get the same id; the pre-increment means the
     * first id after a counter value of 0 is 1. Past Integer.MAX_VALUE the int wraps to negative
     * ids.
     */
    private static synchronized EventRecord newRecord(int kind) {
        return new EventRecord((byte) kind, ++lastId, currentTime(), sessionId);
    }

    public EventRecord createSearchRecord(FilterList params, String scheme, String suffix) {
        EventRecord rec = newRecord(1);
        rec.setFilterSet(params);
        rec.setScheme(scheme);
        rec.setNotes(suffix);
        return add(rec);
    }

    public EventRecord createRouteRecord(PoiRecord origin, PoiRecord destination, long navSessionId, String reason) {
        EventRecord rec = newRecord(7);
        rec.setStartPoi(origin);
        rec.setEndPoi(destination);
        // The navigation session id goes into the event-time field; the record's own creation time
        // was already set by newRecord.
        rec.setEventTime(navSessionId);
        rec.setReason(reason);
        return add(rec);
    }

    public EventRecord createSpeedRecord(long navSessionId, int routeRequestId, int duration, float distance) {
        EventRecord rec = newRecord(8);
        rec.setEventTime(navSessionId);
        rec.setLevel(routeRequestId);
        rec.setDuration(duration);
        rec.setRatio(distance);
        return add(rec);
    }

    public EventRecord createEventRecord(long navSessionId, int routeRequestId, int routeReplyId, String state,
            int duration, float distance, Vector contentDisplayed) {
        EventRecord rec = newRecord(9);
        rec.setEventTime(navSessionId);
        rec.setLevel(routeRequestId);
        rec.setSlot(routeReplyId);
        rec.setState(state);
        rec.setDuration(duration);
        rec.setRatio(distance);
        rec.setAttributes(contentDisplayed);
        return add(rec);
    }

    public EventRecord createScanRecord(GpsPosition fix, WifiScanResult[] scans) {
        EventRecord rec = newRecord(13);
        rec.setScanData(fix, scans);
        return add(rec);
    }

    public EventRecord createSensorRecord(NavInvocation invocation) {
        EventRecord rec = newRecord(16);
        rec.setTelemetry(invocation);
        return add(rec);
    }

    public EventRecord createStateRecord(CouponActionEvent action) {
        EventRecord rec = newRecord(17);
        rec.setSensorData(action);
        return add(rec);
    }

    private EventRecord add(EventRecord rec) {
        addRecord(rec);
        return rec;
    }

    /**
     * Synchronized with removeRecord so an add and a remove on this batch do not interleave.
     */
    public synchronized void addRecord(EventRecord rec) {
        records.addElement(rec);
    }

    public synchronized boolean removeRecord(EventRecord rec) {
        return records.removeElement(rec);
    }

    /**
     * Returns the live Vector rather than a copy, so later adds and removals show through it;
     * getEvents returns the same object.
     */
    public Vector getRecords() {
        return records;
    }

    public Vector getEvents() {
        return records;
    }

    /** The configuration in force ranks the records of an upload. */
    public void setConfig(ConfigBuilder config) {
        this.config = config;
    }

    public ConfigBuilder getRanker() {
        return config;
    }

    public int getFormat() {
        return format;
    }

    // Search, place, route and GPS events are enabled by setting 14, nav invocation by 36 and
    // coupon actions by 37, as the collector checks before it records them.
    private static boolean isEnabled(int setting) {
        return AppConfig.getInstance().getSettings().isEnabled(setting);
    }

    public boolean hasGoldCategory() { return isEnabled(14); }
    public boolean hasPoiCategory() { return isEnabled(14); }
    public boolean hasRouteTrackingCategory() { return isEnabled(14); }
    public boolean hasGpsProbesCategory() { return isEnabled(14); }
    /**
     * Feedback and app-error records are never enabled, whatever the settings hold.
     */
    public boolean hasFeedbackCategory() { return false; }
    public boolean hasAppErrorsCategory() { return false; }
    public static boolean hasNavInvocationCategory() { return isEnabled(36); }
    public static boolean hasCouponsCategory() { return isEnabled(37); }
}
