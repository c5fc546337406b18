/*
 * Passes route results to the shared LocationEngineFactory instance under code 31, together with
 * the status handler and this sender.
 */
package nav.sdk;

public final class ResultSender extends RequestBase implements RouteListener2 {
	public ResultSender(ResultCallback4 callback) {
		super(callback);
	}

	public void onResult(RouteResults result, EventHandler status) {
		ResultListener3 engine = LocationEngineFactory.getInstance();
		engine.onData(status, this, 31, result);
	}

}
