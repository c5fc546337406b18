package nav.sdk;

/**
 * A fileset or config request that cannot be served.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
