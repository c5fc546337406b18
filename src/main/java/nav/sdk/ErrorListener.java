/*
 * Callback contract that receives either an encoded payload or a failure tied to a tile key.
 */
package nav.sdk;

public interface ErrorListener {

    void onPayload(EncodedPayload payload);

    void onError(TileKey key, Exception exception);
}
