package nav.sdk;

/**
 * This class encapsulates a request to load an image from a URL
 *
 */
public final class ImageLoadRequest extends CouponRequest2
{
	/**
	 * The request is kept here as well as passed to super, so that writeRequest can read its URL.
	 */
	private ImageSource request;

	/**
	 * construct an image request with an image request
	 * and listener for result callback
	 * @param request load image request
	 * @param listener result listener
	 */
	public ImageLoadRequest(ImageSource request,
			TransactionListener listener)
	{
		super(request, listener);
		this.request = request;
	}

	@Override
	public final void writeRequest(XmlElement parent)
	{
		// Adds a "load-image-request" child to parent, carrying the image URL as the "image-url"
		// string parameter.
		XmlElement loadImageRequest = new XmlElement("load-image-request");
		parent.addChild(loadImageRequest);

		ParamUtil.addStringParam(loadImageRequest, "image-url", request
				.getImageUrl());
	}
}
