package nav.sdk;

import com.alvatec.search.image.LoadImageListener;
import com.alvatec.search.image.LoadImageRequest;

/**
 * This class provides the mechanism to deliver results to a result listener.
 */
public final class LoadImageResponse extends NbiListenerAdapter implements RequestListener3
{
	/**
	 * Construct a LoadImageResponse with a result listener.
	 *
	 * @param request The Request that is fulfilled by this wrapper
	 * @param listener The result listener that will be receiving the callbacks.
	 */
	public LoadImageResponse(LoadImageRequest request, LoadImageListener listener)
	{
		// The listener given here is the one that receives onLoadImage.
		super(request, listener);
	}

	/**
	 * This function is invoked to deliver the result.
	 */
    public final void onResult(CouponImage coupon,
            ElementListener elementListener)
    {
        ((LoadImageListener) mListener).onLoadImage(new CouponImageLoader(coupon),
                (LoadImageRequest) mRequest);
    }
}
