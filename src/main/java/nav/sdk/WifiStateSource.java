/*
 * Declares how callers read Wi-Fi state, known access points, scan results and timestamps, start a
 * scan and set a listener.
 */
package nav.sdk;

import java.util.Vector;

public interface WifiStateSource {
    public int getWifiState();

    public Vector getKnownAccessPoints();

    public Vector getScanResults();

    public long getLastScanTime();

    public long getLastUpdateTime();

    public boolean startScan();

    public boolean isConnected();

    /**
     * Registers a listener.
     */
    public void setListener(WifiConfig listener);
}
