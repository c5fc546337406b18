package nav.sdk;

/**
 * Extends com.jalnetec.nb.RequestListener with a position delivery callback.
 */
public interface PositionListener extends com.jalnetec.nb.RequestListener {
    /**
     * Delivers a position update.
     * 
     * @param info
     *            position information object
     */
    void deliverPosition(ConfigBuilder info);
}
