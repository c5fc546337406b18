/*
 * Holds one scanned Wi-Fi access point's address, signal level, network name and channel, plus an
 * optional vector of name-value pairs set later.
 */
package nav.sdk;

import java.util.Vector;

public final class WifiAccessPoint2 implements WifiInfo {
	private String bssid;
	private String ssid = "";
	private int frequency = -1;
	private Vector<NameValuePair> accessPoints = null;
	private int signalLevel = 0;

	/**
	 * distance is accepted but not stored.
	 */
	public WifiAccessPoint2(String mac, int level, long distance, String network,
			int channel) {

		signalLevel = level;
		bssid = mac;
		ssid = network;
		frequency = channel;
	}

	public final String getMacAddress() {
		return bssid;
	}

	public final int getValue() {
		return signalLevel;
	}

	public final String getSSID() {
		return ssid;
	}

	public final int getChannel() {
		return frequency;
	}

	public final Vector<NameValuePair> getScanResults() {
		// Returns the stored vector itself, null until setAccessPoints runs.
		return accessPoints;
	}

	public final void setAccessPoints(Vector<NameValuePair> pairs) {
		accessPoints = pairs;
	}
}
