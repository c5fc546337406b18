package nav.sdk;

/**
 * This is a base class for requests.  It is not meant to be instantiated
 * by developers.
 * 
 */
public abstract class BaseRequest2 implements com.jalnetec.nb.NBRequest
{
	public abstract NamedLookup handle(NamedPayload ncFrame)
			throws RequestException;

	protected BaseRequest2()
	{
	}
}
