/*
 * Interface that receives location fixes, provider state changes and error codes.
 */
package nav.sdk;

public interface LocationCallback2 {
	void onLocation(GpsFix2 loc);
	void providerStateChanged(int newState);
	void onLocationError(int err);
}
