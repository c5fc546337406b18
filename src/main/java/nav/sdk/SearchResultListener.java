/*
 * A request listener that also receives a SearchResponse together with a ResponseCallback.
 */
package nav.sdk;

import com.jalnetec.nb.RequestListener;

public interface SearchResultListener extends RequestListener {
	public void onResult(SearchResponse response, ResponseCallback requester);
}
