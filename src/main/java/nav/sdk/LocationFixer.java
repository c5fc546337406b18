/*
 * Contract for a location source: requesting and stopping fixes, registering fix listeners, and
 * reporting GPS state, readiness and mock-location use.
 */
package nav.sdk;

public interface LocationFixer
{
	public void getOneFix(long time);
	public boolean addFixListener(LocationCallback cb);
	public boolean requestLocationFix();
	public boolean stopLocationFix();
	public long getTimeSinceLastFix();
	public boolean isEnabled();

	public int getGpsStatus();
	public boolean isGpsWarm();

	public boolean isReady();

	public boolean isMockLocationEnabled();
	
	public void destroy();
}
