package nav.sdk;

public final class ResultSender extends RequestListenerWrapper implements RouteListener2 {
	public ResultSender(ResultCallback4 callback) {
		super(callback);
	}

	/**
	 * Passes the result to the shared engine with the fixed tag 31, along with its status.
	 */
	public void onResult(RouteResults result, RouteStatus status) {
		LocationEngineFactory engine = LocationEngineFactory.getInstance();
		engine.onData(status, this, 31, result);
	}

}
