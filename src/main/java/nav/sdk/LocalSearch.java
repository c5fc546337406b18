/*
 * Search handler that passes request-88 results, cast to PoiEventResults, to an
 * EventSearchListener and hands every other request id to SearchHandlerBase.
 */
package nav.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBException;

public final class LocalSearch extends SearchHandlerBase
{

	public LocalSearch(EventSearchListener request)
	{
		super(request);
	}

	@Override
	protected final void onResults(PoiEventResults results, NBRequest request)
	{
		// listener is inherited; with none set, the results are dropped.
		if(listener != null) 
			((EventSearchListener)listener).onSearchResult(results, request);
	}

	@Override
	public final void onResult(com.jalnetec.nb.NBRequest request, int requestId, NBException exception,
			int progress, Object object)
	{
		if(requestId == 88)
		{
			onResults((PoiEventResults) object, (NBRequest) request);
		}
		else
		{
			super.onResult(request, requestId, exception, progress,
					object);
		}
	}
}
