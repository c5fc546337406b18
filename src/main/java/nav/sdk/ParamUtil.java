/*
 * Reads attributes from a DataNode and writes string parameters into an XmlElement. getString
 * decodes attribute bytes, using the configured client id as the charset name. getStringOrEmpty
 * and getBytes turn a missing attribute into an empty string or a shared empty array instead of an
 * exception.
 */
package nav.sdk;

public final class ParamUtil {
    private static byte[] emptyBytes;

    public static String getString(DataNode node, String name) {
        return decodeString(node, name, AppConfig.getInstance().getClientId());
    }

    private static String decodeString(DataNode node, String name, String charset) {
        // With no charset name, the platform default charset is used.
        if (charset == null) {
            return new String(node.getAttribute(name));
        } else {
            try {
                // Any failure here, including an unknown charset name, falls back to the default
                // charset. A missing attribute is retried in the fallback and so still reaches the
                // caller.
                return new String(node.getAttribute(name), charset);
            } catch (Exception e) {
                return new String(node.getAttribute(name));
            }
        }
    }

    public static String getStringOrEmpty(DataNode node, String name) {
        String value = null;

        try {
            value = getString(node, name);
        } catch (AttributeNotFoundException e) {
        }

        if (value == null) {
            value = "";
        }

        return value;
    }

    public static void addStringParam(XmlElement node, String name, String value) {
        node.putBytes(name, TextUtils.getBytes(TextUtils.nullToEmpty(value)));
    }

    public static byte[] getBytes(DataNode node, String name) {
        // A missing attribute returns the shared zero-length array, so callers never get null.
        byte[] bytes = emptyBytes;

        try {
            bytes = node.getAttribute(name);
        } catch (AttributeNotFoundException e) {
        }

        return bytes;
    }

    static {
        byte[] empty = new byte[0];
        emptyBytes = empty;
    }
}
