/*
 * Route event listener that forwards each enter and exit event to the shared location engine's
 * onData, tagged 51 and 52 respectively, with itself as the source.
 */
package nav.sdk;

public final class EventRequestSender extends RequestBase implements RouteEventListener {
	
	public EventRequestSender(ResultCallback4 requestContext) {
		super(requestContext);
	}
	
	public final void onEnter(LocationSource enterEvent) {
		LocationEngineFactory.getInstance().onData(null, this, 51, enterEvent);
	}
	
	public final void onExit(LocationSource exitEvent) {
		LocationEngineFactory.getInstance().onData(null, this, 52, exitEvent);
	}	
}
