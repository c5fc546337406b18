package nav.sdk;

/**
 * This class takes probe collection parameters. The constructor does not keep
 * its arguments.
 */
public final class ProbeParams {
    /**
     * Constructor. The arguments are not stored.
     *
     * @param maxSpeed                 Maximum speed
     * @param collectionInterval       Collection interval
     * @param minimumDistanceDelta     Minimum distance delta
     * @param maxHorizontalUncertainty Maximum horizontal uncertainty
     * @param wifiUploadInterval       Wifi upload interval
     * @param gpsUploadInterval        GPS upload interval
     */
    public ProbeParams(double maxSpeed, int collectionInterval,
            double minimumDistanceDelta, double maxHorizontalUncertainty,
            int wifiUploadInterval, int gpsUploadInterval) {
     }
}
