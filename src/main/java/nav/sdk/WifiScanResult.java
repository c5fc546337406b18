/*
 * Holds one Wi-Fi access point reading: a MAC address, a time delta, an SSID, a value that
 * getChannel returns, and an optional vector of results. The int argument is passed to IntHolder.
 */
package nav.sdk;

import java.util.Vector;

public final class WifiScanResult extends IntHolder implements WifiInfo {
	private String networkName;
	private long timeDelta;
	private String ssid;
	private int signalStrength;
	private Vector results;

	/**
	 * Fields not given default to a time delta of -1, an empty SSID, -1 for the channel value and
	 * no results; the second constructor sets the same defaults, then overwrites them.
	 */
	public WifiScanResult(String macAddr, int timeAdjust) {
		super(timeAdjust);
		this.timeDelta = -1l;
		this.ssid = "";
		this.signalStrength = -1;
		this.results = null;
		this.networkName = macAddr;
	}

	public WifiScanResult(String macAddr, int timeAdjust, long timeDelta, String ssid,
			int signalStrength) {
		super(timeAdjust);
		this.timeDelta = -1l;
		this.ssid = "";
		this.signalStrength = -1;
		this.results = null;
		this.networkName = macAddr;
		this.timeDelta = timeDelta;
		this.ssid = ssid;
		this.signalStrength = signalStrength;
	}

	public final String getMacAddress() {
		return networkName;
	}

	public final long getTimeDelta() {
		return timeDelta;
	}

	public final String getSSID() {
		return ssid;
	}

	/**
	 * Returns the value stored in signalStrength.
	 */
	public final int getChannel() {
		return signalStrength;
	}

	public final void setTimeDelta(long delta) {
		timeDelta = delta;
	}

	public final Vector getScanResults() {
		return results;
	}

	public final void setResults(Vector values) {
		results = values;
	}
}
