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
	 * Builds a ContextHolder from the "image-url" text and "image-bytes" data of root and
	 * delivers it. Any exception, including one thrown by onResult, becomes NBException code 66.
	 */
	public final void onResult(Transaction transaction, DataNode root) {
		NBException error = null;
		try {
			super.resetRequestState();
			ContextHolder response = new ContextHolder();
			ImageResult image = new ImageResult();
			image.imageUrl = ParamUtil.getString(root, "image-url");
			image.imageBinary = root.getAttribute("image-bytes");
			response.context = image;

			notifyObject.onResult(response, this);
		} catch (Exception exception) {
			error = new NBException(NBException.NE_INTERNAL_ERROR, exception);
		} finally {
			// Runs on success and failure alike. error stays null when delivery succeeded.
			super.onComplete(error);
		}
	}

	public final void onImage(ImageSource src) {
		imageLoadRequest = new ImageLoadRequest(src, this);
		super.startRequest(imageLoadRequest);
	}

	private RequestListener3 notifyObject;
	private ImageLoadRequest imageLoadRequest;
}
