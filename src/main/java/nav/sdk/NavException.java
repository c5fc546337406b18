package nav.sdk;

/**
 * <p>
 * Runtime exception that may hold a reference to another <code>Throwable</code>
 * object as its cause.
 * </p>
 */

public final class NavException extends RuntimeException {
    
    // The wrapped exception, if any.
    private Throwable cause;

    public NavException() {
        super();
    }

    public NavException(String excValue) {
        super(excValue);
    }

    /**
     * cause must be non-null. Its message becomes this exception's message.
     */
    public NavException(Throwable cause) {
        super(cause.getMessage());
        this.cause = cause;
    }

     @Override
     public final Throwable getCause() {
        return cause;
    }

}
