/*
 * Search handler that sends request-20 results to the EventSearchListener and hands other request
 * ids to SearchHandlerBase.
 */
package nav.sdk;

import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.NBException;

public final class MovieSearch extends SearchHandlerBase
{

	public MovieSearch(EventSearchListener request)
	{
		super(request);
	}

	@Override
	protected final void onResults(PoiEventResults results, NBRequest request)
	{
		
		String s = "MovieSearch got " + results.getEventCount() + " results.";
		
		if (listener != null)
		{
			((EventSearchListener) listener).onSearchResult(results, request);
		}
	}

	@Override
	public final void onResult(com.jalnetec.nb.NBRequest request, int requestId, NBException exception,
			int progress, Object object)
	{
		switch (requestId)
		{

			case 20:
				// object is cast without a check, so request id 20 must carry a PoiEventResults or
				// a ClassCastException is thrown.
				onResults((PoiEventResults) object, (NBRequest) request);
				break;

			default:
				super.onResult(request, requestId, exception, progress,
						object);
		}
	}
}
