package nav.sdk;

/**
 * Float and double attributes: a float is sent as its 4 IEEE bits and a double as its 8, most
 * significant byte first.
 */
public final class FloatAttributeWriter {

    public static float readFloat(DataNode node, String name) {
        byte[] bits = node.getAttribute(name);
        int value = 0;
        for (int i = 0; i < bits.length; i++) {
            value = (value << 8) | (bits[i] & 0xFF);
        }
        return Float.intBitsToFloat(value);
    }

    public static void write(XmlElement node, String name, float value) {
        int bits = Float.floatToIntBits(value);
        node.putBytes(name, new byte[] {(byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits});
    }

    public static double parseDouble(DataNode node, String name) {
        return NameValuePair.getDoubleProperty(node, name);
    }
}
