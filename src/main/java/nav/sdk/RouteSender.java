/*
 * Passes POI search results to the shared LocationEngineFactory instance under code 49, together
 * with the state listener and this sender.
 */
package nav.sdk;

public final class RouteSender extends RequestBase implements RouteListener3 {
	public RouteSender(ResultCallback4 callback) {
		super(callback);
	}

	public void onRouteResult(PoiSearchResults results, AbstractStateListener listener) {
		ResultListener3 engine = LocationEngineFactory.getInstance();
		engine.onData(listener, this, 49, results);
	}
}
