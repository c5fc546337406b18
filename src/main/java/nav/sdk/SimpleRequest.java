package nav.sdk;

/**
 * Request built on ProximityPoiRequest.
 */
final class SimpleRequest extends ProximityPoiRequest {

	/**
	 * Builds this request.
	 * 
	 * @param query
	 *            search query.
	 * @param txListener
	 *            transaction listener.
	 */
	SimpleRequest(SearchQuery query, TransactionListener txListener) {
		// Adds nothing to ProximityPoiRequest.
		super(query, txListener);
	}
}
