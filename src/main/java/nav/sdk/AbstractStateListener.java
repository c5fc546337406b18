package nav.sdk;

/**
 * Abstract base class for state listeners that process a <code>TrafficIncidentRequest</code>.
 */
public abstract class AbstractStateListener extends AbstractResponseHandler
{
	/**
	 * Processes the given request.
	 * 
	 * @param trafficIncidentRequest <code>TrafficIncidentRequest</code> object as the input.
	 * 
	 * @throws IllegalStateException if the input request's states are illegal
	 */
	public abstract void process( TrafficIncidentRequest trafficIncidentRequest ) throws IllegalStateException;

	/**
	 * Protected, so that instances come only from subclasses, which must supply process().
	 */
	protected AbstractStateListener()
	{
	}
}
