package stubs.server;

/**
 * Stand-in service: a refusal, sent to the SDK as the protocol's error reply with this code.
 */
public final class ServiceError extends Exception {
    private final int code;

    public ServiceError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
