/*
 * An empty package-private final class; its no-argument constructor delegates to the private one.
 */
package nav.sdk;

final class Placeholder {

    private Placeholder(byte b) {}

    Placeholder() {
        this((byte) 0);
    }

}
