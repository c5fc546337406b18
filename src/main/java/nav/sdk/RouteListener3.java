package nav.sdk;

/**
 * Listener that receives route results.
 */
public interface RouteListener3 extends com.jalnetec.nb.RequestListener {
    /**
     * Called when a result is available.
     * 
     * @param results
     *            the results.
     * @param state
     *            StateListener object.
     */
	void onRouteResult(PoiSearchResults results, AbstractStateListener state);
}
