/*
 * Adapts a generic search result for a category-list listener. onResult wraps the result in a
 * CategoryListInfo and hands it, with the request cast back to its category-list type, to the
 * listener held by the superclass; the callback argument is not read.
 */
package nav.sdk;

import com.alvatec.map.search.coupons.category.GetCategoryListListener;
import com.alvatec.map.search.coupons.category.GetCategoryListRequest;

public final class CategoryListListenerAdapter
	extends DoubleReader
	implements SearchResultListener
{
	public CategoryListListenerAdapter( GetCategoryListRequest categoryListRequest,
		GetCategoryListListener categoryListListener )
	{
		super( categoryListRequest, categoryListListener );
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public final void onResult( SearchResult result, ResponseCallback responseCallback )
	{
		( (GetCategoryListListener)mListener ).onGetCategoryList(
			new CategoryListInfo( result ),
			(GetCategoryListRequest)mRequest );
	}
}
