/*
 * Request listener that is also told when an upload completes.
 */
package nav.sdk;

public interface UploadListener extends com.jalnetec.nb.RequestListener {
	void uploadComplete(String name, int statusCode, AbstractRequestStarter starter);
}
