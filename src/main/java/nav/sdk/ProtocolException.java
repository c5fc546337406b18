/*
 * Checked exception whose constructor takes a protocol version but keeps neither a message nor
 * that value.
 */
package nav.sdk;

public final class ProtocolException extends Exception {

    public ProtocolException(int protocolVersion) {
    }
}
