package nav.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * Listener used to notify user of matched results.
 */

public interface ResultListener extends RequestListener{
	/**
	 * Receives the matched list with the handle of its request.
	 */
	public void onResult(StoreCouponList results, ResultCallback3 requestHandle);
}
