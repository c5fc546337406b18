package nav.sdk;

import com.alvatec.location.LocationException;

/**
 * One location request of the engine (LocationFixRequest, LocationFinder, LocationFinder2,
 * LocationRequest, LocationRequest2). The listener given at construction gets the result: for
 * queued requests that is LocationProviderImpl, which hands it to the client set by setListener.
 */
public abstract class LocationTask {
	// Defaults: the whole request, its GPS part, and how old a known GPS fix may be to answer.
	private static final long TIMEOUT = 30000L;
	private static final long GPS_TIMEOUT = 20000L;
	private static final long MAX_FIX_AGE = 10000L;

	protected LocationCallback listener;
	protected LocationProvider2 networkProvider = null;
	protected GpsFix2 lastFix = null;
	protected long fixTime = 0L;
	// GPS counts as failed until a request asks it (markStarted), so a network-only request fails
	// on its network error alone.
	protected boolean gpsFailed = true;
	protected boolean networkFailed = false;
	protected boolean cancelled = false;
	protected int requestMode = 0;
	private LocationCallback client = null;

	protected LocationTask(LocationCallback listener) {
		this.listener = listener;
	}

	public abstract boolean start();

	/**
	 * Stops the network request; subclasses also detach from GPS.
	 */
	public boolean cancel() {
		cancelled = true;
		if (networkProvider != null) {
			networkProvider.cancel();
		}
		return true;
	}

	public final void setListener(LocationCallback client) {
		this.client = client;
	}

	public final LocationCallback getListener() {
		return client;
	}

	protected final void notifyFix(GpsFix2 fix) {
		if (listener != null && !cancelled) {
			listener.onLocationFound(fix);
		}
	}

	// On timeout: the fix found so far answers the request.
	protected final void notifyLastFix(GpsFix2 fix) {
		notifyFix(fix);
		cancel();
	}

	// The request fails only once each provider it asked has failed.
	protected final void notifyError(int errorCode) {
		if (listener != null && !cancelled && gpsFailed && (networkFailed || networkProvider == null)) {
			listener.onLocationError(errorCode);
		}
	}

	// GPS went off: the request fails once the network has failed too.
	protected final void handleProviderDisabled() {
		notifyError(LocationException.NBI_ERROR_GPS_TURNED_OFF);
	}

	// Network provider codes to LocationException's: its own codes pass, others mean no location.
	protected static int toLocationError(int errorCode) {
		return (errorCode == 2000 || errorCode == 4003 || (errorCode > 9000 && errorCode < 9100)) ? errorCode : 9030;
	}

	/**
	 * Answers at once from the last GPS fix when it is at most maxAge old (GPS time is seconds
	 * since the GPS epoch, 315964800 s after the Unix one).
	 */
	protected final boolean useCachedFix(long maxAge) {
		LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
		GpsFix2 fix = lm != null ? lm.getLastFix() : null;
		if (fix == null || (System.currentTimeMillis() / 1000L - 315964800L - fix.getGpsTime()) * 1000L > maxAge) {
			return false;
		}
		lastFix = fix;
		notifyFix(fix);
		return true;
	}

	protected final void markStarted() {
		gpsFailed = false;
		networkFailed = false;
		cancelled = false;
	}

	// A cold GPS is not asked for this fix; one fix is requested to warm it for the next.
	protected final void onGpsCold() {
		LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
		if (lm != null) {
			lm.requestOneFix(new NoOpLocationListener(), GPS_TIMEOUT);
		}
	}

	protected final int getDefaultRequestMode() {
		return 0;
	}

	protected final long getMaxFixAge() {
		return MAX_FIX_AGE;
	}

	protected final long getTimeout() {
		return TIMEOUT;
	}

	protected final long getGpsTimeout() {
		return GPS_TIMEOUT;
	}

	// The key the network provider sends with its requests.
	protected final String getAPIKey() {
		return AppRuntime.getApiKey();
	}

	protected final LocationProvider2 getNetworkProvider() {
		ComponentFactory factory = AppConfig.getInstance().getDataSource();
		return factory != null ? factory.getLocationProvider2() : null;
	}

	protected final WifiStateSource getWifiSource() {
		ComponentFactory factory = AppConfig.getInstance().getDataSource();
		return factory != null ? factory.getWifiStateSource((WifiConfig) null) : null;
	}
}
