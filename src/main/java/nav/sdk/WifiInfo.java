package nav.sdk;

import java.util.Vector;

/**
 * Interface for WiFi scanning information.
 *
 */
public	interface WifiInfo
{
	/**
	 * Gets the MAC Address for this WiFi
	 *
	 * @return string representing the MAC Address
	 */
	public String getMacAddress();

	/**
	 * Gets the value for this WiFi
	 *
	 * @return the value
	 */
	public int getValue();

	/**
	 * Gets the SSID for this WiFi.
	 *
	 * @return string representing the SSID
	 */
	public String getSSID();

	/**
	 * Returns the channel for this access point.
	 *
	 * @return channel number for this access point.
	 */
	public int getChannel();

	/**
	 * Retrieves all WiFi scan results as a Vector.
	 *
	 * @return Vector of scan results
	 */
	public Vector getScanResults();

}
