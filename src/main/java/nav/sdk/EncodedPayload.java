/*
 * Pairs a tile key with a raw byte array, and offers a static helper that inverts bytes in place.
 */
package nav.sdk;

public class EncodedPayload {

    private TileKey source;
    private byte[] data;

    /**
     * Stores the given array reference as is.
     */
    public EncodedPayload(TileKey source, byte[] data) {
        this.source = source;
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final TileKey getSource() {
        return source;
    }

    public EncodedPayload() {
    }

    // inverts the first length bytes in place
    public static void xorBytes(byte[] dataIn, int length) {
        // XOR with 0xFF flips every bit, so 0x0F becomes 0xF0 and a second call restores the
        // input; a length above dataIn.length throws.
        for (int i = 0; i < length; i++) {
            dataIn[i] ^= 0xFF;
        }
    }
}
