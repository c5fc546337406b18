package nav.sdk;

/**
 * Keeps GPS fixes coming to a LocationProviderImpl while it has tracking listeners.
 */
final class LocationTracker {
	private final LocationCallback owner;
	// False when no GPS could be asked; the provider then drops this tracker.
	boolean running = false;

	LocationTracker(LocationCallback owner) {
		this.owner = owner;
	}

	final void start() {
		LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
		running = lm != null && lm.addListener(owner);
	}

	final void cancel() {
		LocationManager2 lm = LocationManager2.getInstance((MapConfig) null);
		if (lm != null) {
			lm.removeListener(owner);
		}
		running = false;
	}
}
