package nav.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * GuidanceListener is an interface to be implemented by applications
 * who wish to receive callback information.
 *
 */
public interface GuidanceListener extends RequestListener {

    /**
     * Called whenever a new payload is available.
     *
     * @param payload The new payload.
     * @param results Iterator for payload results.
     */
    void onUpdate(EncodedPayload payload, SearchResultProvider results);

    /**
     * Called with a tile layer.
     *
     * @param layer The layer.
     */
    void onNotify(TileLayer2 layer);

}
