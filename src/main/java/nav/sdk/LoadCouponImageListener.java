/*
 * Turns raw request events into the RequestListener3 callback. Event 97 delivers the loaded coupon
 * image with its request, and every other event goes to the base adapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * This class translates request events to new interface.
 */
public final class LoadCouponImageListener extends RequestEventAdapter
{
	public LoadCouponImageListener(RequestListener3 listener)
	{
		super(listener);
	}

	@Override
	public final void onResult(com.jalnetec.nb.NBRequest request, int event, NBException exception, int progress, Object data)
	{
		switch (event) {
			// Event 97 must carry a CouponImage in data, and the request must be an
			// ElementListener, or the casts throw ClassCastException. With no listener set, the
			// result is dropped.
			case 97:
				// The coupon image has been loaded.
				CouponImage image = (CouponImage) data;
				ElementListener element = (ElementListener) request;
				new StringBuffer("LoadCouponImageRequest: completed.").toString();
				if (this.listener != null) {
					((RequestListener3) this.listener).onResult(image, element);
				}
				break;
			default:
				super.onResult(request, event, exception, progress, data);
				break;
		}
	}
}
