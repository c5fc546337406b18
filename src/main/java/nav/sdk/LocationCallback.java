/*
 * Receives a location fix, provider state changes, location errors and provider-disabled notices.
 */
package nav.sdk;

public interface LocationCallback
{
	public void onLocationFound(GpsFix2 location);
	public void providerStateChanged(int status);
	public void onLocationError(int errorCode);
	public void onProviderDisabled(int errorCode);
}
