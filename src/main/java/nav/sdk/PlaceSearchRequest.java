package nav.sdk;

public final class PlaceSearchRequest extends RequestBase implements
		RequestListener3
{
	public PlaceSearchRequest(ResultCallback4 context)
	{
		super(context);
	}

	public final void onResult(CouponImage param, ElementListener listener)
	{
		// Posts the result with code 97, passing param to the engine.
		LocationEngineFactory.getInstance().onData(listener, this, 97, param);
	}
}
