package nav.sdk;

/**
 * Extends NBResponseListener with a route callback.
 */
public interface ResponseListener2 extends com.jalnetec.nb.NBRequest {
	/**
	 * Callback which is invoked when a route is received. 
	 * @param route RouteHolder
	 */
	void onRoute(RouteHolder route);
}
