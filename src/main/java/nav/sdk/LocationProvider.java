/*
 * Interface for a location source: set a listener, open sessions by type byte, destroy.
 */
package nav.sdk;

public interface LocationProvider {
	void destroy();
	void setOptions(Listener listener);
	ProviderSession openSession(byte sessionType);
}
