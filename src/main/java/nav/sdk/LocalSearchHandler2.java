package nav.sdk;

import com.jalnetec.nb.NBException;

public final class LocalSearchHandler2 extends AbstractResponseListener
		implements TransactionListener {

	public LocalSearchHandler2(ResultCallback2 listener) {
		this.listener = listener;
	}

	/**
	 * start a local search using labeled item search spec
	 * 
	 * @param labeledItem item search spec 
	 */
	@Override
	public final void onItem(LabeledItem labeledItem) {
		// Only one request at a time. Call cancelRequest, or wait for a result, error or timeout
		// callback, before starting another.
		if (requestInProgress) {
			throw new IllegalStateException("Another request is in progress");
		}

		requestInProgress = true;
		request = new RequestWrapper(labeledItem, this);
		listener.onRequestStart(this);
		request.start();
	}
	
	public final void cancelRequest() {
		// Can be called while idle; it always clears the in-progress flag.
		if (requestInProgress && request != null) {
			request.cancel();
			request = null;
		}
		requestInProgress = false;
	}

	/**
	 * signals that the search was cancelled
	 * 
	 * @param t The search transaction
	 */
	public final void onStart(Transaction t) {
		listener.onRequestCancelled(this);
	}

	/**
	 * signals when a search result has been successfully fetched
	 * 
	 * @param t The search transaction
	 * @param root the nds xml node that contains result.
	 */
	public final void onResult(Transaction t, DataNode root) {
		// The flag is cleared before any listener call, so the listener may start a new request
		// from its callbacks.
		requestInProgress = false;
		LabeledItem labeledItem;
		ResultContainer results;
		try {
			labeledItem = request.getSession();
			// Standalone results are parsed without the request context. They are not marked
			// complete and get no spelling suggestion.
			if (!labeledItem.isStandalone()) {
				results = PoiEntry.parseProxmatchResults(root, request);
				results.setPayload(getIterResultState(root));
				results.setComplete(isExhausted(root));
				PoiEntry.parseSpellingSuggestion(root);
			}
             else{
                 results = PoiEntry.parseProxmatchResults(root, (ProximityPoiRequest) null);
                 results.setPayload(getIterResultState(root));
             }
			
			listener.onResult(results, this);
			listener.onRequestComplete(this);
		} catch (Exception e) {
			Log2.logAt("Internal Exception on Local Search Handling",
					2L, (byte) 2);
			Log2.logThrowable(e, 2L, (byte) 2);
			listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, e), this);
		}
	}

	/**
	 * signals when an error has occurred
	 * 
	 * @param t The search transaction
	 * @param exception NBException describing the error condition
	 */
	public final void onError(Transaction t, NBException exception) {
		requestInProgress = false;
		listener.onRequestError(exception, this);
	}

	/**
	 * signals the progress of the search
	 * 
	 * @param t The transaction
	 * @param sent the progress value
	 */
	public final void onProgress(Transaction t, int sent) {
		listener.onRequestProgress(sent, this);
	}

	/**
	 * signals that the search transaction timed out
	 * 
	 * @param t The search transaction
	 */
	public final void onComplete(Transaction t) {
		// Forwarded to the listener as a timeout.
		requestInProgress = false;
		listener.onRequestTimedOut(this);
	}

	private RequestWrapper request;
	private ResultCallback2 listener;

}
