/*
 * Holds the location engine's settings, starting from the field defaults below. copy makes an
 * independent holder so that later setter calls on one instance leave the other unchanged. Most
 * fields have a setter and some also have a getter.
 */
package nav.sdk;

/**
 * The location engine's settings, copied from the public LocationConfig by LocationProvider and
 * given to LocationProviderImpl and LocationManager2.
 */
public final class MapConfig {
	private boolean collectWiFiProbes = false;
	private String locationFilename = "";
	private boolean emulationMode = false;
	private boolean roaming = false;
	private int emuPlayStart = 0;
	private boolean warmUpFix = true;
	private boolean useOwnNetworkLocation = true;
	private boolean allowMockLocation = false;
	private String apiKey = null;
	// A GPS source that replaces the platform's; none by default.
	private LocationFixer alternateGPSLocationProvider = null;

	/**
	 * Each call returns a fresh instance, so changing one default config never affects another.
	 */
	public static MapConfig createDefault() {
		return new MapConfig();
	}

	/**
	 * Copies every field one by one. The alternate GPS provider object is shared by reference, not
	 * duplicated. A null argument throws NullPointerException. When a field is added, it must be
	 * copied here too, or copies fall back to its default.
	 */
	public static MapConfig copy(MapConfig other) {
		MapConfig c = new MapConfig();
		c.collectWiFiProbes = other.collectWiFiProbes;
		c.locationFilename = other.locationFilename;
		c.emulationMode = other.emulationMode;
		c.roaming = other.roaming;
		c.emuPlayStart = other.emuPlayStart;
		c.warmUpFix = other.warmUpFix;
		c.useOwnNetworkLocation = other.useOwnNetworkLocation;
		c.allowMockLocation = other.allowMockLocation;
		c.apiKey = other.apiKey;
		c.alternateGPSLocationProvider = other.alternateGPSLocationProvider;
		return c;
	}

	public final void setCollectWiFiProbes(boolean value) { collectWiFiProbes = value; }
	public final boolean getCollectWiFiProbes() { return collectWiFiProbes; }
	public final void setLocationFilename(String name) { locationFilename = name; }
	public final void setEmulationMode(boolean value) { emulationMode = value; }
	public final void setRoaming(boolean value) { roaming = value; }
	public final void setEmuPlayStart(int value) { emuPlayStart = value; }
	public final void setWarmUpFix(boolean value) { warmUpFix = value; }
	/**
	 * Defaults to true, so the engine warms up with a fix unless a caller turns it off.
	 */
	public final boolean isWarmUpFix() { return warmUpFix; }
	public final void setUseOwnNetworkLocation(boolean value) { useOwnNetworkLocation = value; }
	public final void setAllowMockLocation(boolean value) { allowMockLocation = value; }
	public final boolean getAllowMockLocation() { return allowMockLocation; }
	public final void setAPIKey(String key) { apiKey = key; }
	public final String getAPIKey() { return apiKey; }
	public final LocationFixer getAlternateGPSLocationProvider() { return alternateGPSLocationProvider; }
}
