package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NavEngine;

public final class ProximityRequest extends RequestHandler2 implements
		ElementListener {
	public ProximityRequest(RequestListener3 oNotifyObject,
			NavEngine oNavEngine) {
		super(oNotifyObject, oNavEngine);
		notifyObject = oNotifyObject;
	}

	/**
	 * Builds an ImageResponse from the "image-url" text and "image-bytes" data of root and
	 * delivers it. Any exception, including one thrown by deliver, becomes NBException code 66.
	 */
	public final void onResult(Transaction transaction, XmlNode root) {
		NBException error = null;
		try {
			super.resetRequestState();
			ImageResponse response = new ImageResponse();
			ImageInfo image = new ImageInfo();
			image.imageUrl = XmlUtils.getChildText(root, "image-url");
			image.imageData = root.getBinaryData("image-bytes");
			response.image = image;

			notifyObject.deliver(response, this);
		} catch (Exception exception) {
			error = new NBException(66, exception);
		} finally {
			// Runs on success and failure alike. error stays null when delivery succeeded.
			super.onComplete(error);
		}
	}

	public final void startFetch(ImageSource src) {
		imageLoadRequest = new ImageLoadRequest(src, this);
		super.startRequest(imageLoadRequest);
	}

	private RequestListener3 notifyObject;
	private ImageLoadRequest imageLoadRequest;
}
