package nav.sdk;

/**
 * This class handles setting up the request data, send and retrieve the result
 * from ts and deliver the result to the listener.
 */
public final class MapRequestHandler extends BaseCallback
{
	private NetworkLocationListener tileDirectory;
	private boolean requestInProgress;
	private LocationRequest3 activeRequest;

	/**
	 * Constructs a MapRequestHandler
	 * @param tileDirectory passed on to each request
	 */
	public MapRequestHandler(NetworkLocationListener tileDirectory)
	{
		this.tileDirectory = tileDirectory;
	}

	@Override
	public final void handleResult(RouteRequest2 request)
			throws IllegalStateException
	{
		// Only one request may run at a time.
		if (requestInProgress)
		{
			throw new IllegalStateException("Another request in progress");
		}
		activeRequest = new LocationRequest3(request, tileDirectory, this);
		// With qaLogging on, the request is written out before it starts.
		if (FeatureFlags.qaLogging)
		{
			ConfigWriter.write(request);
		}
		// The flag is set only after setup, so an exception from ConfigWriter leaves the handler
		// idle.
		requestInProgress = true;
		activeRequest.start();
	}

	/**
	 * Cancel the request
	 */
	public final void cancelRequest()
	{
		// Cancelling while idle does nothing.
		if (requestInProgress)
		{
			requestInProgress = false;
			activeRequest.cancel();
			activeRequest = null;
		}
	}

	public final boolean isRequestInProgress()
	{
		return requestInProgress;
	}

	/**
	 * Clears state without cancelling the transaction.
	 */
	final void reset()
	{
		requestInProgress = false;
		activeRequest = null;
	}
}
