/*
 * Request type whose implementers receive an ImageSource through onImage.
 */
package nav.sdk;

public interface ElementListener extends com.jalnetec.nb.NBRequest {
	void onImage(ImageSource imageSrc);
}
