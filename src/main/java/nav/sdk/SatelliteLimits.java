package nav.sdk;

/**
 * Interface used to query the maximum number of satellites in view supported.
 * 
 */
public interface SatelliteLimits {
    /**
     * The maximum number of satellites in view supported.
     * 
     * @return maximum number of satellites supported
     */
    int getMaxSatellites();
}
