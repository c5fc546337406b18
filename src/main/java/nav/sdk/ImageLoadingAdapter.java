/*
 * Passes image-load results on to a LoadImageListener, wrapping each coupon image in a
 * CouponImageInfo.
 */
package nav.sdk;

import com.alvatec.map.search.image.LoadImageListener;
import com.alvatec.map.search.image.LoadImageRequest;

public final class ImageLoadingAdapter extends FloatAttributeWriter implements RequestListener3 {

	/**
	 * Construct a new <code>ImageLoadingAdapter</code>.
	 * 
	 * @param request
	 * @param listener
	 */
	public ImageLoadingAdapter(LoadImageRequest request, LoadImageListener listener)
	{
		super(request, listener);

	}
	/**
	 * The listener receives the LoadImageRequest stored at construction. Both casts depend on
	 * mListener and mRequest holding the constructor's arguments.
	 */
	public final void onImageLoaded(CouponImage data, ElementListener request)
	{
		((LoadImageListener)mListener).onLoadImage(new CouponImageInfo(data), (LoadImageRequest)mRequest );
		
	}

}
