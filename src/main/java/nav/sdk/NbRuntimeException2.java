/*
 * Unchecked exception that carries only a message, passed unchanged to RuntimeException.
 */
package nav.sdk;

public class NbRuntimeException2 extends RuntimeException {
    public NbRuntimeException2(String message) {
        super(message);
    }
}
