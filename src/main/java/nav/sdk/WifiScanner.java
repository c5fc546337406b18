/*
 * Reports nearby WiFi access points and the WiFi radio state, either from WifiManager or, on the
 * emulator, from a fixed list. The constructor registers this receiver for scan-result broadcasts.
 * startScan asks for a scan, and onReceive, on each broadcast, stamps the time and hands the
 * parsed list to the listener set through setListener. Raw ScanResult entries become
 * WifiAccessPoint2 objects that carry authentication and cipher pairs derived from the
 * capabilities string. Every public method copes with a null WifiManager, which is what is left
 * when construction fails.
 */
package nav.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.List;
import java.util.Vector;

/**
 * <p>
 * A class to get a list of nearby WiFi stations, with signal levels and other
 * information.
 * </p>
 * Once a scan is completed, onWifiScan() will be posted to the listener
 */
public final class WifiScanner extends BroadcastReceiver implements
        WifiStateSource {
    private WifiManager wifiManager;
    private WifiConfig listener;
    private Context mContext;
    private long lastScanTime;
    /**
     * When true, isConnected, getWifiState and getLastScanTime also return fixed or current values
     * instead of querying the device.
     */
    private boolean emulated;

    public WifiScanner(final Context mContext) {
        this.listener = null;
        this.mContext = null;
        this.lastScanTime = 0L;
        this.emulated = false;
        // Any exception during setup is swallowed, which can leave wifiManager or mContext null;
        // the other methods check for that before use.
        try{

            // On the emulator fake networks are reported instead of real scans
            if("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)){
                this.emulated = true;
            }

            this.mContext = mContext;
            this.wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            mContext.registerReceiver(this, new IntentFilter(
                    WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }
        catch (Exception ex){
        }
    }

    public final boolean startScan() {
        if (this.wifiManager != null && this.wifiManager.isWifiEnabled()) {
            // Returns false without scanning when no manager exists or WiFi is off; otherwise the
            // results arrive later through onReceive.
            return this.wifiManager.startScan();
        }
        return false;
    }

    public final void setListener(final WifiConfig listener) {
        this.listener = listener;
    }

    public final void onReceive(final Context context, final Intent intent) {
        // The time is stamped on every broadcast, even when no listener is set to receive results.
        this.lastScanTime = System.currentTimeMillis();
        if (this.listener != null && this.wifiManager != null) {
            final Vector scanResults = this.getKnownAccessPoints();
            this.listener.onWifiScan(scanResults);
        }
    }

    private Vector<WifiInfo> parseScanResults(final List<ScanResult> list) {
        final Vector vector = new Vector();
        if (list != null && !list.isEmpty()) {
            for (final ScanResult scanResult : list) {
                // Ad-hoc networks are skipped
                if (!scanResult.capabilities.contains("[IBSS]")) {
                    // The level is stored as its absolute value, so -61 dBm becomes 61, and the
                    // timestamp is always 0.
                    final WifiAccessPoint2 wifiAp = new WifiAccessPoint2(scanResult.BSSID, Math.abs(scanResult.level), 0L, scanResult.SSID, scanResult.frequency);
                    final Vector vector2 = new Vector();
                    final String capabilities;
                    // Only an entirely empty capabilities string counts as OPEN; a string with no
                    // recognised token, such as "[ESS]", yields an empty list.
                    if ((capabilities = scanResult.capabilities).length() == 0) {
                        addCapability(vector2, "authentication", "OPEN");
                        wifiAp.setAccessPoints(vector2);
                    }
                    else {
                        // Tokens are tested independently, so one entry can get several pairs.
                        // Example: "[WPA2-PSK-CCMP][ESS]" matches only WPA2-PSK and CCMP, giving
                        // authentication WPA2_PSK and cipher CCMP. "WPA-PSK" is not a substring of
                        // "WPA2-PSK", so the WPA and WPA2 checks do not overlap.
                        if (capabilities.contains("WEP")) {
                            addCapability(vector2, "authentication", "WEP");
                        }
                        if (capabilities.contains("WPA-EAP")) {
                            addCapability(vector2, "authentication", "WPA_ENTERPRISE");
                        }
                        if (capabilities.contains("WPA2-EAP")) {
                            addCapability(vector2, "authentication", "WPA2_ENTERPRISE");
                        }
                        if (capabilities.contains("WPA-PSK")) {
                            addCapability(vector2, "authentication", "WPA_PSK");
                        }
                        if (capabilities.contains("WPA2-PSK")) {
                            addCapability(vector2, "authentication", "WPA2_PSK");
                        }
                        if (capabilities.contains("CCMP")) {
                            addCapability(vector2, "cipher", "CCMP");
                        }
                        if (capabilities.contains("TKIP")) {
                            addCapability(vector2, "cipher", "TKIP");
                        }
                    }
                    wifiAp.setAccessPoints(vector2);
                    vector.add(wifiAp);
                }
            }
        }
        return vector;
    }

    /**
     * A null vector is ignored rather than raising an error.
     */
    private static void addCapability(final Vector<NameValuePair> vector, final String s, final String s2) {
        if (vector != null) {
            vector.addElement(new NameValuePair(s, s2));
        }
    }

    @Override
    protected final void finalize() {
        // Unregisters only when a context was stored during construction.
        if (this.mContext != null) {
            this.mContext.unregisterReceiver(this);
        }
    }

    public final long getLastUpdateTime() {
        return this.lastScanTime;
    }

    /**
     * Returns a new Vector on each call; returns null only when not emulated and no manager is
     * available.
     */
    public final Vector<WifiInfo> getKnownAccessPoints() {
        if (this.emulated) {
            return createFakeNetworks();
        }
        if (this.wifiManager != null) {
            return this.parseScanResults(this.wifiManager.getScanResults());
        }
        return null;
    }

    public final boolean isConnected() {
        if (this.emulated) {
            return true;
        }
        if (this.wifiManager != null) {
            return this.wifiManager.isWifiEnabled();
        }
        else {
            return false;
        }
    }

    public final long getLastScanTime() {
        // In emulated mode the stored time is reset to now on each call, which makes this differ
        // from getLastUpdateTime, which returns the stored value unchanged.
        if (this.emulated) {
            this.lastScanTime = System.currentTimeMillis();
        }
        return this.lastScanTime;
    }

    // Maps WifiManager's state constants to this SDK's own codes
    public final int getWifiState() {
        // Codes: 0 disabled, 1 disabling, 2 enabled, 3 enabling, 4 unknown or no manager; the
        // emulator always reports 2.
        if (this.emulated) {
            return 2;
        }
        if (this.wifiManager != null) {
            switch (this.wifiManager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLING: {
                    return 1;
                }

                case WifiManager.WIFI_STATE_DISABLED: {
                    return 0;
                }

                case WifiManager.WIFI_STATE_ENABLING: {
                    return 3;
                }

                case WifiManager.WIFI_STATE_ENABLED: {
                    return 2;
                }

                default: {
                    return 4;
                }
            }
        }
        return 4;
    }

    /**
     * Builds a new list of seven entries on each call; their levels stay negative, unlike parsed
     * results, which store absolute values.
     */
    private static Vector<WifiInfo> createFakeNetworks() {
        final Vector b = new Vector();
        b.addElement(new WifiAccessPoint2("00:13:5f:55:95:21", -61, 0L, "fake wifi 1", -1111));
        b.addElement(new WifiAccessPoint2("00:13:5f:55:95:20", -62, 0L, "fake wifi 2", -2222));
        b.addElement(new WifiAccessPoint2("00:13:5f:55:95:21", -63, 0L, "fake wifi 3", -3333));
        b.addElement(new WifiAccessPoint2("00:21:55:ac:6b:61", -64, 0L, "fake wifi 4", -4444));
        b.addElement(new WifiAccessPoint2("00:21:55:ac:6b:60", -65, 0L, "fake wifi 5", -5555));
        b.addElement(new WifiAccessPoint2("00:13:5f:55:9c:d0", -62, 0L, "fake wifi 6", -2222));
        b.addElement(new WifiAccessPoint2("00:11:50:2f:3b:68", -62, 0L, "fake wifi 7", -2222));
        return b;
    }

    /**
     * Same lookup as getKnownAccessPoints.
     */
    public final Vector<WifiInfo> getScanResults() {
        if (this.emulated) {
            return createFakeNetworks();
        }
        if (this.wifiManager != null) {
            return this.parseScanResults(this.wifiManager.getScanResults());
        }
        return null;
    }
}
