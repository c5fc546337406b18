/*
 * Receives route results as a RouteCallback. It hands each result, with its status and this
 * request, to the location engine factory's singleton as event 90.
 */
package nav.sdk;

public final class RequestExecutor extends RequestBase
	implements RouteCallback
{
	/**
	 * @param callback
	 */
	public RequestExecutor(ResultCallback4 callback)
	{
		super(callback);
	}

	/**
	 * @see nav.sdk.RouteCallback#onRouteResult(nav.sdk.StoreProvider, nav.sdk.ResponseListener2)
	 */
	public final void onRouteResult(StoreProvider result, ResponseListener2 status)
	{
		LocationEngineFactory.getInstance().onData(status, this, 90, result);
	}
}
