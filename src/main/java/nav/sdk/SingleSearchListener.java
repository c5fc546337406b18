package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * Receives the result of a SingleSearchRequest.
 */
public final class SingleSearchListener extends RequestEventAdapter {

	/**
	 * Builds a response listener wrapper.
	 * 
	 * @param listener
	 *            caller's typed listener.
	 */
	public SingleSearchListener(com.jalnetec.nb.RequestListener listener) {
		super(listener);
	}

	/**
	 * Handles single search results; passes everything else on.
	 * 
	 * @param request
	 *            the request.
	 * @param requestId
	 *            the constant for this request type
	 * @param e
	 *            exception, if any.
	 * @param status
	 *            Reason for callback.
	 * @param data
	 *            ResultSet2.
	 */
	@Override
	public final void onResult(com.jalnetec.nb.NBRequest request, int requestId,
			NBException e, int status, Object data) {
		// Only request id 99 is handled here, and e and status are ignored for it. data must be a
		// ResultSet2 and request a SingleSearchQuery, or a ClassCastException follows.
		if (requestId == 99) {
			ResultSet2 results = (ResultSet2) data;
			SingleSearchQuery starter = (SingleSearchQuery) request;

			String string = "onSingleSearch: got " + results.getResultCount()
					+ " results.";
			// With no listener, the results are dropped silently. The listener must implement
			// ResponseListener.
			if (listener != null) {
				((ResponseListener) listener).onResponse(results, starter);
			}
		} else {
			super.onResult(request, requestId, e, status, data);
		}
	}
}
