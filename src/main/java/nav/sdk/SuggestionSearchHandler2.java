/*
 * Runs one suggestion search at a time and relays its transaction callbacks to a RequestListener2.
 * startRequest cancels any running request and builds a SearchRequest3 with this handler as its
 * listener. It announces the start, then starts the request. onResult parses replies into
 * LocationResults for the listener. The other transaction callbacks map one-to-one, or one-to-two,
 * onto listener notifications. startRequest, onResult and cancelRequest share the monitor that
 * guards activeRequest.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class SuggestionSearchHandler2
extends SingleSearchQuery
implements TransactionListener
{
	public SuggestionSearchHandler2(RequestListener2 listener)
	{
		// Rejecting null here lets every callback use listener without a check.
		if (listener == null) {
			throw new IllegalArgumentException("suggestion search listener parameter is null");
		}
		this.listener = listener;
	}

	@Override
	public final synchronized void startRequest(SearchRequest2 input)
	{
		if (activeRequest != null) {
			activeRequest.cancel();
		}
		// Any previous request is cancelled just above, so only the newest request is tracked.
		// Replies for the old one are then dropped once it reports completed.
		activeRequest = new SearchRequest3(input, this, 2);
		// The listener hears onRequestStart before start() runs, so any callback that start
		// triggers arrives after it.
		listener.onRequestStart(this);
		Log2.logText("startRequest : SuggestionSearchHandlerImpl", 0x20000000000L);
		activeRequest.start();
	}

	/**
	 * Replies for a request that is already completed are dropped. A parse failure is logged and
	 * reported to the listener as an internal error.
	 */
	public final synchronized void onResult(Transaction transaction, DataNode reply)
	{
		// Assumes every transaction reported here is the SearchRequest3 this handler created.
		SearchRequest3 request = (SearchRequest3)transaction;
		if (request.isCompleted()) {
			return;
		}
		try
		{
			LocationResults results = TrafficFlowSet.parseSuggestions(reply, request);
			Log2.logText("requestComplete : SuggestionSearchHandlerImpl", 0x20000000000L);
			listener.onResponse(results, this);
			// Completion is reported only after the results are delivered. If parsing throws,
			// neither call happens and the listener gets onRequestError instead.
			listener.onRequestComplete(this);
		} catch (Exception e) {
			Log2.logAt("Internal Exception on Suggestion Search Handling", 0x20000000000L, (byte)2);
			Log2.logThrowable(e, 0x20000000000L, (byte)2);
			listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, e), this);
		}
	}

	public final synchronized void cancelRequest()
	{
		if (activeRequest != null) {
			activeRequest.cancel();
			// Clearing the field makes a second cancelRequest a no-op.
			activeRequest = null;
		}
	}

	public final void onStart(Transaction transaction)
	{
		// The transaction's start notification reaches the listener as onRequestCancelled.
		listener.onRequestCancelled(this);
	}

	/**
	 * A non-null transaction triggers onError before onRequestError; a null one triggers
	 * only the latter.
	 */
	public final void onError(Transaction transaction, NBException ex)
	{
		if (transaction != null) {
			listener.onError(ex, this);
		}
		listener.onRequestError(ex, this);
	}

	public final void onProgress(Transaction transaction, int requestLength)
	{
		listener.onRequestProgress(requestLength, this);
	}

	public final void onComplete(Transaction transaction)
	{
		// A non-null transaction produces onComplete followed by onRequestTimedOut; a null one
		// produces only onRequestTimedOut.
		if (transaction != null) {
			listener.onComplete(this);
		}
		listener.onRequestTimedOut(this);
	}

	private SearchRequest3 activeRequest;
	private RequestListener2 listener;
}
