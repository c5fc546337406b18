/*
 * Stores a string key and a byte array as a KeyedPayload, keeping both references exactly as
 * given.
 */
package nav.sdk;

public final class ByteContent extends KeyedPayload {
    public ByteContent(String key, byte[] data) {
        this.key = key;
        this.data = data;
    }
}
