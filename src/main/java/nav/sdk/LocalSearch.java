package nav.sdk;

import com.jalnetec.nb.NBException;

public final class LocalSearch extends SearchHandlerBase
{

	public LocalSearch(RequestCallback request)
	{
		super(request);
	}

	@Override
	protected final void onResults(PoiEventResults results, Request request)
	{
		// Results are dropped when no listener is set.
		if(listener != null) 
			((RequestCallback)listener).onResults(results, request);
	}

	@Override
	public final void onResponse(com.jalnetec.nb.b request, int requestId, NBException exception,
			int progress, Object object)
	{
		// Request 88 is handled here as results; the rest go to the base handler.
		if(requestId == 88)
		{
			onResults((PoiEventResults) object, (Request) request);
		}
		else
		{
			super.onResponse(request, requestId, exception, progress,
					object);
		}
	}
}
