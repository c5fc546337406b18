package nav.sdk;

public interface LocationCallback
{
	public void onLocationFound(Location3 location);
	public void providerStateChanged(int status);
	public void onLocationError(int errorCode);
	public void onProviderDisabled(int errorCode);
}
