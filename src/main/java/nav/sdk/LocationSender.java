/*
 * Passes a reply's ResultSet to the shared LocationEngineFactory under code 14, together with the
 * listener and this sender.
 */
package nav.sdk;

public final class LocationSender extends RequestBase implements ResultListener2 {
	public LocationSender(ResultCallback4 callback) {
		super(callback);
	}

	public void onReply(ResultSet resultSet, AbstractNbListener listener) {
		LocationEngineFactory engine = LocationEngineFactory.getInstance();
		engine.onData(listener, this, 14, resultSet);
	}
}
