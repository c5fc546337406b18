/*
 * Adapts network-location request callbacks to a LocationCallback. Failures become error codes
 * passed to onLocationError, and forwardLocation turns a GeoResult into a GpsFix2 for
 * onLocationFound. When FeatureFlags.qaLogging is set, errors and fixes are also written through
 * ConfigWriter. The start, progress, complete and results callbacks do nothing.
 */
package nav.sdk;

import com.alvatec.location.LocationException;
import com.jalnetec.nb.NBException;

import java.util.Vector;

/**
 * <p>Request listener that processes network location responses.</p>
 */
public class NetworkLocationListener implements com.jalnetec.nb.RequestListener {

    private LocationCallback listener;

    /**
     * A null argument leaves listener null, and forwardLocation and forwardLocationError then
     * return without doing anything.
     */
    public NetworkLocationListener(LocationCallback inListener) {
        if (inListener == null) {
            return;
        }
        listener = inListener;
    }


    public void onRequestResults(Vector engines, boolean isLast) {
    }

    public void onRequestStart(com.jalnetec.nb.NBRequest request) {
    }

    public void onRequestCancelled(com.jalnetec.nb.NBRequest request) {
        forwardLocationError(2000);
    }

    public void onRequestComplete(com.jalnetec.nb.NBRequest request) {
    }

    /**
     * A null exception is reported as NBI_ERROR_NO_LOCATION_AVAILABLE. Otherwise the exception's
     * own code is forwarded unchanged.
     */
    public void onRequestError(NBException nbe, com.jalnetec.nb.NBRequest request) {
        if (nbe != null) {
            forwardLocationError(nbe.getErrorCode());
            String errmsg = "Netwrklocation Error: " + Integer.toString(nbe.getErrorCode());
            if (FeatureFlags.qaLogging) {
                ConfigWriter.log(errmsg);
                ConfigWriter.logFix(0.,0., (short)nbe.getErrorCode(), (byte)2);
            }
        } else {
            forwardLocationError(LocationException.NBI_ERROR_NO_LOCATION_AVAILABLE);
        }
    }

    public void onRequestProgress(int cnt, com.jalnetec.nb.NBRequest request) {
    }

    public void onRequestTimedOut(com.jalnetec.nb.NBRequest request) {
        forwardLocationError(LocationException.NBI_ERROR_NETWORK_TIMEOUT);
        if (FeatureFlags.qaLogging)
            ConfigWriter.log("NetworkLocation Error: Timeout");
    }

    /**
     * Reports location as disabled whatever ask is.
     */
    public boolean isLocationEnabled(boolean ask) {
        return false;
    }

    public void forwardLocation(GeoResult geoRes) {
        if (listener == null) {
            return;
        }
        double lat = geoRes.getLocation().getLatitude();
        double lon = geoRes.getLocation().getLongitude();

        // A fix is rejected when either coordinate is exactly 0.0 or out of range, so lat 45.0
        // with lon 200.0, or lat 0.0 with lon 10.0, sends nothing, not even an error.
        boolean isValidFix = (lat != 0.0 && lon != 0.0 && !(lat > 90 || lat < -90)
                && !(lon > 180 || lon < -180));

        if (isValidFix) {
            GpsFix2 s = new GpsFix2();
            if (geoRes != null && s != null) {
                s.setLatitude(geoRes.getLocation().getLatitude());
                s.setLongitude(geoRes.getLocation().getLongitude());
                s.setAccuracy(geoRes.getAccuracy());
                s.setLocationType(2);
                s.setValid(387);
                s.setSource(geoRes.getSource());
                if (FeatureFlags.qaLogging) {
                    // The source string maps, ignoring case, to a byte used only in the QA log.
                    // Unmatched sources keep 0x00, like the first group.
                    byte source = 0x00;
                    if (geoRes.getSource().equalsIgnoreCase("TCS/cdma-bid") ||
                            geoRes.getSource().equalsIgnoreCase("TCS/gsm")) {
                        source = 0x00;
                    } else if (geoRes.getSource().equalsIgnoreCase("TCS/wifi")) {
                        source = 0x01;
                    } else if (geoRes.getSource().equalsIgnoreCase("NAVIZON/cdma-bid") ||
                            geoRes.getSource().equalsIgnoreCase("NAVIZON/gsm")) {
                        source = 0x02;
                    } else if (geoRes.getSource().equalsIgnoreCase("NAVIZON/wifi")) {
                        source = 0x03;
                    }
                
                    ConfigWriter.logFix(geoRes.getLocation().getLongitude(),
                            geoRes.getLocation().getLatitude(),
                            (short)0, source);
                }
            }

            // The app's component, if there is one, is refreshed before the callback hears of the
            // new fix.
            Component3 comp = AppConfig.getInstance().getComponent();
            if (comp != null) {
                comp.refresh();
            }

            // The fix reaches the callback only for valid coordinates, and the QA log of the whole
            // GeoResult follows the callback.
            listener.onLocationFound(s);
            if (FeatureFlags.qaLogging)
                ConfigWriter.logGeoResult(geoRes);
        }
    }

    /**
     * Reports a location error to the callback
     */
    public void forwardLocationError(int errorCode) {
        if (listener == null) {
            return;
        }
        listener.onLocationError(errorCode);

    }
}
