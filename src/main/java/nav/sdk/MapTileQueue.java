/*
 * Runs a pool of worker threads that fetch map tiles from a shared pending list. enqueue adds
 * keys, keeps the list sorted by scale and drops overflow from the low-scale end with an error to
 * the key's handler; workers block in dequeue, which takes from the high-scale end. The primary
 * and secondary queues are separate lazily created instances, and only the primary waits for map
 * sources. onDone replaces workers that run past the timeout.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.io.IOException;
import java.util.Vector;

/**
 * Queues up Map requests and fulfills them
 */
class MapTileQueue implements Callback {
	/**
	 * Static, so each constructor that finds a positive setting overwrites it for both queues; the
	 * setting is in seconds, e.g. 15 becomes 15000.
	 */
	private static int timeoutMs = 10000;

	private volatile byte busyCount = 0;

	private Vector pending = new Vector();

	private boolean shutdown = false;

	private ImageFetcher[] workers;

	/**
	 * Zero disables the size limit; it stays zero if the setting does not parse.
	 */
	private int maxQueueSize = 0;

	private int workerCount = 0;

	private static MapTileQueue instance;

	private static MapTileQueue secondaryInstance;

	private boolean sourceReady = false;

	private boolean secondary = false;

	/**
	 * Gets the singleton queue object.
	 * 
	 * @return the queue
	 */
	static synchronized MapTileQueue getInstance() {
		if (instance == null) {
			instance = new MapTileQueue();
		}
		return instance;
	}

	static synchronized MapTileQueue getSecondaryInstance() {
		if (secondaryInstance == null) {
			secondaryInstance = new MapTileQueue();
			secondaryInstance.secondary = true;
		}
		return secondaryInstance;
	}

	private MapTileQueue() {
		try {
			maxQueueSize = Integer.parseInt(AppConfig.getInstance().getSettings()
					.getString(18));
		} catch (Exception e) {
			// ignore error
		}

		int timeout = AppConfig.getInstance().getIntSetting(21);
		if (timeout > 0) {
			timeoutMs = timeout * 1000;
		}

		// Unlike the limit above, this parse is not caught, so an unparsable worker count makes
		// construction throw.
		workerCount = Integer.parseInt(AppConfig.getInstance().getSettings()
				.getString(33));
		workers = new ImageFetcher[workerCount];
		for (int a = 0; a < workerCount; a++) {
			workers[a] = new ImageFetcher(this);
			workers[a].start();
		}

		AppConfig.getInstance().addPendingRequest(this);
	}

	final synchronized void enqueue(Vector keys) {
		int s = keys.size();

		for (int a = 0; a < s; a++) {
			TileKey key = (TileKey) keys.elementAt(a);

			boolean inProgress = false;
			for (int i = 0; i < workerCount; i++) {
				if (key.equals(workers[i].getCurrentRequest())) {
					inProgress = true;

					break;
				}
			}
			if (!inProgress) {
				// A key that is already pending is moved rather than duplicated.
				if (pending.contains(key)) {
					pending.removeElement(key);
				}
				pending.addElement(key);
			}
		}

		if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
			MapStatistics.getInstance().queuedTiles = pending.size();
		}

		// sort pending by ascending scale
		HeapSorter.heapSort(pending, new ItemComparator() {
			public final int compare(Object o1, Object o2) {
				TileKey t1 = (TileKey) o1;
				TileKey t2 = (TileKey) o2;
				return t1.getScale() < t2.getScale() ? -1 : 1;
			}
		});

		int e = pending.size();

		// Trims from the front, the lowest scale, until the size is below the limit: with a limit
		// of 3 and 5 keys, 3 are dropped and 2 remain.
		while (maxQueueSize > 0 && e >= maxQueueSize) {
			TileKey key = (TileKey) pending.elementAt(0);
			pending.removeElementAt(0);
			if (key.getTheme() != null) {
				((MapTileHandle) key.getTheme()).onError(key, new Exception(
						"Discarding due to queue limit"));
			}
			e--;
		}

		notifyAll();
	}

	final synchronized TileKey dequeue() {
		while (!shutdown && pending.size() == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				// ignore
			}
		}

		int s = pending.size() - 1;
		if (s < 0) {
			return null;
		}

		TileKey key = (TileKey) pending.elementAt(s);
		pending.removeElementAt(s);

		// wait for source url to be obtained
		if (!sourceReady && !secondary) {
			// Primary queue only, until it succeeds once: waits in 2-second slices, releasing the
			// monitor, until all three sources exist; after 30 seconds or a loader error it fails
			// this key and returns null.
			try {
				MapSourceLoader manager = key.getTheme() != null ? ((MapTileHandle) key
						.getTheme()).getSourceManager() : null;
				long t = System.currentTimeMillis();
				while (MapSourceLoader.getBaseMapSource() == null
						|| MapSourceLoader.getRouteSource() == null
						|| MapSourceLoader.getTrafficSource() == null) {
					try {
						synchronized (this) {
							this.wait(2000);
						}
					} catch (InterruptedException e) {
						// ignore
					}
					NBException e = manager != null ? manager.getLastError() : null;
					if (System.currentTimeMillis() > t + 30 * 1000
							|| e != null) {
						if (e != null) {
							throw e;
						} else {
							throw new IllegalStateException(
									"Failed to get MapTile Source");
						}
					}
				}
				sourceReady = true;
			} catch (Exception e) {
				if (key.getTheme() != null) {
					((MapTileHandle) key.getTheme()).onError(key, e);
				}
				return null;
			}
		}

		if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
			MapStatistics.getInstance().queuedTiles = pending.size();
		}

		return key;
	}

	/**
	 * Clearing the static reference makes the next getter build a fresh queue; notifyAll lets
	 * blocked workers leave dequeue.
	 */
	final synchronized void shutdown() {
		shutdown = true;
		notifyAll();
		synchronized (MapTileQueue.class) {
			if (!secondary) {
				instance = null;
			} else {
				secondaryInstance = null;
			}
		}
	}

	final synchronized void cancelFor(SearchResultProvider theme) {
		int s = pending.size();
		for (int a = s - 1; a >= 0; a--) {
			TileKey key = (TileKey) pending.elementAt(a);
			if (key.getTheme() == theme) {
				pending.removeElementAt(a);
			}
		}

		if (FeatureFlags.DEBUG || FeatureFlags.qaLogging) {
			MapStatistics.getInstance().queuedTiles = pending.size();
		}
	}

	public final void onDone() {
		// Skips the check after shutdown or while more than five busy marks are held.
		if (shutdown || busyCount > 5) {
			return;
		}

		long t = System.currentTimeMillis();
		for (int i = 0; i < workerCount; i++) {
			long elapsedTime = workers[i].getRequestStartTime();
			// -1 marks an idle worker; e.g. a request started at 1000 and checked at 12500 with a
			// 10000 limit has run 11500 ms and is cancelled.
			if (elapsedTime != -1 && t - elapsedTime > timeoutMs) {
				TileKey key = workers[i].getCurrentRequest();
				if (key != null) {
					workers[i].cancel();
					if (key.getTheme() != null) {
						((MapTileHandle) key.getTheme()).onError(key,
								new IOException("Timedout"));
					}
					if (FeatureFlags.qaLogging) {
						ConfigWriter.write(key, 0, (byte) 4);
					}

					// replace the timed-out worker
					workers[i] = new ImageFetcher(this);
					workers[i].start();
				}
			}
		}
	}

	final void incrementBusy() {
		// The counter is guarded by the class lock, not the queue's own monitor.
		synchronized (MapTileQueue.class) {
			busyCount++;
		}
	}

	final void decrementBusy() {
		synchronized (MapTileQueue.class) {
			busyCount--;
		}
	}
}
