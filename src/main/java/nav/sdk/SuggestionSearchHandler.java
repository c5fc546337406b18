/*
 * Handles request events for suggestion search: event 100 hands a LocationResults and its
 * SingleSearchQuery to the listener, and any other event falls through to the superclass.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.RequestListener;

/**
 * Handler for suggestion search results.
 * 
 */
public final class SuggestionSearchHandler extends RequestEventAdapter
{
	public SuggestionSearchHandler( final RequestListener listener )
	{
		super( listener );
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public final void onResult( final NBRequest request, final int event, final NBException e, final int progress,
		final Object data )
	{
		switch( event )
		{
			case 100:
				final LocationResults result = (LocationResults)data;
				final SingleSearchQuery singleRequest = (SingleSearchQuery)request;

				final String message = "onSuggestionSearch: got " + result.getResultCount() + " results."; //$NON-NLS-1$ //$NON-NLS-2$

				// The listener given at construction must also implement RequestListener2, or this
				// cast throws ClassCastException; a null listener drops the result.
				if( listener != null )
				{
					( (RequestListener2)listener ).onResponse( result, singleRequest );
				}
				break;
			default:
				super.onResult( request, event, e, progress, data );
				break;
		}
	}
}
