package nav.sdk;

import java.util.Vector;

/**
 * Singleton class for caching valid variables for positioning
 *
 */
public final class RouteState implements com.jalnetec.nb.LifecycleListener {
    private Vector wifiScan = null;
    private IntHolder reference = null;
    private GpsFix2 lastResult = null;
    private long timestamp = 0;
    private static RouteState instance = null;

    /**
     * The first call creates the instance and registers it with AppConfig as a listener. Later calls
     * return that same object until onLifecycleEvent(1) clears it.
     */
    public static RouteState getInstance(){
        if (instance == null) {
            instance = new RouteState();
    	AppConfig.getInstance().addListener(instance);
        }
        return instance;
    }

    public final void setReference(IntHolder ie)
    {
        reference = ie;
    }

    public final void setWifiScan(final Vector vec)
    {
        wifiScan = vec;
    }

    public final GpsFix2 getLastResult()
    {
        return lastResult;
    }

    public final void setLastResult(final GpsFix2 i)
    {
        lastResult = i;
        // Records the wall-clock time in milliseconds of the last stored result, so getTimestamp
        // tells how old lastResult is.
        timestamp = System.currentTimeMillis();
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Compares the given reference and Wi-Fi scan with the cached ones.
     * The cached scan is cleared when a null vector is passed.
     *
     * @param object the cell or wifi cell object
     * @param vec a vector of WifiScanResult objects
     * @return true or false
     */
    public final boolean isChanged(final IntHolder object, final Vector vec) {
        // The checks run in a fixed order and the first match returns. A null vector is checked
        // first, then the null cases of the reference, then the reference fields, and only then
        // the scan results.
        boolean result = true;

        // A null vector against a non-null cache reports a change and clears the cache. This is
        // the only place isChanged writes wifiScan; storing a non-null vector is left to
        // setWifiScan.
        if (vec == null) {
            if (wifiScan != vec) {
                result = true;
                wifiScan = vec;
                return result;
            }
        }

        if (object == null) {
            if (reference != object) {
                result = true;
                return result;
            }
        }

        // Exactly one side being null counts as a change.
        if (object == null && reference != null || object != null && reference == null) {
            result = true;
            return result;
        }

        result = false;

        // A cached reference of the other type counts as a change. RangeInfo compares high,
        // mid and low; any other value is compared as Bounds by its four edges.
        if (RangeInfo.class.isInstance(object)) {
            final RangeInfo casted = (RangeInfo) object;
            final RangeInfo rcasted = RangeInfo.class.isInstance(reference) ? (RangeInfo) reference : null;

            if (casted == null || rcasted == null) {
                result = true;
            }
            else {
                result = (casted.getHigh() != rcasted.getHigh() ||
                casted.getMid() != rcasted.getMid() ||
                casted.getLow() != rcasted.getLow());
            }
        }
        else {
            final Bounds casted = (Bounds) object;
            final Bounds rcasted = Bounds.class.isInstance(reference) ? (Bounds) reference : null;

            if (casted == null || rcasted == null) {
                result = true;
            }
            else {
                result = (casted.getBottom() != rcasted.getBottom() ||
                casted.getRight() != rcasted.getRight() ||
                casted.getTop() != rcasted.getTop() ||
                casted.getLeft() != rcasted.getLeft());
            }
        }

        if (result == false) {
            result = false;
            // With equal references, a missing vector on either side is reported as no change.
            if (vec == null || wifiScan == null) {
                return result;
            }

            // A different number of scan results always counts as a change.
            if (vec.size() != wifiScan.size()) {
                result = true;
            }
            else {
                final int segsize = wifiScan.size();

                for (int j = 0; j < segsize; j++) {
                    final WifiScanResult orig = (WifiScanResult)wifiScan.elementAt(j);
                    boolean found = false;

                    for (int k = 0; k < vec.size(); k++) {
                        final WifiScanResult cell = (WifiScanResult) vec.elementAt(k);

                        if(orig.getMacAddress().compareTo(cell.getMacAddress()) == 0){
                            found = true;
                            break;
                        }

                    }
                    if (!found) {
                        return true;
                    }
                }
                result = false;
            }
        }

        return result;
    }

    public final void onLifecycleEvent(short reason)
    {
        // reason 1 releases the singleton
        if (reason == 1){
            // The next getInstance call builds a new instance and registers it again.
            instance = null;
        }
    }
}
