/*
 * Forwards each reverse-geocode callback's target and holder to the location engine's onData, with
 * itself and code 15.
 */
package nav.sdk;

public final class ChannelRequest extends RequestBase
  implements ReverseGeocodeListener
{
  public ChannelRequest(ResultCallback4 callback)
  {
    super(callback);
  }

  public final void onReverseGeocode(LcHolder holder, BaseGeocodeRequest target)
  {
    LocationEngineFactory.getInstance().onData(target, this, 15, holder);
  }
}
