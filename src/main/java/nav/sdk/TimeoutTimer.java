package nav.sdk;

/**
 * The warm-up fix: one GPS fix requested so that GPS is warm when a fix is asked for. The
 * listener is told of the fix or error and then cancels this timer.
 */
final class TimeoutTimer {
	private static final long WARM_UP_TIMEOUT = 30000L;
	private final LocationCallback listener;

	TimeoutTimer(LocationCallback listener) {
		this.listener = listener;
	}

	final void start() {
		LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
		if (lm != null && lm.isEnabled()) {
			lm.requestOneFix(listener, WARM_UP_TIMEOUT);
		}
	}

	final void cancel() {
		LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
		if (lm != null) {
			lm.removeListener(listener);
		}
	}
}
