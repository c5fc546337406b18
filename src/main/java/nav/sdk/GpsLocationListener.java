package nav.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alvatec.location.LocationException;

/**
 * Turns GPS fixes from the Android LocationManager into GpsFix2 objects and passes them to the
 * callback.
 */
public final class GpsLocationListener implements LocationListener, LocationFixer {
	LocationCallback receiver = null;
	
	LocationManager locationManager = null;
	
	private Context mContext = null;

	// True while updates are requested; getGpsStatus then reports tracking by GPS.
	private boolean tracking = false;

	// Ends a one-shot request that got no fix in time: GPS stops and the receiver gets 9031, the
	// GPS timeout.
	private final Handler timeouts = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		public void run() {
			stopLocationFix();
			if (receiver != null) {
				receiver.onLocationError(LocationException.NBI_ERROR_GPS_TIMEOUT);
			}
		}
	};
	
	/**
	 * @param rtn The callback which receives locations and errors. If it is null,
	 * the listener stays inactive.
	 * @param context Used to obtain the location manager. If it is null,
	 * the listener stays inactive.
	 */
	public GpsLocationListener(LocationCallback rtn, Context context) {
		if ((rtn == null) || (context == null)) {
			return;
		}
		
		mContext = context;
		receiver = rtn;
		initLocationManager();
	}
	
	public final boolean stopLocationFix() {
		if (locationManager == null) {
			return false;
		}
		
		locationManager.removeUpdates(this);
		tracking = false;
		timeouts.removeCallbacks(timeout);
		
		if(FeatureFlags.qaLogging) {
			ConfigWriter.log("location fix stopped");
		}
		
		return true;
	}

	public final boolean requestLocationFix() {
		if ((locationManager == null) || (receiver == null)) {
			return false;
		}
		
		try {
			if (!locationManager.isProviderEnabled(
					LocationManager.GPS_PROVIDER)) {
				// This is the same error code initLocationManager reports when no manager or GPS
				// provider is available.
				receiver.onLocationError(LocationException.NBI_ERROR_GPS_TURNED_OFF);
				return false;
			}
			// Updates come at most every 1000 ms, with no minimum distance between them.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
			tracking = true;
			
			if(FeatureFlags.qaLogging) {
				ConfigWriter.log("location fix started");
			}
			
			return true;
		} catch (Exception e) {
			receiver.onLocationError(LocationException.NBI_ERROR_GPS_TURNED_OFF);
			return false;
		}

	}
	
	public final void onLocationChanged(Location pnt) {
		if ((receiver == null) || (pnt == null)) {
			return;
		}
		
		GpsFix2 loc3 = new GpsFix2();
		
		loc3.setLatitude(pnt.getLatitude());
		loc3.setLongitude(pnt.getLongitude());
		// bit mask of the fields that hold valid data
		int valid = 3;
		if (pnt.hasAccuracy()) {
			loc3.setAccuracy((int) pnt.getAccuracy());
			valid |= 0x80;
		}
		if (pnt.hasAltitude()) {
			loc3.setAltitude((int) pnt.getAltitude());
			valid |= 4;
		}
		// A heading is reported only above 5.5 m/s, so bearings taken while slow or standing are
		// dropped.
		if (pnt.hasBearing() && pnt.hasSpeed() && pnt.getSpeed() > 5.5F) {
			loc3.setHeading((int) pnt.getBearing());
			valid |= 8;
		}
		if (pnt.hasSpeed()) {
			loc3.setHorizontalVelocity(pnt.getSpeed());
			valid |= 0x10;
		}
		// For example, 1,000,000,000,000 ms gives 1,000,000,000 s, which becomes 684,035,200 after
		// the offset. Times of 0 or less leave bit 0x20 clear.
		if (pnt.getTime() > 0L) {
			// Unix milliseconds to seconds since the GPS epoch
			loc3.setGpsTime(pnt.getTime() / 1000L - 315964800L);
			valid |= 0x20;
		}
		SatelliteLimits satellites = GpsStatusUtil.getSatelliteInfo(mContext);
		if (satellites != null) {
			loc3.setNumberOfSatellites(satellites.getMaxSatellites());
			valid |= 0x40;
		}
		loc3.setLocationType(1);
		loc3.setValid(valid);
		
		receiver.onLocationFound(loc3);
	}

	public final void onProviderDisabled(String str) {
		if (receiver == null) {
			return;
		}
		
		// Only the GPS provider being disabled stops the updates.
		if (!str.equals(LocationManager.GPS_PROVIDER)) {
			return;
		}
		
		stopLocationFix();
		// Told so that requests waiting for GPS fail or go on without it.
		receiver.onProviderDisabled(LocationException.NBI_ERROR_GPS_TURNED_OFF);
	}

	public final void onProviderEnabled(String str) {
		if (receiver == null) {
			return;
		}
		
		// This only fetches the manager again. Updates do not restart until requestLocationFix is
		// called.
		initLocationManager();
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Returns false and reports 9033 when there is no manager or GPS is disabled. In the latter
	 * case locationManager stays set.
	 */
	private boolean initLocationManager() {
		if (mContext == null) {
			return false;
		}
		
		locationManager = (LocationManager)mContext.getSystemService(
				Context.LOCATION_SERVICE);
		
		if (locationManager == null) {
			if (receiver != null) {
				receiver.onLocationError(LocationException.NBI_ERROR_GPS_TURNED_OFF);
			}
			return false;
		}
		
		if (!locationManager.isProviderEnabled(
				LocationManager.GPS_PROVIDER) && (receiver != null)) {
			receiver.onLocationError(LocationException.NBI_ERROR_GPS_TURNED_OFF);
			return false;
		}
		
		return true;
	} 

	/**
	 * As the engine's LocationFixer: the one listener set here replaces the constructor's, and a
	 * one-shot fix runs the updates until LocationManager2 stops them after the fix, or until time
	 * ms pass without one.
	 */
	public final void getOneFix(long time) {
		if (requestLocationFix()) {
			timeouts.postDelayed(timeout, time);
		}
	}

	public final boolean addFixListener(LocationCallback cb) {
		receiver = cb;
		return true;
	}

	private Location lastKnown() {
		return locationManager == null ? null
				: locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	// -1 while no GPS fix is known.
	public final long getTimeSinceLastFix() {
		Location last = lastKnown();
		return last == null ? -1L : System.currentTimeMillis() - last.getTime();
	}

	public final boolean isEnabled() {
		return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 5 is LocationProvider.STATE_TRACKING_GPS; 0 leaves the state to the engine.
	public final int getGpsStatus() {
		return tracking ? 5 : 0;
	}

	// Warm once GPS has a fix.
	public final boolean isGpsWarm() {
		return lastKnown() != null;
	}

	public final boolean isReady() {
		return locationManager != null;
	}

	public final boolean isMockLocationEnabled() {
		return mContext != null && Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 1;
	}

	public final void destroy() {
		stopLocationFix();
		receiver = null;
	}
}
