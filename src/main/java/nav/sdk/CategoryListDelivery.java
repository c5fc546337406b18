/*
 * Passes a search result on to a GetCategoryListListener. onResult wraps the response in a
 * CategoryListAdapter and hands it over together with the original request, both of which are kept
 * by NbiListenerAdapter.
 */
package nav.sdk;

import com.alvatec.search.coupons.category.GetCategoryListListener;
import com.alvatec.search.coupons.category.GetCategoryListRequest;

/** Delivers category list to the application. */
public final class CategoryListDelivery extends NbiListenerAdapter implements SearchResultListener {

    public CategoryListDelivery(GetCategoryListRequest request, GetCategoryListListener listener) {
        super(request, listener);
    }

    public final void onResult(SearchResponse response, ResponseCallback callback) {
        ((GetCategoryListListener)mListener).onGetCategoryList(new CategoryListAdapter(response), (GetCategoryListRequest)mRequest);
    }
}
