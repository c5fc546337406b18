/*
 * A proximity POI request built from a query and a listener, adding nothing of its own.
 */
package nav.sdk;

final class SliceRequest extends ProximityPoiRequest {
    SliceRequest(SearchQuery query, TransactionListener listener) {
        super(query, listener);
    }
}
