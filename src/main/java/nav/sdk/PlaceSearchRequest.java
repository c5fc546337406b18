package nav.sdk;

public final class PlaceSearchRequest extends RequestBase implements
		RequestListener3
{
	public PlaceSearchRequest(RequestContext context)
	{
		super(context);
	}

	public final void execute(CouponImage param, ElementListener listener)
	{
		// Sends this request with code 97, passing param to the engine.
		LocationEngineFactory.getInstance().sendRequest(listener, this, 97, param);
	}
}
