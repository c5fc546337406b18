package nav.sdk;

/**
 * Adapts the event codes of a search run by a BasePlugin to an EventSearchListener: subclasses
 * pick their result code and hand the results to onSearchResult.
 */
public abstract class SearchEventAdapter extends RequestEventAdapter {
	protected SearchEventAdapter(EventSearchListener listener) {
		super(listener);
	}

	protected abstract void onSearchResult(PoiEventResults results, BasePlugin request);
}
