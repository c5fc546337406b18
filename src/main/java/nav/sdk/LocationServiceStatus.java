package nav.sdk;

public interface LocationServiceStatus {
    /** Tells whether loactoin is enabled. */
    boolean isLocationEnabled();

    /** Tells if wireless location service is available. */
    boolean isServiceAvailable();

    /**
     * Network state, queried separately from the wireless location service.
     */
    boolean isNetworkEnabled();
}
