package nav.sdk;

/**
 * Extends com.jalnetec.nb.d with a position delivery callback.
 */
public interface PositionListener extends com.jalnetec.nb.d {
    /**
     * Delivers a position update.
     * 
     * @param info
     *            position information object
     */
    void deliverPosition(PositionInfo info);
}
