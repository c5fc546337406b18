/*
 * ConfigException subtype with a fixed message, marking that input ran out.
 */
package nav.sdk;

public final class EndOfStreamException extends ConfigException {
    public EndOfStreamException() {
        super("EOF reached");
    }
}
