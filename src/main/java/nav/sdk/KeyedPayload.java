package nav.sdk;

/**
 * Represents a payload with a key. This is mainly used by {@code PoiRecord} to
 * represent the data objects associated with balloons or icons.
 *
 * @see PoiRecord
 */
public abstract class KeyedPayload {
    /**
     * Set only by subclasses; both are null until they do.
     */
    protected String key;
    protected byte[] data;

    /**
     * Constructs a {@code KeyedPayload} object.
     */
    protected KeyedPayload() {
        super();
    }

    /**
     * @return The payload's key
     */
    public final String getKey() {
        return key;
    }

    /**
     * @return The payload's data
     */
    public final byte[] getData() {
        // The stored array itself is returned, so changes by the caller are visible here.
        return data;
    }
}
