/*
 * Turns location engine callbacks into deliveries for one-shot fix requests and for tracking
 * listeners. requestFix queues a LocationTask in pendingRequests and posts a FixTask that starts
 * it; when a fix arrives, queued tasks are delivered and cancelled in order, and every tracking
 * listener also gets the fix. Most changes to the queues (adding tracking listeners, cancelling,
 * clearing, teardown) are posted to AppConfig as TimedValue objects whose reset does the work
 * later, so a call returns before its effect. The active flag gates the callbacks, and onDestroy
 * ends it once. When the config collects Wi-Fi probes, position fixes are also copied into a
 * GpsFix for Analytics.
 */
package nav.sdk;

import java.util.Vector;

public final class LocationProviderImpl extends LocationProvider3
		implements LocationCallback, Callback {

	/**
	 * Returns the config chosen in the constructor: a copy of the given one, or the default when none
	 * was given.
	 */
	public final MapConfig getConfig() {
		return configuration;
	}

	/**
	 * Creates each vector only if it is missing, builds LocationManager2 from the config and
	 * caches the data source session; any exception makes the method return false.
	 */
	private synchronized boolean initQueues(MapConfig config) {
		boolean init = true;
		try {
			if (pendingRequests == null)
				pendingRequests = new Vector();
			if (trackingListeners == null)
				trackingListeners = new Vector();
			LocationManager2.getInstance(config);
			dataStore = AppConfig.getInstance().getDataSource().getSession();
		} catch (Exception e) {
			init = false;
		}
		return init;
	}

	public LocationProviderImpl(MapConfig config) {
		configuration = null;
		pendingRequests = null;
		trackingListeners = null;
		dataStore = null;
		currentState = 0;
		lingerTask = null;
		timeoutTimer = null;
		// When AppConfig runs warmUpTask it starts the timeout timer; it is posted below when the
		// config asks for a warm-up fix, and again on provider event -46.
		warmUpTask = new TimedValue() {

			@Override
			public final void reset() {
				startTimeoutTimer();
			}

		};
		// fixListener goes to each TimeoutTimer; either callback cancels and clears the timer, so
		// the next warm-up can start a fresh one.
		fixListener = new NoOpLocationListener() {

			@Override
			public final void onLocationFound(GpsFix2 gpsfix_base) {
				resetTimeout();
			}

			@Override
			public final void onLocationError(int errorType) {
				resetTimeout();
			}

			@Override
			public final void providerStateChanged(int leoevent) {
			}

			private void resetTimeout() {
				if (timeoutTimer != null)
					timeoutTimer.cancel();
				timeoutTimer = null;
			}

		};
		lastProbeTime = 0L;
		active = true;
		// currentState is 1 while the queues are set up and 3 once they exist; getState reports it
		// unless the GPS status is nonzero.
		currentState = 1;
		// A null config falls back to the default, but initQueues still receives the null.
		if (config != null)
			configuration = MapConfig.copy(config);
		else
			configuration = MapConfig.createDefault();
		initQueues(config);
		currentState = 3;
		// Registered as a Callback with AppConfig here; onDestroy removes it.
		AppConfig.getInstance().addPendingRequest((Callback) this);
		if (configuration != null && configuration.isWarmUpFix())
			AppConfig.post(warmUpTask);
		Analytics.flush();
	}

	public final void onLocationFound(GpsFix2 gpsfix_base) {
		if (!active)
			return;
		if (FeatureFlags.qaLogging)
			ConfigWriter.trace((byte) 2, "LocationProvider.locationUpdated()", "");
		// One copy of the fix is made and the same copy goes to every listener.
		GpsFix2 gfb = new GpsFix2(gpsfix_base);
		LocationCallback delivery;
		if (pendingRequests != null) {
			// Draining stops at the first task whose listener is null; example: with queue A, B, C
			// where B has no listener, A is delivered, removed and cancelled, then the loop stops
			// and B and C stay queued.
			while (pendingRequests.size() > 0) {
				LocationTask task;
				if ((task = (LocationTask) pendingRequests.firstElement()) != null) {
					if ((delivery = task.getListener()) != null) {
						delivery.onLocationFound(gfb);
						pendingRequests.removeElement(task);
						task.cancel();
						continue;
					}
					break;
				}
			}
		}
		// Tracking listeners get the same copy and remain registered; null entries are skipped.
		if (trackingListeners != null)
			for (int i = 0; i < trackingListeners.size(); i++)
				if ((delivery = (LocationCallback) trackingListeners
						.elementAt(i)) != null)
					delivery.onLocationFound(gfb);

		if (FeatureFlags.qaLogging)
			ConfigWriter.trace((byte) 3, "LocationProvider.locationUpdated", "");
		// hand the fix to analytics when Wi-Fi probe collection is enabled
		int capabilities;
		// Bit 4 of the valid mask gates latitude, longitude and altitude; 8 adds heading, 0x10
		// speed, 0x20 time, and 0x80 accuracy.
		if (configuration != null && configuration.getCollectWiFiProbes()
				&& ((capabilities = gpsfix_base.getValid()) & 4) > 0) {
			GpsFix gpsfix = new GpsFix();
			int valid = 0;
			int flags;
			if (gpsfix_base != null && gpsfix != null
					&& ((flags = gpsfix_base.getValid()) & 4) > 0) {
				gpsfix.setLatitude(gpsfix_base.getLatitude());
				if ((flags & 4) > 0) {
					gpsfix.setLongitude(gpsfix_base.getLongitude());
					if ((flags & 4) > 0)
						gpsfix.setAltitude((int) gpsfix_base.getAltitude());
					if ((flags & 8) > 0)
						gpsfix.setHeading(gpsfix_base.getHeading());
					if ((flags & 0x10) > 0)
						gpsfix.setSpeed(gpsfix_base.getHorizontalVelocity());
					if ((flags & 0x20) > 0)
						gpsfix.setTime((int) gpsfix_base.getGpsTime());
					// Only the accuracy bit sets a valid mask; example: input 0x84 gives position
					// plus accuracy and valid 128, while 0x0C gives position and heading but valid
					// 0.
					if ((flags & 0x80) > 0) {
						gpsfix.setUncertaintyAngle(0.0D);
						gpsfix.setUncertaintyMag(gpsfix_base.getAccuracy());
						gpsfix.setUncertaintyAxis(0.0D);
						gpsfix.setUncertaintyDistance(0.0D);
						valid = 128;
					}
					gpsfix.setValid(valid);
				}
			}
			Analytics.register(gpsfix);
		}
	}

	public final void providerStateChanged(int leoevent) {
		if (!active) {
			return;
		}
		// The event is stored before any check, so getState reflects it even for -46.
		currentState = leoevent;
		if (FeatureFlags.qaLogging)
			ConfigWriter.trace((byte) 2, "LocationProvider.providerStateChanged()",
					"");
		LocationCallback notifier;
		LocationTask task;
		int i;
		if (leoevent == -46) {
			AppConfig.post(warmUpTask);
			return;
		}
		// Events are forwarded to queued tasks' listeners in order, stopping at the first task
		// whose listener is null.
		for (i = 0; i < pendingRequests.size(); i++) {
			if ((task = (LocationTask) pendingRequests.elementAt(i)) != null) {
				if ((notifier = task.getListener()) == null) {
					break;
				}
				notifier.providerStateChanged(leoevent);
			}
		}
		// tracking listeners are only visited here, not notified
		for (i = 0; i < trackingListeners.size(); i++) {
			trackingListeners.elementAt(i);
		}
		if (FeatureFlags.qaLogging) {
			
			ConfigWriter.trace((byte) 3, "LocationProvider.endTracking()", "");
		}
	}

	public final void onLocationError(int errorType) {
		if (!active) {
			return;
		}
		if (FeatureFlags.qaLogging) {
			
			ConfigWriter.trace((byte) 2, "LocationProvider.onLocationError()", "");
		}
		// Every queued task is removed here, with or without a listener, and none is passed to
		// task.cancel, unlike the fix path.
		while (pendingRequests.size() > 0) {
			LocationTask task;
			LocationCallback delivery;
			if ((task = (LocationTask) pendingRequests.firstElement()) != null) {
				if ((delivery = task.getListener()) != null) {
					delivery.onLocationError(errorType);
				}
				pendingRequests.removeElement(task);
			}
		}
		for (int i = 0; i < trackingListeners.size(); i++) {
			LocationCallback delivery;
			if ((delivery = (LocationCallback) trackingListeners.elementAt(i)) != null) {
				delivery.onLocationError(errorType);
			}
		}
		if (FeatureFlags.qaLogging) {
			
			ConfigWriter.trace((byte) 3, "LocationProvider.onLocationError()", "");
		}
	}

	@Override
	public final synchronized void requestFix(LocationCallback delivery,
			int leoReason) throws ProtocolException {
		if (FeatureFlags.qaLogging) {
			
			ConfigWriter.trace((byte) 0, "LocationProvider.getOneFix()", "");
		}

		if (pendingRequests == null) {			
			onLocationError(2000);
			return;
		}
		// Reasons -1 and -2 start a standalone request at once without queuing it, so cancel and
		// stopFixes, which search only the two vectors, cannot reach it.
		if (leoReason == -1) {
			LocationRequest2 locationrequest = new LocationRequest2(delivery);
			locationrequest.start();
			return;
		}
		if (leoReason == -2) {
			LocationRequest locationrequest = new LocationRequest(delivery);
			locationrequest.start();
			return;
		}
		LocationTask task;
		// Reason 0 builds a LocationFixRequest, 2 a LocationFinder2, and any other value a
		// LocationFinder.
		switch (leoReason) {
		case 0:
			task = new LocationFixRequest(this);
			task.setListener(delivery);
			break;
		case 2:
			task = new LocationFinder2(this);
			task.setListener(delivery);
			break;
		default:
			task = new LocationFinder(this);
			task.setListener(delivery);
		}
		// The task is queued before it starts, so a fix arriving once it runs finds it. The start
		// itself happens when AppConfig runs the posted FixTask.
		pendingRequests.addElement(task);
		AppConfig.post(new FixTask(task));
		if (FeatureFlags.qaLogging) {
			ConfigWriter.setTraceEnabled(true);
			ConfigWriter.trace((byte) 1, "LocationProvider.getOneFix()", "");
		}
	}

	@Override
	public final synchronized void startFixes(LocationCallback delivery)
			throws ProtocolException {

		// Calls made after deactivation are ignored without an exception.
		if (!active) {
			return;
		}
		if (FeatureFlags.qaLogging) {
			
			ConfigWriter.trace((byte) 0, "Locationprovider.beginTracking()", "");

		}
		// A null listener is rejected now, before anything is posted, so BeginTrackingTask always
		// gets a listener.
		if (delivery == null) {
			throw new ProtocolException(2000);
		}
		AppConfig.post(new BeginTrackingTask(delivery));
		if (FeatureFlags.qaLogging) {

			ConfigWriter.trace((byte) 1, "LocationProvider.beginTracking()", "");

		}
	}

	/**
	 * Removal happens later, when AppConfig runs the posted task. Listeners are matched by
	 * reference.
	 */
	@Override
	public final synchronized void cancel(LocationCallback callback)
			throws ProtocolException {
		
		CancelTask cancelTask = new CancelTask(callback) {

			@Override
			public void reset() {
				Vector removeTasks = new Vector();
				if (FeatureFlags.qaLogging) {

					ConfigWriter.trace((byte) 0,
							"LocationProvider.cancelGetLocation()", "");

				}
				if (pendingRequests != null && pendingRequests.size() > 0) {

					// Matches are collected first and removed afterwards, because removing by
					// index inside the loop would skip an element; example: with X at 0 and 1,
					// removing at 0 shifts the second X to 0 while i moves to 1.
					for (int i = 0; i < pendingRequests.size(); i++) {

						LocationTask task = (LocationTask) pendingRequests
								.elementAt(i);
						if (task != null) {

							LocationCallback delivery = task.getListener();
							// A null target matches tasks whose listener is null.
							if (target == delivery) {

								removeTasks.addElement(task);
								task.cancel();
							}
						}
					}
				}
				for (int i = 0; i < removeTasks.size(); i++) {
					pendingRequests.removeElement(removeTasks.elementAt(i));
				}

				removeTasks.removeAllElements();

				if (trackingListeners != null && trackingListeners.size() > 0) {

					for (int i = 0; i < trackingListeners.size(); i++) {

						LocationCallback delivery = (LocationCallback) trackingListeners
								.elementAt(i);
						if (target == delivery) {

							removeTasks.addElement(delivery);
						}
					}
				}
				for (int i = 0; i < removeTasks.size(); i++) {
					trackingListeners.removeElement(removeTasks.elementAt(i));
				}

				removeTasks.removeAllElements();

				// The tracker is stopped once no tracking listeners remain.
				if (lingerTask != null && trackingListeners.size() == 0) {
					lingerTask.cancel();
					lingerTask = null;
				}
				if (FeatureFlags.qaLogging) {

					ConfigWriter.trace((byte) 1,
							"LocationProvider.cancelGetLocation()", "");

				}
			}
		};
		
		AppConfig.post(cancelTask);
	}

	@Override
	public final synchronized int getState() {
		if (FeatureFlags.qaLogging) {

			ConfigWriter.trace((byte) 0, "LocationProvider.getState()", "");
		}
		LocationManager2 locationmanager2;
		// A nonzero GPS status from the shared LocationManager2 takes precedence over
		// currentState.
		if (null != (locationmanager2 = LocationManager2
				.getInstance((MapConfig) null))) {

			int gpsState;
			if ((gpsState = locationmanager2.getGpsStatus()) != 0) {

				return gpsState;
			}
		}
		int state = currentState;
		if (FeatureFlags.qaLogging) {

			ConfigWriter.trace((byte) 1, "LocationProvider.getState()", "");
		}
		return state;
	}

	@Override
	public final synchronized void stopFixes(LocationCallback callback)
			throws ProtocolException {
		if (!active) {
			return;
		}
		CancelTask cancelTask = new CancelTask(callback) {

			@Override
			public void reset() {
				
				try {
					
					if (FeatureFlags.qaLogging) {
						
						ConfigWriter.trace((byte) 0,
								"LocationProvider.stopReceivingFixes()", "");
					}
					// cancel posts its own task, so the removal happens two posts after this call;
					// a null target removes nothing.
					if (target != null) {
						
						LocationProviderImpl.this.cancel(target);
					}
					if (FeatureFlags.qaLogging) {
						
						ConfigWriter.trace((byte) 1,
								"LocationProvider.stopReceivingFixes()", "");
					}
				} catch (Exception e) {
					if (FeatureFlags.DEBUG) {
						e.printStackTrace();
					}
				}
			}
		};
		AppConfig.post(cancelTask);
	}

	@Override
	public final synchronized void onDestroy() {
		// The super call runs on every call; the rest runs only on the first, while active is
		// still true.
		super.onDestroy();

		if (!active) {
			return;
		}

		active = false;
		AppConfig.getInstance().removePendingRequest(this);
		clearTracking();

		// The teardown is posted after clearTracking's task is posted; it deactivates again, nulls
		// both vectors, destroys the location manager and session, and closes the record store.
		TimedValue timedValue = new TimedValue() {
			@Override
			public final void reset() {
				try {
					onStartLingerTimer();
					// Once the queues are null, requestFix calls onLocationError(2000) instead of
					// queuing.
					pendingRequests = null;
					trackingListeners = null;

					LocationManager2 locationmanager2;
					if (null != (locationmanager2 = LocationManager2
							.getInstance((MapConfig) null))) {
						locationmanager2.destroy();
					}
					if (dataStore != null) {
						dataStore.destroy();
					}
					dataStore = null;
					try {

						ComponentFactory componentfactory;
						RecordStore recordstore;
						if (null != (componentfactory = AppConfig.getInstance()
								.getDataSource())
								&& null != (recordstore = componentfactory
										.getRecordStore()))
							recordstore.close();
					} catch (Exception e) {
						// A failure to close the record store is printed only in DEBUG and ends
						// the teardown.
						if (FeatureFlags.DEBUG) {
							e.printStackTrace();
						}
						return;
					}
				} catch (Exception e) {
					if (FeatureFlags.DEBUG) {
						e.printStackTrace();
					}
				}
			}
		};
		AppConfig.post(timedValue);
	}

	/**
	 * Deactivates and sets state 2 without unregistering from AppConfig. onDestroy's teardown also
	 * calls it.
	 */
	public final synchronized void onStartLingerTimer() {

		try {
			active = false;
			// clearTracking only posts its work, so the state is 2 before the queues are emptied.
			clearTracking();
			currentState = 2;
			return;
		} catch (Exception exception) {
			if (FeatureFlags.DEBUG) {
				exception.printStackTrace();
			}
		}
	}

	public final void onProviderDisabled(int errorType) {
	}

	private synchronized void startTimeoutTimer() {
		if (!active) {
			return;
		}
		// A timer is created only when none exists, so repeated warm-ups do not stack timers.
		if (timeoutTimer == null) {

			timeoutTimer = new TimeoutTimer(fixListener);
			timeoutTimer.start();
		}
	}

	private synchronized void clearTracking() {

		TimedValue timedValue = new TimedValue() {

			@Override
			public final void reset() {
				LocationTask task;
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
				timeoutTimer = null;
				// Each round removes index 0, including null entries, so the loop ends;
				// cancel(delivery) posts another CancelTask for the same listener.
				while (pendingRequests != null && pendingRequests.size() > 0) {
					if ((task = (LocationTask) pendingRequests.firstElement()) != null) {
						LocationCallback delivery = task.getListener();
						try {
							LocationProviderImpl.this.cancel(delivery);
						} catch (ProtocolException ex) {
							if (FeatureFlags.DEBUG) {
								ex.printStackTrace();
							}
						}
						task.cancel();
					}
					pendingRequests.removeElementAt(0);
				}
				if (trackingListeners != null) {
					trackingListeners.removeAllElements();
				}
				if (lingerTask != null) {
					lingerTask.cancel();
				}
				lingerTask = null;
			}
		};

		AppConfig.post(timedValue);
	}

	public final void onDone() {

		// Runs at most once per 10,000 ms; example: calls at t, t+4000 and t+10000 run the first
		// and third only, and the first call always runs because lastProbeTime starts at 0.
		if (System.currentTimeMillis() - lastProbeTime < 10000) {
			return;
		}
		Analytics.flush();

		StateReporter stateReporter;
		ComponentFactory componentSource;
		Session2 queryObj;
		if (null != (stateReporter = StateReporter.getInstance())
				&& null != (componentSource = AppConfig.getInstance()
						.getDataSource())
				&& null != (queryObj = componentSource.getSession())) {

			// Session code 1 reports its state and 2 its location; other codes report nothing, yet
			// lastProbeTime still advances.
			switch (queryObj.getCode()) {
			case 1:
				stateReporter.report(queryObj.getState());
				break;
			case 2:
				stateReporter.report(queryObj.getLocation());
				break;
			default:
				break;
			}
		}
		lastProbeTime = System.currentTimeMillis();
	}

	private MapConfig configuration;
	/**
	 * Queue of one-shot LocationTask requests in arrival order; null after teardown.
	 */
	private Vector pendingRequests;
	/**
	 * LocationCallback tracking listeners; BeginTrackingTask adds each reference only once.
	 */
	private Vector trackingListeners;
	private Session2 dataStore;
	/**
	 * False after onDestroy or onStartLingerTimer; the callbacks, startFixes and stopFixes return
	 * early while it is false.
	 */
	private boolean active;
	private int currentState;
	/**
	 * LocationTracker started by the first tracking registration and cancelled when the last
	 * tracking listener goes or tracking is cleared.
	 */
	private LocationTracker lingerTask;
	private TimeoutTimer timeoutTimer;
	private TimedValue warmUpTask;
	private LocationCallback fixListener;
	private long lastProbeTime;

	/**
	 * Base for posted cancel work; the empty reset does nothing unless a subclass overrides it,
	 * and target is compared by reference.
	 */
	private class CancelTask extends TimedValue {

		@Override
		public void reset() {
		}

		protected LocationCallback target;

		public CancelTask(LocationCallback delivery) {
			target = delivery;
		}
	}

	/**
	 * Defers task.start until AppConfig runs this posted task.
	 */
	private final class FixTask extends TimedValue {

		@Override
		public final void reset() {
			if (task != null) {
				task.start();
			}
		}

		private LocationTask task;

		public FixTask(LocationTask task) {
			this.task = task;
		}
	}

	private final class BeginTrackingTask extends TimedValue {

		@Override
		public final void reset() {

			int i;
			if (owner.trackingListeners != null) {

				boolean alreadyInList = false;
				// The duplicate check compares references, so an equal but distinct listener is
				// added again.
				for (i = 0; i < owner.trackingListeners.size(); i++) {
					LocationCallback delivery = (LocationCallback) owner.trackingListeners
							.elementAt(i);
					if (listener == delivery) {

						alreadyInList = true;
						break;
					}
				}
				if (alreadyInList == false) {
					owner.trackingListeners.addElement(listener);
				}
			}
			if (owner.lingerTask == null) {

				owner.lingerTask = new LocationTracker(owner);
				if (owner.lingerTask != null) {
					owner.lingerTask.start();
				}
			}
			if (owner.lingerTask != null) {

				// A tracker that is not running after start is dropped, so the next registration
				// tries to start a new one.
				if (listener != null
						&& owner.lingerTask.running == false) {
					owner.lingerTask.cancel();
					owner.lingerTask = null;
				}
			}
		}

		private LocationCallback listener;
		/**
		 * Set to the enclosing provider, whose fields reset reads and writes.
		 */
		final LocationProviderImpl owner;

		BeginTrackingTask(LocationCallback locationcallback) {
			super();
			owner = LocationProviderImpl.this;
			listener = locationcallback;
		}
	}
}
