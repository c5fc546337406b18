/*
 * Handles request events for local search: event 16 delivers a ResultSet2 to the listener together
 * with its request, and any other event falls through to the superclass.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
 * Handler for local search results.
 * 
 */
public final class LocalSearchHandler extends RequestEventAdapter
{
	public LocalSearchHandler( final ResultCallback2 listener )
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
			case 16:
				// The casts throw ClassCastException if event 16 carries other types; with a null
				// listener the result is dropped.
				final ResultSet2 result = (ResultSet2)data;
				final AbstractResponseListener searchRequest = (AbstractResponseListener)request;

				final String message = "onLocalSearch: got " + result.getResultCount() + " results."; //$NON-NLS-1$ //$NON-NLS-2$

				if( listener != null )
				{
					( (ResultCallback2)listener ).onResult( result, searchRequest );
				}
				break;
			default:
				super.onResult( request, event, e, progress, data );
				break;
		}
	}
}
