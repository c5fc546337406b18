package nav.sdk;

/**
 * Callback class for responses from the event interface. 
 * Simply implement the handleEvent method to handle the response and
 * you're good. 
 */
public abstract class EventHandler extends AbstractResponseHandler{

	/**
	 * Handles the server response.
	 * 
	 * @param request
	 *            The request object
	 */
	public abstract void handleEvent(TextRequest request)
			throws IllegalStateException;

	/**
	 * Only subclasses can be created; they supply handleEvent.
	 */
	protected EventHandler() {
	}
}
