/*
 * Passes each completed upload's name and starter to the location engine's onData with code 85.
 */
package nav.sdk;

public final class UploadHandler2 extends RequestBase implements UploadListener {
	public UploadHandler2(ResultCallback4 listener) {
		super(listener);
	}

	public final void uploadComplete(String name, int status, AbstractRequestStarter starter) {
		LocationEngineFactory.getInstance().onData(starter, this, 85, name);
	}
}
