/*
 * Records analytics events, stores them in a persistent record store and uploads them in batches,
 * following limits from a server-supplied configuration. The public record methods check feature
 * settings and config counts, build an EventRecord through the shared EventBatch and hand it to
 * persistRecord, which posts the store write. Store record 1 holds a 12-byte header (total record
 * size and oldest record time), record 2 holds the serialized config, and every other record is
 * one event. Periodic onDone ticks and onMessage calls drive checkUpload, and request callbacks or
 * a new config clear the uploading flag. Location fixes and Wi-Fi scans go through onLocation,
 * onDone, onWifiScan and sendScans before they become scan records.
 */
package nav.sdk;

import com.jalnetec.nb.LifecycleListener;
import com.jalnetec.nb.NavEngine;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;
import com.jalnetec.nb.ResponseListener;

import java.util.Vector;

/**
 * Collects analytics event records, persists them in a record store and
 * periodically uploads them to the server.
 */
public final class AnalyticsCollector
        implements LifecycleListener, ResponseListener, WifiConfig, PositionListener, Callback {

    /**
     * Lazily created singleton, set to null on the lifecycle state 1 event so that the next
     * getInstance builds a fresh collector.
     */
    private static AnalyticsCollector instance = null;

    /**
     * Set to true once a server config has been delivered; until then upload() proceeds even when
     * no records are held.
     */
    private boolean configReady = false;
    private ConfigBuilder config;
    private EventBatch recordStore = new EventBatch();
    /**
     * Sum of the byte lengths of the stored event records, kept in step on every write and delete
     * and persisted in header bytes 0 to 3.
     */
    private int totalRecordSize;
    /**
     * Time of the earliest held record, converted by GpsTime.fromGpsSeconds, or 0 when there are
     * none; persisted in header bytes 4 to 11 and compared against the upload period.
     */
    private long oldestRecordTime;
    /**
     * Start of the priority upload timer, set by the first persisted record whose kind is enabled
     * in Analytics.eventEnabled and reset to 0 by each upload.
     */
    private long lastUploadTime;
    /**
     * Tells saveHeader whether size or oldest time changed since the last header write, so
     * unchanged headers are not rewritten.
     */
    private boolean headerDirty = false;
    private StoreHandle store;

    /**
     * Used by onDone to run the storage-based upload check at most once per 20 seconds.
     */
    private long lastCheckTime;
    /**
     * Fix of the last recorded scan, used for the minimum scan distance test.
     */
    private GpsPosition lastLocation;
    /**
     * Latest valid fix from onLocation, waiting to be paired with Wi-Fi scan results.
     */
    private GpsPosition pendingLocation;
    /**
     * Wall-clock time at which pendingLocation was received; onDone and recordScanResults compare
     * it with the tracker's last update time.
     */
    private long locationTime = 0;
    /**
     * Time a scan was requested or known access points were sent; sendScans only accepts results
     * within 6 seconds of it.
     */
    private long locationSendTime = 0;
    /**
     * Volatile because request callbacks and the posted tasks read and clear it outside the
     * synchronized methods.
     */
    private volatile boolean uploading;
    private LogUtil logger = Log2.newChannel(16777216L);
    /**
     * Id of the latest route record, referenced by later route reply and route state records.
     */
    private int routeRecordId;
    private int routeReplyRecordId;
    /**
     * Time of the last scan record; shouldSendScans requires the config's minimum scan interval in
     * seconds to pass since it.
     */
    private long lastRequestTime;
    /**
     * Time of the last failed or timed-out upload, or 0; checkUpload uses it to hold back
     * storage-triggered uploads.
     */
    private long lastFailureTime;
    /**
     * Cap on stored record bytes read from int setting 22; 0 or less disables the eviction in
     * persistRecord and the cap check in checkUpload.
     */
    private long maxStoreSize = 0;
    private WifiStateSource locationTracker = null;
    /**
     * Set by onLocation when a scan is warranted and consumed by the next onDone tick.
     */
    private boolean locationPending = false;

    /**
     * Drained by recordEvent when a route state ends the current route.
     */
    private Vector pendingEvents;

    /**
     * Get the instance of the AnalyticsCollector.
     *
     * @return AnalyticsCollector
     */
    static AnalyticsCollector getInstance() {
        // The check and assignment are not synchronized, so the first call must not race with
        // itself.
        if (instance == null) {
            instance = new AnalyticsCollector();
        }
        return instance;
    }

    private AnalyticsCollector() {
        // Loading order matters: the header, then config record 2, then the event records; any
        // exception in these steps discards the whole store and rebuilds it empty.
        try {
            store = StoreHandle.open("com_nim_analytics", true);
            loadHeader();
            this.config = ConfigBuilder.fromBytes(store.getRecord(2));
            loadRecords();
        } catch (Exception e) {
            Log2.logAt(e.getMessage(), 16777216L, (byte) 2);
            resetStore();
        }
        // Registration happens even after a reset, so the collector receives request, Wi-Fi,
        // lifecycle and hub events in either case.
        AppConfig.getInstance().addPendingRequest(this);
        this.locationTracker =
                AppConfig.getInstance().getDataSource().getWifiStateSource(this);
        AppConfig.getInstance().addListener((LifecycleListener) this);
        AppConfig.getInstance().getListenerHub().addListener(this);
        this.maxStoreSize =
                AppConfig.getInstance().getIntSetting(22);
        pendingEvents = new Vector();
    }

    /**
     * Rebuilds the store from scratch, losing every stored record; a failure to delete the old
     * store is ignored because it may not exist.
     */
    private void resetStore() {
        try {
            try {
                StoreHandle.delete("com_nim_analytics");
            } catch (NavException e) {
            }

            store = StoreHandle.open("com_nim_analytics", true);
            try {
                // The zero header is added before the default config, matching the order in which
                // records 1 (header) and 2 (config) are read elsewhere; an all-zero header decodes
                // as size 0 and no oldest time.
                store.addRecord(new byte[12], 0, 12);
                totalRecordSize = 0;
                oldestRecordTime = 0;
                lastUploadTime = 0;
                config = new ConfigBuilder();
                byte[] record = config.toBytes();
                store.addRecord(record, 0, record.length);
            } catch (Exception e2) {
                this.logger.warning(e2);
                return;
            }
        } catch (Exception e) {
            Log2.logThrowable(e, 16777216L, (byte) 2);
        }
    }

    /**
     * Add a location event based on a search.
     *
     * @param search Search
     * @return id of event or 0 if no event is generated.
     */
    public synchronized int addLocationRecord(SearchQuery search) {
        // Returns 0 without recording when setting 14 is off, when the config's search-event value
        // is 0, or when any step throws; otherwise returns the new record's id right away, before
        // the posted store write has run.
        try {
            if (!AppConfig.getInstance().getSettings()
                    .isEnabled(14)) {
                return 0;
            }
            int batchSize = this.config.getSearchEvents();
            if (batchSize == 0) {
                return 0;
            }
            EventRecord record = this.recordStore
                    .createSearchRecord(search.getParams(), search.getScheme(),
                            search.getSuffix());
            // Location, filter, screen mode and suffix are attached only when the application mode
            // is above 5.
            if (AppConfig.getInstance().getMode() > 5) {
                record.setLocation(new GeoPoint(
                        search.getPosition().getLatitude(),
                        search.getPosition().getLongitude()));
                record.setAttachment(search.getFilter());
                record.setLabel(search.getScreenMode());
                record.setNotes(search.getSuffix());
            }
            persistRecord(record);
            return record.getId();
        } catch (Exception e) {
            this.logger.warning(e);
            return 0;
        }
    }

    /**
     * Synchronized with the other record methods because it changes lastRequestTime and
     * lastLocation, which shouldSendScans reads.
     */
    private synchronized void recordScanResults(GpsPosition fix,
                                              WifiScanResult[] scans) {
        if (fix == null || scans == null || scans.length == 0) {
            return;
        }
        try {
            // The scan gate is checked again here because conditions may have changed since
            // onLocation, and no scan is recorded while an upload is running.
            if (!this.uploading &&
                    shouldSendScans(fix, this.lastLocation, this.lastRequestTime)) {
                // Each scan gets the gap between the fix time and the tracker's last update time,
                // in milliseconds.
                int timeDelta = (int) (this.locationTime - this.locationTracker.getLastUpdateTime());
                if (timeDelta < 0) {
                    timeDelta = (int) ((1L << 32) - timeDelta);
                }
                for (int i = 0; i < scans.length; i++) {
                    if (scans[i] != null) {
                        scans[i].setTimeDelta(timeDelta);
                    }
                }
                // Set before the record is stored so that the minimum scan interval counts from
                // this recording.
                this.lastRequestTime = System.currentTimeMillis();
                this.lastLocation = fix;
                EventRecord evt =
                        this.recordStore.createScanRecord(fix, scans);
                persistRecord(evt);
            }
        } catch (Exception e) {
            this.logger.warning(e);
        }
    }

    /**
     * Add a route event
     */
    public synchronized void recordRouteEvent(PoiRecord origin, PoiRecord destination,
                                              String reason) {
        // Skipped when setting 14 is off or the config's route-event value is 0; errors are logged
        // and swallowed.
        try {
            if (!AppConfig.getInstance().getSettings()
                    .isEnabled(14)) {
                return;
            }
            if (this.config.getRouteEvents() == 0) {
                return;
            }
            EventRecord record = this.recordStore
                    .createRouteRecord(origin, destination, 0L, reason);
            // Remembered so that the following route reply and route state records can refer to
            // this route.
            this.routeRecordId = record.getId();
            persistRecord(record);
        } catch (Exception e) {
            this.logger.warning(e);
        }
    }

    /**
     * Add a route reply event
     *
     * @param duration time spent
     * @param distance distance
     */
    public synchronized void recordRouteReplyEvent(int duration, float distance) {
        // Same gates as recordRouteEvent; the speed record is linked to the current routeRecordId
        // and its own id is kept for recordEvent.
        try {
            if (!AppConfig.getInstance().getSettings()
                    .isEnabled(14)) {
                return;
            }
            if (this.config.getRouteEvents() == 0) {
                return;
            }
            EventRecord record = this.recordStore
                    .createSpeedRecord(0L, this.routeRecordId, duration,
                            distance);
            this.routeReplyRecordId = record.getId();
            persistRecord(record);
        } catch (Exception e) {
            this.logger.warning(e);
        }
    }

    /**
     * Record a route state event
     *
     * @param state    the route state
     * @param duration time spent
     * @param distance distance
     */
    public synchronized void recordEvent(String state, int duration, float distance) {
        // Creates a route state record that links the current route and route reply ids, using the
        // same setting and config gates as the other route methods.
        try {
            if (!AppConfig.getInstance().getSettings()
                    .isEnabled(14)) {
                return;
            }
            if (this.config.getRouteEvents() == 0) {
                return;
            }

            Vector results = null;
            // Only the states "new-route", "app-exit" and "stop" drain pendingEvents; results
            // stays null when the list was empty or the state is another one.
            if (("new-route".equals(state) || "app-exit".equals(state) ||
                    "stop".equals(state)) &&
                    pendingEvents != null) {

                if (pendingEvents.size() > 0) {
                    results = new Vector();
                    for (int i = 0; i < pendingEvents.size(); i++) {
                        pendingEvents.elementAt(i);
                        results.addElement(new NameValuePair(null, null));
                    }
                }
                pendingEvents.removeAllElements();
            }

            EventRecord record =
                    this.recordStore.createEventRecord(0L, this.routeRecordId, this.routeReplyRecordId, state, duration, distance, results);
            persistRecord(record);
        } catch (Exception e) {
            this.logger.warning(e);
        }
    }

    /**
     * Gated by setting 36 and the config's nav-invocation value; unlike the route methods it is
     * not synchronized.
     */
    public void recordNavInvocationEvent(NavInvocation event) {
        try {
            if (!AppConfig.getInstance().getSettings()
                    .isEnabled(36)) {
                return;
            }
            if (this.config.getNavInvocationEvents() == 0) {
                return;
            }
            EventRecord record = this.recordStore
                    .createSensorRecord(event);
            persistRecord(record);
        } catch (Exception e) {
            this.logger.warning(e);
        }
    }

    /**
     * Gated by setting 37 and the config's coupon value before a state record is built from the
     * event.
     */
    public void recordCouponEvent(CouponActionEvent event) {
        try {
            if (!AppConfig.getInstance().getSettings()
                    .isEnabled(37)) {
                return;
            }
            if (this.config.getCouponEvents() == 0) {
                return;
            }
            EventRecord record = this.recordStore.createStateRecord(event);
            persistRecord(record);
        } catch (Exception e) {
            this.logger.warning(e);
        }
    }

    /**
     * Posts a task that calls upload() directly, so the roaming check and the timing rules in
     * checkUpload do not apply; upload() still returns early while an upload is running.
     */
    public void flush() {
        AppConfig.post(new TimedValue() {
            @Override
            public void reset() {
                upload();
            }
        });
    }

    /**
     * on receiving configuration from server
     *
     * @param cfg the configuration
     */
    public void deliverPosition(ConfigBuilder cfg) {
        // A config arriving counts as a successful exchange, so the failure backoff in checkUpload
        // is cleared.
        this.lastFailureTime = 0;
        if (FeatureFlags.DEBUG) {
            this.logger.info("ENTER onAnalyticsInformation");
        }
        // Record 2 is rewritten only when the config changed; a failed write is only logged and
        // the new config is still used in memory.
        if (!this.config.equals(cfg)) {
            try {
                byte[] configRecord = cfg.toBytes();
                this.store.write(2, configRecord, 0, configRecord.length);
            } catch (NavException e) {
                if (FeatureFlags.qaLogging) {
                    ConfigWriter.log("Configsave failed");
                }
            }
        }
        this.config = cfg;
        this.configReady = true;

        if (FeatureFlags.qaLogging) {
            ConfigWriter.write(this.config);
        }

        // Deletes the records the server lists; if that list is null, deleteRecords falls back to
        // every held record. The list is then cleared on the config so it is not applied twice.
        deleteRecords(false, cfg.getRecordsToDelete());
        cfg.setRecordsToDelete((Vector) null);
        // Clearing the flag here lets the next check start a new upload even if no request
        // callback follows.
        this.uploading = false;
        if (FeatureFlags.DEBUG) {
            this.logger.info("LEAVE onAnalyticsInformation");
            this.logger.info(cfg.toString());
        }
    }

    /**
     * Cancel and completion clear the flag without setting lastFailureTime, so they do not trigger
     * the backoff.
     */
    public void onRequestCancelled(NBRequest send) {
        this.uploading = false;
    }

    public void onRequestComplete(NBRequest send) {
        this.uploading = false;
    }

    /**
     * Error and timeout both start the backoff window checked in checkUpload.
     */
    public void onRequestError(NBException err, NBRequest send) {
        this.uploading = false;
        this.lastFailureTime = System.currentTimeMillis();
        if (FeatureFlags.qaLogging) {
            EventLog.logMessage("Analytics (uploading failed)");
        }
    }

    public void onRequestProgress(int state, NBRequest send) {
    }

    public void onRequestStart(NBRequest send) {
    }

    public void onRequestTimedOut(NBRequest send) {
        this.uploading = false;
        this.lastFailureTime = System.currentTimeMillis();
        if (FeatureFlags.qaLogging) {
            EventLog.logMessage("Analytics (uploading failed)");
        }
    }

    public void onComplete() {
    }

    public void onError(Throwable err) {
    }

    public void onResult(ContentPayload result) {
    }

    /**
     * Any event name other than "analytics-events" runs checkUpload(false), which uploads unless
     * one is running or roaming blocks it.
     */
    public void onMessage(String eventName) {

        if (!eventName.equals("analytics-events")) {
            checkUpload(false);
        }
    }

    public void onDone() {
        // Storage-based upload check, run at most once every 20 seconds from these ticks.
        if (System.currentTimeMillis() - this.lastCheckTime > (20 * 1000)) {
            checkUpload(true);
            this.lastCheckTime = System.currentTimeMillis();
        }

        // The flag is cleared first so a pending location is handled once per onLocation request.
        if (locationPending) {
            locationPending = false;
            if (locationTracker != null
                    && pendingLocation != null) {
                long timeFix =
                        locationTracker.getLastUpdateTime();

                // timeDiff is in milliseconds; distanceDiff multiplies its seconds by speed, e.g.
                // 5000 ms at speed 10 gives 50, under the limit of 100.
                double timeDiff = Math.abs(locationTime - timeFix);
                double distanceDiff = timeDiff / 1000.0;
                distanceDiff *= pendingLocation.getSpeed();

                // Reuse the known access points while the last scan is still close enough,
                // otherwise trigger a new scan.
                if (!((isMoving(pendingLocation) && distanceDiff < (100.0))
                        || (!isMoving(pendingLocation) && timeDiff < (15.0 * 1000.0)))) {

                    // The send time opens the 6-second window in which sendScans accepts the scan
                    // results.
                    locationSendTime = System.currentTimeMillis();
                    locationTracker.startScan();
                } else {

                    Vector knownAccessPoints =
                            locationTracker.getKnownAccessPoints();
                    if (knownAccessPoints != null &&
                            knownAccessPoints.isEmpty() == false) {
                        locationSendTime = System.currentTimeMillis();
                        onWifiScan(knownAccessPoints);
                    }

                    // Returns after handing the known access points to onWifiScan, or without
                    // action when there are none.
                    return;
                }
            }
        }
    }

    /**
     * Any positive speed counts as moving; zero selects the 15-second time test in onDone.
     */
    private static boolean isMoving(GpsPosition fix) {
        return fix.getSpeed() > 0.0;
    }

    /**
     * With saveStorage false an upload is always attempted; with true it needs at least one of the
     * period, size or priority rules to hold and no recent failure. Both paths stop early while
     * uploading or, when skipUploadWhileRoaming is set, while roaming.
     */
    private void checkUpload(boolean saveStorage) {
        if (this.uploading) {
            return;
        }
        if (FeatureFlags.DEBUG) {
            this.logger.info("ENTER checkUpload");
        }
        boolean upload = false;

        boolean isRoaming =
                AppConfig.getInstance().getResourceCache()
                        .obtain((byte) 1)
                        .isThrottled();

        if (FeatureFlags.skipUploadWhileRoaming && isRoaming) {
            if (FeatureFlags.DEBUG) {
                this.logger.info("Client is in roaming, skip upload, time="
                        + System.currentTimeMillis());
            }
            return;
        }

        if (saveStorage) {
            long current = System.currentTimeMillis();

            if (this.config.getUploadPeriod() != 0) {
                if (this.oldestRecordTime != 0) {
                    // Uploads 20 seconds before the period ends, e.g. a period of 300 uploads once
                    // the oldest record is 280 seconds old.
                    if ((current - this.oldestRecordTime) / 1000L >= this.config
                            .getUploadPeriod() - 20) {
                        upload = true;
                    }
                }
            }

            if (!upload && this.config.getMaxDataSize() != 0) {
                // The size rule is only checked when the config sets a maximum data size, and then
                // also fires when the total is over the store cap.
                if (this.totalRecordSize >= this.config.getMaxDataSize()
                        || (this.maxStoreSize > 0 && this.totalRecordSize > this.maxStoreSize)) {
                    upload = true;
                }
            }

            // Priority uploads apply only in modes above 5, once an enabled event has set
            // lastUploadTime.
            if (!upload && AppConfig.getInstance().getMode() > 5
                    && this.lastUploadTime != 0) {
                if (this.config.getPriorityUploadPeriod() != 0) {
                    if ((current - this.lastUploadTime) / 1000L >= this.config
                            .getPriorityUploadPeriod()) {
                        upload = true;
                    }
                }
            }

            // Backoff after a failure: with an upload period of 300, a failure 100 seconds ago
            // gives 100 < 280 and the upload waits.
            if (upload && this.lastFailureTime != 0) {
                if ((current - this.lastFailureTime) / 1000L < this.config.getUploadPeriod() - 20) {
                    upload = false;
                }
            }
        } else {
            upload = true;
        }
        if (upload) {
            upload();
        }
        if (FeatureFlags.DEBUG) {
            this.logger.info("upload=" + upload + ", oldestRecordTime="
                    + this.oldestRecordTime + ", totalRecordSize="
                    + this.totalRecordSize);
            this.logger.info("LEAVE checkUpload");
        }
    }

    /**
     * Only the check and set of uploading are synchronized, so two callers cannot both start a
     * request; the rest runs outside the lock.
     */
    private void upload() {
        synchronized (this) {
            // Before any config has arrived an upload is attempted even with no records.
            if (this.uploading || (this.configReady && this.recordStore
                    .getRecords().size() == 0)) {
                return;
            }
            this.uploading = true;
        }
        NavEngine hub =
                AppConfig.getInstance().getListenerHub();
        AuthRequest request = new AuthRequest(this, hub);
        if (FeatureFlags.qaLogging) {
            EventLog.logMessage("Analytics (uploading)");
        }
        // Expired records are dropped and the current config is attached to the batch before the
        // request is built from it.
        trimRecords();
        this.recordStore.setConfig(this.config);
        request.beginRequest(this.recordStore);
        // Restarts the priority timer so that the next enabled event sets it again.
        this.lastUploadTime = 0;
    }

    /**
     * Uses the config's record lifetime in minutes, and a lifetime of 0 disables trimming; e.g. a
     * lifetime of 30 expires records started more than 1800 seconds ago.
     */
    private synchronized void trimRecords() {
        if (this.config != null) {
            if (this.config.getRecordLifetime() == 0) {
                return;
            }
        }
        long curLogTime = EventBatch.currentTime();
        Vector array = this.recordStore.getRecords();
        // Scans from the newest end; the first expired record found there and every record before
        // it are deleted by removing the head of the vector i + 1 times, since each deletion
        // shifts the rest forward.
        for (int i = array.size() - 1; i >= 0; i--) {
            EventRecord ar = (EventRecord) array
                    .elementAt(i);
            if (this.config != null && curLogTime
                    - ar.getStartTime() > this.config.getRecordLifetime() * 60) {
                for (int j = 0; j <= i; j++) {
                    EventRecord rec = (EventRecord) array
                            .elementAt(0);
                    deleteRecord(rec, (byte) 4);
                }
                break;
            }
        }
        // The oldest time is recomputed from the records left and the header is saved if either
        // value changed.
        updateOldestRecordTime();
        saveHeader();
    }

    /**
     * Save the EventRecord.
     *
     * @param rec Event Record
     */
    private void persistRecord(EventRecord rec) {
        // The serialization and store writes run in a posted task, so the caller returns before
        // the record is stored.
        AppConfig.post(new TimedValue() {
            @Override
            public void reset() {
                if (FeatureFlags.DEBUG) {
                    logger.info("ENTER persist");
                }
                byte[] buf = rec.toBytes();
                if (buf != null) {
                    int updatedSize = AnalyticsCollector.this.totalRecordSize
                            + buf.length;

                    boolean canSave = true;
                    // Eviction: with 900 bytes stored, a 200-byte record and a cap of 1000, the
                    // size would be 1100; deleting a stored 150-byte record brings it to 950 and
                    // stops the loop.
                    if (maxStoreSize > 0 && updatedSize > maxStoreSize) {
                        Vector records = recordStore.getRecords();
                        // Deleted records leave the vector, so the index only advances past unsaved ones.
                        int i = 0;
                        while (i < records.size()) {
                            int deleted = 0;
                            EventRecord er = (EventRecord) records.elementAt(i);
                            // Records with order 0 have no store slot yet, free no space and are
                            // skipped.
                            if (er.getOrder() != 0) {
                                deleted = deleteRecord(er, (byte) 5);
                            } else {
                                i++;
                            }

                            updatedSize -= deleted;
                            if (updatedSize <= maxStoreSize) {
                                break;
                            }
                        }
                        // If eviction cannot get under the cap, the new record is not written and
                        // the totals are left unchanged.
                        if (updatedSize > maxStoreSize) {
                            canSave = false;
                        }
                    }

                    if (canSave) {
                        // A record that already has a slot is overwritten in place after
                        // subtracting its old length; if the write fails, it is added as a new
                        // record instead.
                        if (rec.getOrder() != 0) {
                            try {
                                byte[] existing = AnalyticsCollector.this.store.getRecord(rec.getOrder());
                                if (existing != null) {
                                    AnalyticsCollector.this.totalRecordSize -= existing.length;
                                }
                                AnalyticsCollector.this.store.write(rec.getOrder(), buf,
                                        0, buf.length);
                            } catch (NavException e) {
                                rec.setOrder(
                                        AnalyticsCollector.this.store.addRecord(buf, 0, buf.length));
                            }
                        } else {
                            rec.setOrder(AnalyticsCollector.this.store
                                    .addRecord(buf, 0, buf.length));
                        }
                        if (FeatureFlags.qaLogging) {
                            EventLog.logTile(rec.getId(), (int) rec.getStartTime(),
                                    (int) rec.getEndTime(), rec.getKind(), (byte) 8);
                        }
                        // The new length is added in every path, so an overwrite changes the total
                        // only by the difference in size.
                        AnalyticsCollector.this.totalRecordSize += buf.length;
                        // Set only when no oldest time is known, since records are assumed to
                        // arrive in time order.
                        if (AnalyticsCollector.this.oldestRecordTime == 0) {
                            AnalyticsCollector.this.oldestRecordTime = GpsTime
                                    .fromGpsSeconds(rec.getStartTime());
                        }
                        if (AnalyticsCollector.this.lastUploadTime == 0
                                && Analytics.eventEnabled[rec.getKind()]) {
                            AnalyticsCollector.this.lastUploadTime = GpsTime
                                    .fromGpsSeconds(rec.getStartTime());
                        }
                        AnalyticsCollector.this.headerDirty = true;
                        if (FeatureFlags.DEBUG) {
                            logger.info("totalRecordSize="
                                    + AnalyticsCollector.this.totalRecordSize
                                    + ", oldestRecordTime="
                                    + AnalyticsCollector.this.oldestRecordTime
                                    + ", length=" + buf.length);
                        }
                        // Saved after every stored record so the persisted totals match the store.
                        saveHeader();
                        if (FeatureFlags.DEBUG) {
                            logger.info("LEAVE persist");
                        }
                    }
                }
            }
        });
    }

    /**
     * Decodes the header little-endian: bytes 3 down to 0 form the size and bytes 11 down to 4 the
     * time, so bytes 02 01 00 00 give size 258.
     */
    private void loadHeader() {
        if (this.store == null) {
            return;
        }

        byte[] hdrBUf = this.store.getRecord(1);
        // Values are ORed into the fields, which relies on them still being 0 when this runs.
        for (int i = 3; i >= 0; i--) {
            this.totalRecordSize |= hdrBUf[i] & 0xff;
            if (i != 0) {
                this.totalRecordSize <<= 8;
            }
        }
        for (int i = 11; i >= 4; i--) {
            this.oldestRecordTime |= hdrBUf[i] & 0xff;
            if (i != 4) {
                this.oldestRecordTime <<= 8;
            }
        }
    }

    /**
     * Rebuilds the in-memory batch from every store record except the header and config slots,
     * recomputing the total size rather than trusting the header.
     */
    private void loadRecords() {
        if (this.store == null) {
            return;
        }

        int lastId = 1;
        Loadable e = this.store.enumerate(null);
        if (e != null) {
            this.totalRecordSize = 0;
            while (e.isLoaded()) {
                int i = e.getProgress();
                if (i == 1 || i == 2) {
                    continue;
                }
                byte[] data = this.store.getRecord(i);
                // One-byte records and records that fail to decode are left out of the batch; only
                // the first are left out of the size.
                if (data != null && data.length != 1) {
                    this.totalRecordSize += data.length;
                    EventRecord rec = EventRecord.fromBytes(data);
                    if (rec != null) {
                        rec.setOrder(i);
                        this.recordStore.addRecord(rec);
                        if (rec.getId() > lastId) {
                            lastId = rec.getId();
                        }
                    }
                }
            }

            // Seeds the id counter with the highest id found, so new records do not reuse stored
            // ids.
            EventBatch.setLastId(lastId);

            // Sorts by start time with earlier first, which updateOldestRecordTime and trimRecords
            // rely on by treating index 0 as the oldest.
            HeapSorter.heapSort(this.recordStore.getRecords(),
                    new ItemComparator() {
                        public int compare(Object left, Object right) {
                            return ((EventRecord) left).getStartTime() <=
                                    ((EventRecord) right).getStartTime() ? -1 : 1;

                        }
                    });
        }
    }

    /**
     * Encodes the size into bytes 0 to 3 and the oldest time into bytes 4 to 11, lowest byte
     * first, mirroring loadHeader.
     */
    private void saveHeader() {
        if (this.store == null) {
            return;
        }

        if (!this.headerDirty) {
            return;
        }
        this.headerDirty = false;
        int fSize = this.totalRecordSize;
        byte[] hdrBuf = new byte[12];
        for (int i = 0; i <= 3; i++) {
            hdrBuf[i] = (byte) fSize;
            if (i != 3) {
                fSize >>= 8;
            }
        }
        long fTime = this.oldestRecordTime;
        for (int i = 4; i <= 11; i++) {
            hdrBuf[i] = (byte) (fTime & 0xFF);
            if (i != 11) {
                fTime >>= 8;
            }
        }
        this.store.write(1, hdrBuf, 0, hdrBuf.length);
    }

    /**
     * A null list means every held record; the forced flag only selects the reason code given to
     * deleteRecord for logging.
     */
    private synchronized void deleteRecords(boolean forced, Vector removeList) {
        try {
            if (removeList == null) {
                removeList = this.recordStore.getRecords();
            }
            int cnt = removeList.size();
            if (FeatureFlags.qaLogging) {
                EventLog.logMessage("Deleting " + cnt);
            }
            // Iterating backwards keeps indexes valid when removeList is the batch's own vector,
            // which shrinks on each deletion.
            for (int i = removeList.size() - 1; i >= 0; i--) {
                EventRecord rec = (EventRecord) removeList
                        .elementAt(i);
                deleteRecord(rec, forced ? (byte) 10
                        : (byte) 12);
            }
            if (FeatureFlags.qaLogging) {
                EventLog.logMessage("Rem.Size " + this.recordStore
                        .getRecords().size());
            }
            updateOldestRecordTime();
            saveHeader();
        } catch (NavException e) {
            Log2.logThrowable(e, 2251799813685248L, (byte) 1);
        }
    }

    /**
     * Returns the number of bytes freed, or 0 if the record was not in the batch, had no stored
     * data, or the store call failed.
     */
    private int deleteRecord(EventRecord er, byte reason) {
        byte[] eBuf = null;
        int deleted = 0;
        if (this.recordStore.removeRecord(er)) {
            if (FeatureFlags.qaLogging) {
                EventLog.logTile(er.getId(), (int) er.getStartTime(),
                        (int) er.getEndTime(), er.getKind(), reason);
            }
            try {
                int order = er.getOrder();
                if ((eBuf = this.store.getRecord(order)) != null) {
                    deleted = eBuf.length;
                    // The total and header flag are updated before the store delete, so a failing
                    // delete still leaves the total reduced.
                    this.totalRecordSize -= deleted;
                    this.headerDirty = true;
                    this.store.deleteRecord(order);
                } else {
                    Log2.logAt(
                            " Record id " + order
                                    + " is expected but missing from Analytics store",
                            2251799813685248L, (byte) 1);
                }
            } catch (NavException e) {
                Log2.logThrowable(e, 2251799813685248L, (byte) 1);
                if (FeatureFlags.qaLogging) {
                    EventLog.logMessage("Del.Fail." + er.getId());
                }
            }
        }
        return deleted;
    }

    /**
     * Takes the first record as the oldest, which holds while the batch stays sorted by start
     * time.
     */
    private void updateOldestRecordTime() {
        Vector vector = this.recordStore.getRecords();
        long prevTime = this.oldestRecordTime;
        if (vector.size() > 0) {
            this.oldestRecordTime = GpsTime.fromGpsSeconds(
                    ((EventRecord) vector.elementAt(0)).getStartTime());
        } else {
            this.oldestRecordTime = 0;
        }
        if (this.oldestRecordTime != prevTime) {
            this.headerDirty = true;
        }
    }

    /**
     * Notification of Application and Feature lifecycle.
     *
     * @param currentState New state
     */
    public void onLifecycleEvent(short currentState) {
        // State 2 deletes every held record with the forced reason code.
        if (currentState == 2) {
            deleteRecords(true, this.recordStore.getRecords());
        }

        // State 1 detaches the Wi-Fi listener and drops the singleton reference; this object stays
        // registered with the other listeners.
        if (currentState == 1) {
            if (this.locationTracker != null) {
                this.locationTracker.setListener(null);
            }
            instance = null;
        }
    }

    /**
     * Results are accepted only within 6 seconds of the request, and resetting the send time to 0
     * makes later results for the same request fall outside that window.
     */
    void sendScans(WifiScanResult[] scans) {
        if (pendingLocation != null) {
            long diff = System.currentTimeMillis() - locationSendTime;
            if (diff < (6 * 1000)) {
                locationSendTime = 0;
                recordScanResults(pendingLocation, scans);
                lastRequestTime = System.currentTimeMillis();

                // An empty result also pushes the next allowed scan one extra minimum interval
                // later.
                if (scans == null || (scans != null && scans.length == 0)) {
                    lastRequestTime += config.getMinScanInterval() * 1000;
                }
            }
        }
    }

    /**
     * Process scan results
     *
     * @param results Scan results
     */
    public void onWifiScan(Vector results) {
        // Copies each access point into a WifiScanResult with the absolute signal value and a copy
        // of its name-value pairs, then posts sendScans; an empty or null vector is ignored.
        if (results != null && results.size() > 0) {
            int cnt = 0;
            final WifiScanResult[] scans = new WifiScanResult[results.size()];
            for (int i = 0; i < results.size(); i++) {
                nav.sdk.WifiInfo ap = (nav.sdk.WifiInfo) results
                        .elementAt(i);
                WifiScanResult acc =
                        new WifiScanResult(ap.getMacAddress(),
                                Math.abs(ap.getValue()), 0L, ap.getSSID(),
                                ap.getChannel());

                Vector nvResults = new Vector();
                Vector pairs = ap.getScanResults();
                if (pairs != null) {
                    for (int j = 0; j < pairs.size(); j++) {
                        NameValuePair nv =
                                (NameValuePair) pairs.elementAt(j);
                        if (nv != null) {
                            NameValuePair av =
                                    new NameValuePair(nv.getKey(),
                                            nv.getValue());
                            nvResults.addElement(av);
                        }
                    }
                    acc.setResults(nvResults);
                }
                scans[cnt++] = acc;
            }

            AppConfig.post(new TimedValue() {
                @Override
                public void reset() {
                    sendScans(scans);
                }
            });
        }
    }

    /**
     * Process new location
     *
     * @param fix Location
     */
    public void onLocation(GpsPosition fix) {
        // Rejects fixes at exactly 0,0 and coordinates outside the valid latitude and longitude
        // ranges.
        if (fix != null) {
            double latitude = fix.getLatitude();
            double longitude = fix.getLongitude();
            if (latitude == 0.0 && longitude == 0.0 || latitude > 90.0 || latitude < -90.0
                    || longitude > 180.0 || longitude < -180.0) {
                return;
            }
            try {
                // Stores a packed copy of the fix, falling back to the original object if packing
                // throws.
                this.pendingLocation = new GpsFix(
                        LocationResults.packGpsData(fix));
            } catch (NBException e) {
                this.pendingLocation = fix;
            }
            this.locationTime = System.currentTimeMillis();
            if (locationTracker == null) {
                return;
            }
            if (!locationTracker.isConnected()) {
                return;
            }
            // Only marks the location for onDone; the scan itself is requested on the next tick.
            boolean shouldRecord = shouldSendScans(pendingLocation,
                    lastLocation,
                    lastRequestTime);
            if (shouldRecord) {
                this.locationPending = true;
            }
        }
    }

    /**
     * Each gate returns false on its own: feature 25 off, resource 1 not connected, no Wi-Fi
     * probes configured, too soon since the last request, speed above the maximum, uncertainty
     * above the maximum, or too close to the previous scan.
     */
    private boolean shouldSendScans(GpsPosition target, GpsPosition previous,
                                    long lastRequestTime) {
        long curTime = System.currentTimeMillis();
        if (!AppConfig.getInstance().isFeatureEnabled(25)) {
            return false;
        }
        if (!AppConfig.getInstance().getResourceCache().obtain((byte) 1).isConnected()) {
            return false;
        }
        if (this.config.getWifiProbes() == 0) {
            return false;
        }

        if (lastRequestTime != 0) {
            if ((curTime - lastRequestTime) / (long) 1000 < this.config.getMinScanInterval()) {
                return false;
            }
        }
        if (target.getSpeed() > this.config.getMaxSpeed()) {
            return false;
        }

        // Combines both accuracy values into one radius, e.g. 3 and 4 give 5.
        double workingRadius = Math.sqrt(target.getHorizontalFov() *
                target.getHorizontalFov() + target.getVerticalFov() * target.getVerticalFov());
        if (workingRadius > config.getMaxUncertainty()) {
            return false;
        }
        // The distance test is skipped for the first scan, when no previous fix is known.
        if (previous != null) {
            double dist = GeoResult.distance(previous.getLatitude(),
                    previous.getLongitude(),
                    target.getLatitude(),
                    target.getLongitude(), null);
            if (dist < this.config.getMinScanDistance()) {
                return false;
            }
        }
        return true;
    }
}
