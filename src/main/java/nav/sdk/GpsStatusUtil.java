package nav.sdk;

import android.content.Context;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The satellites of the latest GNSS status, followed once asked for.
 */
final class GpsStatusUtil {
	private static GnssStatus lastStatus = null;
	private static boolean listening = false;

	// Null until a GNSS status has been seen.
	static synchronized SatelliteLimits getSatelliteInfo(Context context) {
		if (!listening) {
			try {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				listening = lm.registerGnssStatusCallback(new GnssStatus.Callback() {
					@Override
					public void onSatelliteStatusChanged(GnssStatus status) {
						lastStatus = status;
					}
				}, new Handler(Looper.getMainLooper()));
			} catch (Exception e) {
				// no permission or no GNSS: no satellite count
			}
		}
		final GnssStatus status = lastStatus;
		return status == null ? null : new SatelliteLimits() {
			public int getMaxSatellites() {
				return status.getSatelliteCount();
			}
		};
	}
}
