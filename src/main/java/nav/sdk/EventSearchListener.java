package nav.sdk;

/**
 * Listener of the event, movie, theater and local searches: receives their results along with
 * the request lifecycle callbacks.
 */
public interface EventSearchListener extends com.jalnetec.nb.RequestListener {
	void onSearchResult(PoiEventResults results, com.jalnetec.nb.NBRequest request);
}
