package nav.sdk;

import java.util.Vector;

/**
 * Told by the Wi-Fi scanner of each finished scan, with the access points it found.
 */
public interface WifiConfig {
    void onWifiScan(Vector accessPoints);
}
