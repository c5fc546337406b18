/*
 * Mutable holder for a result's payload bytes, item list, count, version string, coordinates and
 * timestamp. Items start as an empty vector and the version as "1.1". The other fields keep Java
 * defaults, a null payload and zeros, until they are set.
 */
package nav.sdk;

import java.util.Vector;

public final class ResultInfo {
    private byte[] payload;
    private Vector items;
    private long count;
    private String version;
    private double latitude;
    private double longitude;
    private long timestamp;

    public ResultInfo() {
        this.items = new Vector();
        this.version = "1.1";
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it are visible here.
     */
    public final byte[] getPayload() {
        return this.payload;
    }

    public final Vector getItems() {
        return this.items;
    }

    /**
     * Replaces the list outright; passing null makes getItems return null.
     */
    public final void setItems(Vector r) {
        this.items = r;
    }

    public final long getCount() {
        return this.count;
    }

    /**
     * No range check is made, so any long, including a negative one, is kept as given.
     */
    public final void setCount(long i) {
        this.count = i;
    }

    public final String getVersion() {
        return this.version;
    }

    public final void setVersion(String ver) {
        this.version = ver;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setLatitude(double g) {
        this.latitude = g;
    }

    public final void setLongitude(double g) {
        this.longitude = g;
    }

    public final void setPayload(byte[] p) {
        this.payload = p;
    }

    public final void setTimestamp(long l) {
        this.timestamp = l;
    }
}
