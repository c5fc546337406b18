/*
 * Holds the process-wide SDK state: one instance created by init and returned by getInstance,
 * which throws until init has run and again after shutdown. init wires the data source, settings,
 * resource cache and request session, and picks the mode. post hands tasks to a single named
 * TimedTaskQueue started in the constructor, and the pending-request list is changed only from
 * tasks on that queue. Response listeners come from the NavEngine hub on every notify call, while
 * lifecycle listeners are kept in a local Vector and told about shutdown. shutdown stops the queue
 * first, then releases everything and clears the instance.
 */
package nav.sdk;

import java.util.Vector;
import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.nb.NavEngine;
import com.jalnetec.nb.ResponseListener;

public final class AppConfig {
    private static AppConfig instance;
    private Vector listeners;
    private int mode;
    private TimedTaskQueue mainQueue;
    private ListenerRegistry resourceCache;
    private ComponentFactory dataSource;
    private Vector pendingRequests;
    private PreferenceStore settings;
    private String clientId = null;
    private Vector pendingQueue;
    private Session requestController = null;
    private NavEngine listenerHub;

    // Seconds since the GPS epoch (1980-01-06), taken when the class is loaded
    public static final long gpsEpochSeconds = System.currentTimeMillis() / 1000L - 315964800L;

    private AppConfig(NavEngine hub) {
        // The queue is started here, so tasks posted during the rest of init may already run
        // before settings and the data source are assigned.
        Log2.newChannel(1125899906842624L);
        this.listeners = new Vector();
        this.listenerHub = hub;
        this.pendingRequests = new Vector(1);
        this.pendingQueue = new Vector(1);
        this.mainQueue = new TimedTaskQueue("main");
        this.mainQueue.start();
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            throw new RuntimeException("NBInternal not initialized");
        }
        return instance;
    }

    /**
     * A repeated call reuses the existing instance and replaces its data source, settings, cache
     * and session, keeping queue and listeners.
     */
    public static void init(ComponentFactory dataSource, PreferenceStore cfg, NavEngine hub) {
        if (instance == null) {
            instance = new AppConfig(hub);
        }
        AppConfig me = instance;
        me.dataSource = dataSource;
        me.resourceCache = new ListenerRegistry(dataSource.getLocationProvider());
        me.settings = cfg;
        StoreHandle.init(dataSource.getTileSource(), dataSource.getFileStore());
        try {
            // Any failure reading key 19 is ignored, so clientId keeps its previous value, null on
            // first init.
            me.clientId = cfg.getString(19);
        } catch (Exception e) {
        }
        me.mode = me.getIntSetting(11);
        // getIntSetting gives -1 for a missing or non-numeric value, so those cases fall back to
        // mode 4, e.g. "abc" gives -1 and then 4.
        me.mode = me.mode < 0 ? 4 : me.mode;
        // The old session is released with onReady before a replacement is built, so a second init
        // does not leave two sessions alive.
        if (me.requestController != null) {
            me.requestController.onReady();
            me.requestController = null;
        }
        // Setting 9 chooses the session kind: AsyncSession when enabled, RouteSession otherwise.
        if (me.settings.isEnabled(9)) {
            me.requestController = new AsyncSession(me.dataSource, me.settings);
        } else {
            me.requestController = new RouteSession(me.dataSource, me.settings);
        }
    }

    public static void post(TimedValue r) {
        post(r, null);
    }

    /**
     * If the SDK is not initialised, the exception from getInstance is printed and the task is
     * dropped. Locking on the instance serialises this with the synchronized shutdown, and the
     * null check covers a queue that shutdown has already stopped.
     */
    public static void post(TimedValue r, Object arg) {
        AppConfig me = null;
        try {
            me = getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (me != null) {
            synchronized (me) {
                try {
                    if (me.mainQueue != null) {
                        if (arg != null) {
                            me.mainQueue.enqueueWithData(r, arg);
                        } else {
                            me.mainQueue.enqueue(r);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public final Session getRequestController() {
        return this.requestController;
    }

    public final ComponentFactory getDataSource() {
        return this.dataSource;
    }

    /**
     * Reads from the current session, so it needs a completed init and throws NullPointerException
     * after shutdown.
     */
    public final SessionConfig getCapabilities() {
        return this.requestController.getProperties();
    }

    public final PreferenceStore getSettings() {
        return this.settings;
    }

    public final NavEngine getListenerHub() {
        return this.listenerHub;
    }

    /**
     * Listeners are called in array order on the caller's thread; an exception from one stops
     * delivery to the rest. The other notify methods share this pattern.
     */
    public final void notifyError(Throwable error) {
        ResponseListener[] responseListeners = this.listenerHub.getListeners();
        for (int i = 0; i < responseListeners.length; i++) {
            responseListeners[i].onError(error);
        }
    }

    public final void notifyMessage(String bundleKey) {
        ResponseListener[] responseListeners = this.listenerHub.getListeners();
        for (int i = 0; i < responseListeners.length; i++) {
            responseListeners[i].onMessage(bundleKey);
        }
    }

    public final void touchListeners() {
        this.listenerHub.getListeners();
    }

    public final void notifyComplete() {
        ResponseListener[] responseListeners = this.listenerHub.getListeners();
        for (int i = 0; i < responseListeners.length; i++) {
            responseListeners[i].onComplete();
        }
    }

    public final void notifyEvent(ContentPayload payload) {
        ResponseListener[] responseListeners = this.listenerHub.getListeners();
        for (int i = 0; i < responseListeners.length; i++) {
            responseListeners[i].onResult(payload);
        }
    }

    /**
     * The queue is stopped first so no queued task runs against the state cleared below. Clearing
     * instance makes getInstance throw and lets a later init build a fresh object.
     */
    public final synchronized void shutdown() {
        if (this.mainQueue != null) {
            this.mainQueue.shutdown();
            this.mainQueue = null;
        }
        if (this.requestController != null) {
            this.requestController.onReady();
            this.requestController = null;
        }
        dispatchState((short) 1);
        this.pendingRequests.removeAllElements();
        this.pendingRequests = null;
        this.pendingQueue.removeAllElements();
        this.resourceCache.destroy();
        this.resourceCache = null;
        GlobalCache.close();
        this.dataSource = null;
        this.listenerHub = null;
        instance = null;
    }

    public final TimedTaskQueue getMainQueue() {
        return this.mainQueue;
    }

    public final Object getContext() {
        return null;
    }

    public final synchronized void addListener(LifecycleListener listener) {
        this.listeners.addElement(listener);
    }

    private synchronized void dispatchState(short state) {
        int listenerCount = this.listeners.size();
        for (int i = 0; i < listenerCount; i++) {
            ((LifecycleListener) this.listeners.elementAt(i)).onLifecycleEvent((short) 1);
        }
    }

    public final boolean isUnrestrictedSetting() {
        return isUnrestricted(this.settings);
    }

    public final String getClientId() {
        return this.clientId;
    }

    /**
     * Returns true when key 11 is absent or equals "4" ignoring case; e.g. "4" gives true and "2"
     * gives false.
     */
    public static boolean isUnrestricted(PreferenceStore cfg) {
        String mode = cfg.getString(11);
        return mode == null || mode.equalsIgnoreCase("4");
    }

    public final int getMode() {
        return this.mode;
    }

    /**
     * Any exception, including parsing a null value, becomes -1, so a stored "-1" cannot be told
     * apart from a missing setting.
     */
    public final int getIntSetting(int key) {
        try {
            return Integer.parseInt(this.settings.getString(key));
        } catch (Exception e) {
            return -1;
        }
    }

    public final boolean isFeatureEnabled(int key) {
        try {
            return this.settings.isEnabled(key);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The component a network fix refreshes (NetworkLocationListener); none is set up yet.
     */
    public final Component3 getComponent() {
        return null;
    }

    public final ListenerRegistry getResourceCache() {
        return this.resourceCache;
    }

    public final String getLanguage() {
        String lang = this.settings.getString(31);
        return lang == null ? "en" : lang;
    }

    public final TileStore2 getDataProvider() {
        return this.dataSource.getTileStore();
    }

    /**
     * The change runs as a task on the main queue, so all edits to pendingRequests happen on that
     * queue's thread. Only the first entry (size becomes 1) schedules the 1000 ms
     * ListenerNotifyTask, so adding more does not schedule it again.
     */
    public final synchronized void addPendingRequest(final Callback r) {
        this.mainQueue.enqueueNow(new TimedValue() {
            @Override
            public final void reset() {
                AppConfig.this.pendingRequests.addElement(r);
                if (AppConfig.this.pendingRequests.size() == 1) {
                    AppConfig.this.mainQueue.enqueueDelayed(ListenerNotifyTask.create(1000), 1000L);
                }
            }
        });
    }

    /**
     * removeElement drops only the first match, so a callback added twice must be removed twice.
     * The scheduled task is withdrawn once the list becomes empty.
     */
    public final synchronized void removePendingRequest(final Callback r) {
        this.mainQueue.enqueueNow(new TimedValue() {
            @Override
            public final void reset() {
                AppConfig.this.pendingRequests.removeElement(r);
                if (AppConfig.this.pendingRequests.isEmpty()) {
                    AppConfig.this.mainQueue.remove(ListenerNotifyTask.create(1000));
                }
            }
        });
    }

    /**
     * Returns the live Vector rather than a copy, and null after shutdown.
     */
    public final synchronized Vector getPendingRequests() {
        return this.pendingRequests;
    }
}
