package nav.sdk;

/**
 * Listener of a reverse geocode: receives the address found, along with the request lifecycle
 * callbacks.
 */
public interface ReverseGeocodeListener extends com.jalnetec.nb.RequestListener {
    void onReverseGeocode(LcHolder location, BaseGeocodeRequest request);
}
