package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;

/**
 * This class performs a weather search
 */
public final class WeatherSearchRequest extends TaskBase implements TransactionListener
{
	private ResultCallback listener;
	private RequestWrapper activeRequest;

	/**
	 * Construct a WeatherSearchRequest.
	 * @param listener the result callback
	 */
	public WeatherSearchRequest(ResultCallback listener)
	{
		this.listener = listener;
	}

	/**
	 * Process the request
	 * @param request Weather search request
	 */
	@Override
	public final void start(WeatherRequest request)
	{
		// Only one request may run at a time. A second call before completion throws.
		if (requestInProgress)
		{
			throw new IllegalStateException("Another request is in progress");
		}

		// The flag is set before start(), so a call made from onRequestStart is rejected.
		requestInProgress = true;
		activeRequest = new RequestWrapper(request, this);
		listener.onRequestStart(this);
		activeRequest.start();
	}

	/**
	 * Cancels the request this is processing.
	 */
	public final void cancelRequest()
	{
		// Idle cancels do not touch the transaction, but the flag is always cleared.
		if (requestInProgress && activeRequest != null)
		{
			activeRequest.cancel();
			activeRequest = null;
		}
		requestInProgress = false;
	}

	/**
	 * Checks if the request is being processed
	 *
	 * @return	true if there's a request being processed, false otherwise
	 */
	@Override
	public final boolean isRequestInProgress()
	{
		return requestInProgress;
	}

	/**
	 * A transaction start is reported to the listener as a cancellation.
	 */
	public final void onStart(Transaction trans)
	{
		listener.onRequestCancelled(this);
	}

	/**
	 * Process the result from ts and fill in the listener.
	 *
	 * @param trans	the transaction which completes
	 * @param result	the data response
	 */
	public final void onResult(Transaction trans, DataNode result)
	{
		try
		{
			// The flag is cleared before parsing, so a parse failure still leaves the handler free
			// for a new request.
			requestInProgress = false;
			// parse the resulting DataNode into a list of POI's
			NavigationSession resultSet = new NavigationSession();
			for (Enumeration matches = result.getChildrenNamed("proxmatch");
					matches.hasMoreElements(); )
			{
				DataNode match = (DataNode)matches.nextElement();
				CouponOverlay poiEntry = PoiEntry.parseWeatherPlace(match);
				resultSet.setState(poiEntry);
			}
			resultSet.setPendingResult(getIterResultState(result));
			resultSet.setPendingFlag(isExhausted(result));

			// The flag is cleared again just before delivery, so the listener sees this handler as
			// idle.
			requestInProgress = false;
			listener.onResult(resultSet, this);

			listener.onRequestComplete(this);
		}
		catch (Exception e)
		{
			// Exceptions from parsing or from the listener callbacks are reported as NBException
			// code 66.
			Log2.logAt("Internal Exception on Weather Search Handling", 8L, (byte)2);
			Log2.logThrowable(e, 8L, (byte)2);
			listener.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, e), this);
		}
	}

	public final void onError(Transaction trans, NBException ex)
	{
		requestInProgress = false;
		listener.onRequestError(ex, this);
	}

	public final void onProgress(Transaction trans, int progress)
	{
		listener.onRequestProgress(progress, this);
	}

	/**
	 * Transaction completion is reported to the listener as a timeout.
	 */
	public final void onComplete(Transaction trans)
	{
		requestInProgress = false;
		listener.onRequestTimedOut(this);
	}
}
