package nav.sdk;

/**
 * Holds a listener and a route session together.
 */
public final class ContextHolder2 {
	private RouteStep session;

	private RouteResult listener;

	/**
	 * Holds a Session and Callback together.
	 * 
	 * @param session
	 *            route session.
	 * @param listener
	 *            ResultListener for notification.
	 */
	public ContextHolder2(RouteStep session, RouteResult listener) {
		// Both references are stored as given, without null checks.
		this.session = session;
		this.listener = listener;
	}

	public final RouteStep getSession() {
		return session;
	}

	public final RouteResult getListener() {
		return listener;
	}
}
