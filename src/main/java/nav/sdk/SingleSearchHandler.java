/*
 * Runs one single-search request at a time and turns its transaction callbacks into
 * ResponseListener calls. startRequest sets the in-progress flag, wraps the search in a
 * SearchRequest3, tells the listener, then starts it. onResult, onError and onComplete clear the
 * flag, and cancelRequest cancels and drops the live request. onResult parses proximity-match
 * results and passes them on, or reports an internal error if parsing throws.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * <code>SingleSearchHandler</code>
 * 
 * SingleSearchHandler class implements single search request and handling
 * the single search result from the server
 */
public final class SingleSearchHandler extends SingleSearchQuery implements TransactionListener {

	public SingleSearchHandler(ResponseListener listener) {
		// A null listener is rejected here because every callback method calls it.
		if (listener == null)
			throw new IllegalArgumentException(
					"single search listener parameter is null");

		this.listener = listener;
	}
	
	@Override
	public final void startRequest(SearchRequest2 nsr) {
		// A second start before a result, error, timeout or cancel throws instead of replacing the
		// live request.
		if (requestInProgress) {
			throw new IllegalStateException("Another request is in progress");
		}

		requestInProgress = true;
		request = new SearchRequest3(nsr, this, 1);
	    listener.onRequestStart(this);
	    String str = "startRequest : SingleSearchHandlerImpl";
	    Log2.logText(str, 2199023255552L);
	    request.start();
	}
	
	public final void onResult(Transaction t, DataNode root) {
		requestInProgress = false;
		try {
			SearchRequest2 nsr = request.getRequest();
			ResultContainer results;
			// Standalone searches are parsed without the request, and get no completion flag or
			// spelling suggestion.
			if (!nsr.isStandalone()) {
				results = PoiEntry.parseProxmatchResults(root, request);
				results.setPayload(getIterResultState(root));
				results.setComplete(isExhausted(root));
				PoiEntry.parseSpellingSuggestion(root);
			}
             else{
                 results = PoiEntry.parseProxmatchResults(root, (ProximityPoiRequest) null);
                 results.setPayload(getIterResultState(root));
             }
			listener.onResponse(results, this);
			listener.onRequestComplete(this);
		} catch (Exception e) {
			Log2.logAt("Internal Exception on Single Search Handling",
					2199023255552L, (byte) 2);
			Log2.logThrowable(e, 2199023255552L, (byte) 2);
			listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, e), this);
		}
	}

	public final void cancelRequest() {
		if (requestInProgress && request != null) {
			request.cancel();
			request = null;
		}
        // The flag is cleared even when there is no request, so startRequest can run again.
        requestInProgress = false;
	}

	public final void onStart(Transaction t) {
		listener.onRequestCancelled(this);

	}

	public final void onError(Transaction t, NBException exception) {
		requestInProgress = false;
		listener.onRequestError(exception, this);

	}

	public final void onProgress(Transaction t, int sent) {
		listener.onRequestProgress(sent, this);

	}

	public final void onComplete(Transaction t) {
		requestInProgress = false;
		listener.onRequestTimedOut(this);
	}

	private SearchRequest3 request;
	private ResponseListener listener;
}
