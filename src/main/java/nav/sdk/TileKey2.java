package nav.sdk;

import com.alvatec.map.data.Rectangle;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Tile coordinates plus per-layer payloads keyed by layer name. The string key is cached and
 * rebuilt only after a coordinate changes.
 */
public class TileKey2 {
    private int tx;

    private int ty;

    private int tz;

    private int zoom;

    private int index;

    private int left;

    private int top;

    private Hashtable<String, EncodedPayload> entries;

    private boolean dirty = false;

    private boolean complete;

    private int priority;

    private String key = null;

    private MapContext mapModel;

    public TileKey2(MapContext mapModel) {
        reset();
        this.mapModel = mapModel;
    }

    /**
     * Sets every coordinate and level field to -1, drops all payloads and the cached key.
     */
    public void reset() {
        complete = false;
        tx = ty = tz = zoom = index = left = top = -1;
        dirty = false;
        entries = new Hashtable<String, EncodedPayload>();
        key = null;
    }

    public int getTx() {
        return tx;
    }

    /**
     * Each coordinate setter clears the cached key so getKey rebuilds it.
     */
    public void setTx(int t) {
        tx = t;
        key = null;
    }

    public int getTy() {
        return ty;
    }

    public void setTy(int t) {
        ty = t;
        key = null;
    }

    public int getTz() {
        return tz;
    }

    public void setTz(int t) {
        tz = t;
        key = null;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int t) {
        zoom = t;
        key = null;
    }

    /**
     * Index, left and top are not part of the key, so the cached key stays valid.
     */
    public void setIndex(int idx) {
        index = idx;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Joins the four values with '$', e.g. (3, 5, 0, 256) gives "3$5$0$256".
     */
    public static String buildKey(int tx, int ty, int tz, int zoom) {
        return String.valueOf(tx) + "$" + ty + "$" + tz + "$" + zoom;
    }

    public String getKey() {
        if (key == null) {
            key = buildKey(tx, ty, tz, zoom);
        }
        return key;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Tests the square with origin (tx*zoom, ty*zoom) and side zoom, e.g. tx 2 with zoom 256
     * starts at x 512.
     */
    public boolean overlaps(Rectangle bounds) {
        return bounds.intersects(tx * zoom, ty * zoom, zoom, zoom)
                || bounds.contains(tx * zoom, ty * zoom, zoom, zoom);
    }

    /**
     * Clears all layer entries from this tile key.
     */
    public void clearEntries() {
        entries = new Hashtable<String, EncodedPayload>();
    }

    public void removeEntry(TileLayer layer) {
        entries.remove(layer.getName());
    }

    /**
     * A dirty key counts as having entries until the next putEntry clears the flag.
     */
    public void markDirty(boolean layerVisible) {
        dirty = true;
    }

    public void putEntry(TileLayer layer, EncodedPayload payload) {
        entries.put(layer.getName(), payload);
        dirty = false;
    }

    public EncodedPayload getEntry(TileLayer layer) {
        return entries.get(layer.getName());
    }

    public boolean hasEntries() {
        if (dirty || entries.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies payloads and the dirty flag only; coordinates and the cached key stay this object's
     * own. The payload objects are shared, not duplicated.
     */
    public void copyFrom(TileKey2 t) {
        entries = (Hashtable) t.entries.clone();
        dirty = t.dirty;
    }

    /**
     * A traffic layer without available traffic is never reported missing, so it triggers no
     * refresh.
     */
    public boolean isMissing(TileLayer layer) {
        boolean checkMissing = entries.get(layer.getName()) == null;
        // if layer type is traffic and tile couldn't be found locally
        if (layer.isTrafficLayer() && checkMissing) {
            // no need to refresh map if traffic tile doesn't exist currently
            if (!layer.isTrafficAvailable()) {
                return false;
            }
        }
        return checkMissing;
    }

    /**
     * Is there any visible tile missing.
     * @param poiOnly poi only tiles
     * @return true if their is any missing visible tile
     */
    public boolean hasPendingVisible(boolean poiOnly) {
        Vector<MapContext.MapElement> layers = mapModel.getElementRegistry().getElements();
        for (MapContext.MapElement e : layers) {
            if (e instanceof TileLayer
            && (poiOnly || !(e instanceof PoiTileLayer)) ) {
                TileLayer l = (TileLayer)e;
                // Skip non-POI layers if poi only was true.
                if (poiOnly && (e instanceof PoiTileLayer) == false) {
                    continue;
                }
                // Overlays other than the active one don't count towards completeness.
                if (l.isOverlay() && mapModel.getActiveOverlay() != l ) {
                    continue;
                }
                // Only check visible layers.
                if (l.isVisible() == false) {
                    continue;
                }
                if (entries.get(e.getName()) == null) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Reads an integer attribute
     * 
     * @param xe
     *            the xml element
     * @param attrName
     *            the name of the attribute
     * @return the int of the attribute
     */
    static public int readIntAttribute(DataNode xe, String attrName) {
        // The attribute must be exactly 4 bytes, read big-endian; any other length throws
        // NbSubException.
        byte[] data = xe.getAttribute(attrName);
        if (data.length != 4) {
            throw new NbSubException("int attribute has incorrect length, " + data.length); //$NON-NLS-1$
        } else {
            return bytesToInt(data);
        }
    }

    /**
     * Converts a byte array to an integer value.
     * 
     * @param bytes
     *            the byte array to convert
     */
    static private int bytesToInt(byte[] bytes) {
        // Big-endian, e.g. {0x00, 0x00, 0x01, 0x02} gives 258.
        int result = 0;

        for (int i = 0; i < bytes.length; i++) {
            result <<= 8;
            result |= bytes[i] & 0xFF;
        }

        return result;
    }

    /**
     * Writes an integer attribute
     * 
     * @param xe
     *            the xml element
     * @param attrName
     *            the name of the attribute
     * @param value
     *            the int of the attribute
     */
    static public void writeIntAttribute(XmlElement xe, String attrName, int value) {
        int tmp = value;
        // Convert the integer value to a byte array.
        byte[] data = new byte[4];
        // Writes big-endian, the layout readIntAttribute expects, e.g. 258 gives {0, 0, 1, 2}.
        for (int i = data.length - 1; i >= 0; i--) {
            data[i] = (byte) tmp;
            tmp >>>= 8;
        }
        xe.putBytes(attrName, data);
    }

    /**
     * Default constructor
     */
    public TileKey2() {
        reset();
    }
}
