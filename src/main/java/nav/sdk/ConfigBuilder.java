/*
 * Holds the analytics settings the server sends: a result value, eighteen integer settings, a list
 * of error categories, and the acknowledged records to delete. The setters fill it in, and the
 * getters and rank read it when events are batched. toBytes and fromBytes store it as a
 * fixed-order binary blob. equals and hashCode compare that blob, so two configs are equal when
 * every serialized setting matches, whatever their recordsToDelete.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Analytics configuration sent by the server in reply to an analytics-events request: hold times,
 * sizes and a priority per event category. A priority of 0 turns the category off. It also ranks
 * the records of a batch for upload and remembers the records that the reply acknowledged.
 */
public final class ConfigBuilder {
    /**
     * Written first in toBytes and read first in fromBytes; no getter exposes it.
     */
    private long result;
    private int maxHoldTime;
    private int maxDataAge;
    private int maxRequestSize;
    private int goldPriority;
    private int goldMaxHoldTime;
    private int poiPriority;
    private int routeTrackingPriority;
    private int gpsProbesPriority;
    private int gpsSampleRate;
    private int wifiPriority;
    private int wifiMaxSpeed;
    private int wifiCollectionInterval;
    private int wifiMinimumDistanceDelta;
    private int wifiMaxHorizontalUncertainty;
    private int feedbackPriority;
    private int appErrorsPriority;
    private int navInvocationPriority;
    private int couponPriority;
    /**
     * Starts empty, so toBytes always writes a category count, even when no category was added.
     */
    private Vector errorCategories = new Vector();
    /**
     * Null until addEvents or setRecordsToDelete is called, and left out of toBytes, equals and
     * hashCode.
     */
    private Vector recordsToDelete;

    public void setResult(long result) { this.result = result; }
    public void setMaxHoldTime(int v) { maxHoldTime = v; }
    public void setMaxDataAge(int v) { maxDataAge = v; }
    public void setMaxRequestSize(int v) { maxRequestSize = v; }
    public void setGoldPriority(int v) { goldPriority = v; }
    public void setGoldMaxHoldTime(int v) { goldMaxHoldTime = v; }
    public void setPoiPriority(int v) { poiPriority = v; }
    public void setRouteTrackingPriority(int v) { routeTrackingPriority = v; }
    public void setGpsProbesPriority(int v) { gpsProbesPriority = v; }
    public void setGpsSampleRate(int v) { gpsSampleRate = v; }
    public void setWifiPriority(int v) { wifiPriority = v; }
    public void setWifiMaxSpeed(int v) { wifiMaxSpeed = v; }
    public void setWifiCollectionInterval(int v) { wifiCollectionInterval = v; }
    public void setWifiMinimumDistanceDelta(int v) { wifiMinimumDistanceDelta = v; }
    public void setWifiMaxHorizontalUncertainty(int v) { wifiMaxHorizontalUncertainty = v; }
    public void setFeedbackPriority(int v) { feedbackPriority = v; }
    public void setAppErrorsPriority(int v) { appErrorsPriority = v; }
    public void setNavInvocationPriority(int v) { navInvocationPriority = v; }
    public void setCouponPriority(int v) { couponPriority = v; }

    public void addErrorCategory(String type) {
        errorCategories.addElement(type);
    }

    /** The records the reply acknowledged: they were received and may be deleted. */
    public void addEvents(Vector events) {
        // Stores the caller's Vector as given and replaces any earlier one rather than merging
        // with it.
        recordsToDelete = events;
    }

    public Vector getRecordsToDelete() { return recordsToDelete; }
    public void setRecordsToDelete(Vector records) { recordsToDelete = records; }

    // search-query events
    public int getSearchEvents() { return poiPriority; }
    // route request, reply and state events
    public int getRouteEvents() { return routeTrackingPriority; }
    // nav-invocation events
    public int getNavInvocationEvents() { return navInvocationPriority; }
    // coupon action events
    public int getCouponEvents() { return couponPriority; }
    // seconds
    public int getUploadPeriod() { return maxHoldTime; }
    public int getPriorityUploadPeriod() { return goldMaxHoldTime; }
    // minutes
    public int getRecordLifetime() { return maxDataAge; }
    public int getMaxDataSize() { return maxRequestSize; }
    public int getWifiProbes() { return wifiPriority; }
    public int getMinScanInterval() { return wifiCollectionInterval; }
    public int getMaxSpeed() { return wifiMaxSpeed; }
    public int getMaxUncertainty() { return wifiMaxHorizontalUncertainty; }
    public int getMinScanDistance() { return wifiMinimumDistanceDelta; }

    /** The upload priority of a record: the priority of its event category. */
    public int rank(EventRecord record) {
        // Kinds with no case of their own fall to the gold priority. For example, a kind-8 record
        // gets routeTrackingPriority and a kind-12 record gets goldPriority.
        switch (record.getKind()) {
        case 1: return poiPriority;
        case 7: case 8: case 9: return routeTrackingPriority;
        case 10: return gpsProbesPriority;
        case 13: return wifiPriority;
        case 14: return feedbackPriority;
        case 15: return appErrorsPriority;
        case 16: return navInvocationPriority;
        case 17: return couponPriority;
        default: return goldPriority;
        }
    }

    public byte[] toBytes() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            // Layout: the long result, the 18 ints in values() order, then the category count and
            // each category in modified UTF-8. fromBytes must read in exactly this order.
            out.writeLong(result);
            int[] values = values();
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            out.writeInt(errorCategories.size());
            for (int i = 0; i < errorCategories.size(); i++) {
                out.writeUTF((String) errorCategories.elementAt(i));
            }
        } catch (IOException e) {
            // writeUTF can still throw here for a category whose encoded form exceeds 65535 bytes,
            // and that failure surfaces as an IllegalStateException.
            throw new IllegalStateException(e);
        }
        return buffer.toByteArray();
    }

    public static ConfigBuilder fromBytes(byte[] data) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ConfigBuilder c = new ConfigBuilder();
        c.result = in.readLong();
        // These reads follow values() one for one. Adding a field means changing values() and this
        // list together, and blobs written before would then be misread, since the layout carries
        // no version number.
        c.maxHoldTime = in.readInt(); c.maxDataAge = in.readInt(); c.maxRequestSize = in.readInt();
        c.goldPriority = in.readInt(); c.goldMaxHoldTime = in.readInt(); c.poiPriority = in.readInt();
        c.routeTrackingPriority = in.readInt(); c.gpsProbesPriority = in.readInt(); c.gpsSampleRate = in.readInt();
        c.wifiPriority = in.readInt(); c.wifiMaxSpeed = in.readInt(); c.wifiCollectionInterval = in.readInt();
        c.wifiMinimumDistanceDelta = in.readInt(); c.wifiMaxHorizontalUncertainty = in.readInt();
        c.feedbackPriority = in.readInt(); c.appErrorsPriority = in.readInt();
        c.navInvocationPriority = in.readInt(); c.couponPriority = in.readInt();
        // A count of 0 or a negative count adds no categories; a truncated stream ends in an
        // EOFException from the reads.
        for (int n = in.readInt(); n > 0; n--) {
            c.errorCategories.addElement(in.readUTF());
        }
        return c;
    }

    /**
     * Keeping the int order in one place keeps toBytes, toString and equals consistent with each
     * other.
     */
    private int[] values() {
        return new int[] { maxHoldTime, maxDataAge, maxRequestSize, goldPriority, goldMaxHoldTime,
                poiPriority, routeTrackingPriority, gpsProbesPriority, gpsSampleRate, wifiPriority,
                wifiMaxSpeed, wifiCollectionInterval, wifiMinimumDistanceDelta,
                wifiMaxHorizontalUncertainty, feedbackPriority, appErrorsPriority,
                navInvocationPriority, couponPriority };
    }

    public boolean equals(Object other) {
        // Compares serialized forms, so result, all 18 ints and the category list in order must
        // match. Two configs with the same categories in a different order are not equal.
        return other instanceof ConfigBuilder && Arrays.equals(toBytes(), ((ConfigBuilder) other).toBytes());
    }

    public int hashCode() {
        // Hashes the same bytes that equals compares, so equal configs hash equally; each call
        // serializes again.
        return Arrays.hashCode(toBytes());
    }

    public String toString() {
        // Prints the ints in values() order without names, followed by the category Vector's own
        // text; result is left out.
        return "analytics-config " + Arrays.toString(values()) + " " + errorCategories;
    }
}
