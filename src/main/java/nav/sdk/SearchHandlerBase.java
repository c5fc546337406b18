package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Adapts the event codes of a search to an EventSearchListener: subclasses pick their result
 * code and hand the results to onResults.
 */
public abstract class SearchHandlerBase extends RequestEventAdapter {
	protected SearchHandlerBase(EventSearchListener listener) {
		super(listener);
	}

	protected abstract void onResults(PoiEventResults results, NBRequest request);
}
