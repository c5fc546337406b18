package nav.sdk;

import com.jalnetec.nb.NBException;

public final class MovieSearch extends SearchHandlerBase
{

	public MovieSearch(RequestCallback request)
	{
		super(request);
	}

	@Override
	protected final void onResults(PoiEventResults results, Request request)
	{
		
		String s = "MovieSearch got " + results.getEventCount() + " results.";
		
		// Results reach a listener only when one is set.
		if (listener != null)
		{
			((RequestCallback) listener).onResults(results, request);
		}
	}

	@Override
	public final void onResponse(com.jalnetec.nb.b request, int requestId, NBException exception,
			int progress, Object object)
	{
		switch (requestId)
		{

			// Request 20 is treated as results; all others go to the base handler.
			case 20:
				onResults((PoiEventResults) object, (Request) request);
				break;

			default:
				super.onResponse(request, requestId, exception, progress,
						object);
		}
	}
}
