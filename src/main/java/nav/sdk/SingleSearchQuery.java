package nav.sdk;

/**
 * Base of the single and suggestion search handlers: startRequest runs the search a
 * SearchRequest2 describes. startRequest may throw IllegalStateException.
 */
public abstract class SingleSearchQuery extends AbstractResponseHandler {
	public abstract void startRequest(SearchRequest2 request) throws IllegalStateException;

	/**
	 * Protected, so only subclasses that implement startRequest can be created.
	 */
	protected SingleSearchQuery() {
	}
}
