/*
 * Resolves a device position from a local cache of cell and Wi-Fi records, or else from a network
 * request. onFix sets the listener and endpoint, and it starts a scan when the Wi-Fi source
 * reports state 2. requestLocationFix first tries tryCachedLocation. Otherwise it fills a
 * RequestHandler with the serving cell and the known access points, and sends it unless the shared
 * RouteState shows the same cell and scan as before. Request outcomes return through the
 * NetworkLocationListener built in the constructor, which stores the returned records and re-runs
 * the cache lookup through refreshStatus. Each fix reaches the listener, the RouteState and any
 * pending receivers through onLocationFound.
 */
package nav.sdk;

import java.util.Hashtable;
import java.util.Vector;

public final class WifiCellLocator implements LocationCallback, LocationProvider2 {
    private boolean               active                = false;
    /**
     * The in-flight network request, read by isInProgress; it is null when none was started, after
     * cancel, or when a cached result answered the call.
     */
    private RequestHandler        request;
    /**
     * Receives fixes, errors and provider state changes; it is set by onFix, and
     * requestLocationFix returns false without it.
     */
    private LocationCallback2     listener              = null;
    /**
     * The fix last taken from the RouteState, replayed to the listener when neither the cell nor
     * the scan has changed.
     */
    private GpsFix2               lastLocation          = null;
    private WifiStateSource       wifiScanner;
    private String                endpoint              = null;
    /**
     * The most recent scan results, refreshed by requestLocationFix, tryCachedLocation and
     * logWifiScans, and compared against the RouteState to decide whether a new request is needed.
     */
    private Vector                wifiScan;
    /**
     * Callbacks that each get the next non-null fix once, in insertion order, and are then
     * removed.
     */
    private Vector                pendingReceivers      = new Vector();
    /**
     * Obtained from RouteState.getInstance(); holds the last cell reference, scan, fix and
     * timestamp that requestLocationFix compares against.
     */
    private RouteState            locationCache         = RouteState.getInstance();
    /**
     * Handed to every RequestHandler, so that responses and errors feed back into the cache
     * lookup.
     */
    private NetworkLocationListener requestListener;
    /**
     * Static, so the latest flag passed to isLocationEnabled applies to every instance; when it is
     * true, checkStatus fails on an inactive session.
     */
    private static boolean        lastCallbackFlag      = false;
    /**
     * Access points farther than this from the computed Wi-Fi centroid are resubmitted as suspect.
     */
    private static double         exclusionRadius       = 500.0D;
    /**
     * Multiplies a cell record's index to give the distance within which an access point counts as
     * consistent with that cell; for example, an index of 100 gives 300.
     */
    private static float          accuracyFactor        = 3.0F;
    /**
     * Seven days in milliseconds (604,800,000), used as the age cutoff passed to the record store
     * in onFix.
     */
    private static long           maxCacheAge           = 7L * 24L * 60L * 60L * 1000L;
    /**
     * One day in milliseconds (86,400,000); a RouteState timestamp newer than this makes
     * requestLocationFix retry the local cache instead of the network.
     */
    private static long           recentFixWindow       = 24L * 60L * 60L * 1000L;
    /**
     * Two access points no farther apart than this fall into the same cluster.
     */
    private static double         clusterDistance       = 200.0D;
    /**
     * Accuracy assigned to every Wi-Fi-derived fix.
     */
    private static int            defaultAccuracy       = 100;

    public WifiCellLocator() {
        new Runnable() {
            private WifiCellLocator self;

            {
                this.self = WifiCellLocator.this;
            }

            public final void run() {
                this.self.onLocationFound(this.self.lastLocation);
            }
        };
        // Routes request outcomes back into this locator: results are stored in the cache, and
        // after the last batch the cache lookup is retried in mode 2.
        this.requestListener = new NetworkLocationListener(this) {
            @Override
            public final void onRequestResults(Vector results, boolean more) {
                storeResults(results);
                // More batches may follow, so the lookup waits for the final one in order to see
                // every stored record.
                if(!more) {
                    WifiCellLocator.this.refreshStatus();
                }
            }

            @Override
            public final void forwardLocationError(int code) {
                // Clearing the cached fix stops requestLocationFix from replaying it; the refresh
                // then falls back to whatever the local records can give.
                if(WifiCellLocator.this.locationCache != null) {
                    WifiCellLocator.this.locationCache.setLastResult((GpsFix2)null);
                }
                WifiCellLocator.this.refreshStatus();
            }

            @Override
            public final boolean isLocationEnabled(boolean flag) {
                // The flag is stored before checkStatus so that the check uses it. An inactive
                // session with the flag set reports 9035 and empties the record store, and the
                // return value repeats the same check.
                lastCallbackFlag = flag;
                if(!WifiCellLocator.this.checkStatus()) {
                    WifiCellLocator.this.notifyError(9035);
                    RecordStore store;
                    if((store = getCache()) != null) {
                        store.clear();
                    }
                }
                return WifiCellLocator.this.checkStatus();
            }
        };
    }

    /**
     * Null when AppConfig has no data source; callers treat that as having no cell information.
     */
    private static Session2 getStatus() {
        ComponentFactory factory = AppConfig.getInstance().getDataSource();
        return factory != null?factory.getSession():null;
    }

    private void notifyError(int event) {
        if(this.listener != null) this.listener.onLocationError(event);

    }

    /**
     * Fails only when the session is missing or inactive and lastCallbackFlag is set, and in that
     * case it also clears the record store; a missing session with the flag false still passes.
     */
    private boolean checkStatus() {
        Session2 status;
        boolean sessionActive;
        if(!(sessionActive = (status = getStatus()) != null?status.isActive():false) && lastCallbackFlag) {
            RecordStore store;
            if((store = getCache()) != null) store.clear();

            return false;
        }
        return true;
    }

    /**
     * Null when AppConfig has no data source, in which case every cache operation is skipped.
     */
    private static RecordStore getCache() {
        ComponentFactory factory = AppConfig.getInstance().getDataSource();
        return factory == null?null:factory.getRecordStore();
    }

    /**
     * Writes the arithmetic mean latitude and longitude of the items into ds[0] and ds[1]; for
     * example, (10, 20) and (12, 22) give (11, 21). An empty vector leaves the -999 sentinels, and
     * a null argument leaves ds untouched.
     */
    private static void computeCentroid(Vector vector, double[] ds) {
        if(ds != null && vector != null) {
            ds[0] = -999.0D;
            ds[1] = -999.0D;
            if(vector.size() > 0) {
                double latitudeSum = 0.0D;
                double longitudeSum = 0.0D;

                for(int i = 0; i < vector.size(); ++i) {
                    GeoDataItem item = (GeoDataItem)vector.elementAt(i);
                    latitudeSum += item.getLatitude();
                    longitudeSum += item.getLongitude();
                }

                ds[0] = latitudeSum / (double)vector.size();
                ds[1] = longitudeSum / (double)vector.size();
            }

        }
    }

    public final boolean isInProgress() {
        return this.request != null?this.request.isRequestInProgress():false;
    }

    /**
     * Only drops the reference, so isInProgress turns false and the next requestLocationFix builds
     * a new request; nothing is called on the previous handler.
     */
    public final void cancel() {
        this.request = null;
    }

    /**
     * Must come before requestLocationFix, which needs the listener and passes the endpoint to
     * every RequestHandler. The store is queried with a cutoff seven days back. A missing data
     * source, or any exception in this block, reports 9030.
     */
    public final void onFix(LocationCallback2 listener, String endpoint) {
        this.listener = listener;
        this.endpoint = endpoint;
        ComponentFactory factory;
        if((factory = AppConfig.getInstance().getDataSource()) != null) {
            this.wifiScanner = factory.getWifiStateSource((WifiConfig)null);
            if(this.wifiScanner != null && this.wifiScanner.getWifiState() == 2) {
                this.wifiScanner.startScan();
            }

            try {
                RecordStore store;
                if((store = getCache()) != null) {
                    store.hasRecord(System.currentTimeMillis() - maxCacheAge);
                }

                return;
            } catch (Exception e) {
                ;
            }
        }

        this.notifyError(9030);
    }

    /**
     * Returns true when a fix came from the cache, a request is already running, or a request was
     * prepared. Returns false when the status check fails (9035), no listener is set, or neither
     * cell nor Wi-Fi input exists (9030). Mode 1 holds back a cell-only fix while access points
     * are known, so that the request can include them.
     */
    public final boolean requestLocationFix() {
        if(!this.checkStatus()) {
            this.notifyError(9035);
            return false;
        } else if(this.tryCachedLocation((short)1)) {
            return true;
        } else if(this.listener != null && this.requestListener != null) {
            // A running request is left alone rather than duplicated.
            if(this.isInProgress()) {
                return true;
            } else {
                request = new RequestHandler(this.requestListener, this.endpoint);
                boolean cellAdded = false;
                Session2 ss;
                if(this.request != null && (ss = getStatus()) != null) {
                    // Code 2 carries a RangeInfo, used only when at least one of its three parts
                    // is not -1; code 1 carries Bounds, used as it is.
                    if(ss.getCode() == 2) {
                        RangeInfo gci;
                        RangeInfo cell;
                        if((gci = ss.getLocation()) != null && (gci.getHigh() != -1 || gci.getMid() != -1 || gci.getLow() != -1) && (cell = ss.getLocation()) != null) {
                            this.request.setRequestParams(cell);
                            if(FeatureFlags.qaLogging) {
                                ConfigWriter.write(ss.getLocation());
                                // When no scan could be logged, one line is written instead, with
                                // an empty MAC and the milliseconds since the last scan; scanTime
                                // stays 0 when there is no scanner.
                                if(!this.logWifiScans(gci.getLow(), gci.getMid(), gci.getHigh(), gci.getValue())) {
                                    long scanTime = 0L;
                                    if(this.wifiScanner != null) scanTime = this.wifiScanner.getLastScanTime();

                                    ConfigWriter.write(gci.getLow(), gci.getMid(), gci.getHigh(), gci.getValue(), (byte)0, "", 0, (int)(System.currentTimeMillis() - scanTime));
                                }
                            }

                            cellAdded = true;
                        }
                    } else if(ss.getCode() == 1) {
                        Bounds bo = ss.getState();
                        this.request.setRequestParams(bo);
                        if(FeatureFlags.qaLogging) {
                            this.logWifiScans(0, 0, 0, 0);
                            ConfigWriter.write(ss.getState());
                        }

                        cellAdded = true;
                    }
                }

                boolean wifiAdded = false;
                // wifiAdded becomes true whenever scan results exist, even if no known access
                // point was submitted.
                if(this.wifiScanner != null && this.wifiScanner.getWifiState() == 2 && (this.wifiScan = this.wifiScanner.getScanResults()) != null) {
                    Vector known = this.wifiScanner.getKnownAccessPoints();
                    for(int i = 0; i < (known != null?known.size():0); ++i) {
                        WifiInfo entry;
                        if((entry = (WifiInfo)known.elementAt(i)) != null) this.request.submit(entry.getMacAddress(), entry.getValue());
                    }

                    wifiAdded = true;
                }

                // With neither cell nor Wi-Fi input there is nothing to send, so the request is
                // discarded.
                if(!wifiAdded && !cellAdded) {
                    this.request = null;
                    this.notifyError(9030);
                } else {
                    ComponentFactory f = AppConfig.getInstance().getDataSource();
                    Session2 session = f == null?null:f.getSession();
                    // Without a session, a cache or a status, the request is sent unconditionally.
                    if(session != null && this.locationCache != null && (ss = getStatus()) != null) {
                        IntHolder ih = null;
                        if(ss.getCode() == 2) {
                            ih = ss.getLocation();
                        } else if(ss.getCode() == 1) {
                            ih = ss.getState();
                        }

                        // A new cell or scan is remembered and sent. Otherwise the cached fix is
                        // replayed. Lacking one, a RouteState timestamp under a day old retries
                        // the local cache in mode 2 instead of the network, and an older one sends
                        // the request.
                        if(this.locationCache.isChanged(ih, this.wifiScan)) {
                            this.locationCache.setReference(ih);
                            this.locationCache.setWifiScan(this.wifiScan);
                            this.request.startRequest();
                        } else if(this.locationCache.getLastResult() != null) {
                            this.lastLocation = this.locationCache.getLastResult();
                            this.request = null;
                            this.onLocationFound(this.lastLocation);
                        } else if(this.locationCache.getTimestamp() > System.currentTimeMillis() - recentFixWindow) {
                            this.refreshStatus();
                        } else {
                            this.request.startRequest();
                        }
                    } else {
                        this.request.startRequest();
                    }
                    return true;
                }
                return false;
            }
        } else {
            return false;
        }
    }

    public final void onLocationFound(GpsFix2 loc) {
        // A null fix is dropped without notifying anyone.
        if(loc != null) {
            if(this.listener != null) this.listener.onLocation(loc);

            if(this.locationCache != null) this.locationCache.setLastResult(loc);

            LocationCallback receiver;
            // Receivers are served from the front and removed after their call; a null at the
            // front stops the loop and stays queued.
            while(this.pendingReceivers.size() > 0 && (receiver = (LocationCallback)this.pendingReceivers.elementAt(0)) != null) {
                receiver.onLocationFound(loc);
                this.pendingReceivers.removeElement(receiver);
            }

        }
    }

    /**
     * Errors from another provider fall back to the local cache instead of being forwarded.
     */
    public final void onLocationError(int event) {
        this.refreshStatus();
    }

    public final void onProviderDisabled(int event) {
    }

    public final void providerStateChanged(int event) {
        if (listener != null) {
            this.listener.providerStateChanged(event);
        }

    }

    /**
     * Re-runs the cache lookup in mode 2, which accepts a cell-only fix. Error 9030 is reported
     * when the status check fails or nothing usable is cached.
     */
    private void refreshStatus() {
        boolean found = false;
        if(this.checkStatus()) found = this.tryCachedLocation((short)2);

        if(!found && this.listener != null) this.notifyError(9030);

    }

    // Stores the records delivered with each response item in the local cache.
    private static boolean storeResults(Vector results) {
        // Returns true whenever at least one result was present, whether or not a store existed;
        // null entries are skipped.
        if(results != null && results.size() != 0) {
            for(int i = 0; i < results.size(); ++i) {
                ReportEntry item;
                if((item = (ReportEntry)results.elementAt(i)) != null) {
                    Vector records = item.getItems();
                    RecordStore store;
                    if((store = getCache()) != null) store.addRecords(records);
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Looks up the current cell and the known access points in the record store and turns them
     * into a fix. Wi-Fi records are filtered against the cell, clustered and averaged. A cell
     * record alone is used only when Wi-Fi yields nothing and, in mode 1, no access points were
     * known. Returns true only after a fix was passed to onLocationFound.
     */
    private boolean tryCachedLocation(short mode) {
        RecordStore cache;
        if((cache = getCache()) == null) return false;
        else {
            Vector cellRecords;
            RecordStore store;
            if((store = getCache()) != null) {
                Vector records = null;
                Session2 ss;
                IntHolder ih = null;
                IntHolder current;
                if((ss = getStatus()) == null) {
                    current = null;
                } else {
                    if(ss.getCode() == 2) {
                        ih = ss.getLocation();
                    } else if(ss.getCode() == 1) {
                        ih = ss.getState();
                    }

                    current = ih;
                }

                // The key follows the radio type: RangeInfo maps low, mid and high to sid, nid and
                // bid, and Bounds maps left, top, bottom and right to mcc, mnc, cell id and lac.
                if(current != null) {
                    Vector keys = new Vector();
                    if(current instanceof RangeInfo) {
                        CdmaFix cellKey;
                        (cellKey = new CdmaFix()).setSid(((RangeInfo) current).getLow());
                        cellKey.setNid(((RangeInfo) current).getMid());
                        cellKey.setBid(((RangeInfo) current).getHigh());
                        keys.addElement(cellKey.getKey());
                    } else if(current instanceof Bounds) {
                        GsmCellLocation2 gsmKey;
                        (gsmKey = new GsmCellLocation2()).setMcc(((Bounds) current).getLeft());
                        gsmKey.setMnc(((Bounds) current).getTop());
                        gsmKey.setCellId(((Bounds) current).getBottom());
                        gsmKey.setLac(((Bounds) current).getRight());
                        keys.addElement(gsmKey.getKey());
                    }

                    records = store.fetchRecords(keys);
                }

                // Only the first record is checked; if it is null, all cell records are discarded.
                if(records != null && records.size() > 0 && (GeoDataItem)records.elementAt(0) != null) cellRecords = records;
                else cellRecords = null;
            } else cellRecords = null;

            int wifiSeen = 0;
            Vector wifiRecords = null;
            if(this.wifiScanner != null && this.wifiScanner.getWifiState() == 2) {
                this.wifiScan = this.wifiScanner.getScanResults();
                if(this.wifiScan != null) {
                    WifiAccessPoint keyBuilder = new WifiAccessPoint();
                    Vector keys = new Vector();
                    Vector known;
                    // wifiSeen marks that known access points exist, whether or not any of them
                    // are cached; mode 1 uses it to refuse a cell-only fix.
                    wifiSeen = (known = this.wifiScanner.getKnownAccessPoints()) != null && known.size() > 0?1:0;
                    Hashtable signalLevels = new Hashtable();
                    Hashtable ssids = new Hashtable();

                    for(int i = 0; i < (known != null?known.size():0); ++i) {
                        WifiInfo entry;
                        if((entry = (WifiInfo)known.elementAt(i)) != null) {
                            String mac = "";
                            String rawMac = entry.getMacAddress();

                            // strip the ':' separators from the MAC address
                            for(int c = 0; c < rawMac.length(); ++c) {
                                // For example, 00:1A:2B becomes 001A2B; the loop compares one
                                // character at a time.
                                String part;
                                if(!(part = rawMac.substring(c, c + 1)).equalsIgnoreCase(":")) mac = mac + part;
                            }

                            keyBuilder.setMacAddress(mac);
                            String key = keyBuilder.getKey();
                            signalLevels.put(key, new Integer(entry.getValue()));
                            ssids.put(key, entry.getSSID());
                            keys.addElement(key);
                            if(FeatureFlags.qaLogging) ConfigWriter.write(entry);
                        }
                    }

                    wifiRecords = cache.fetchRecords(keys);
                }
            }

            // Wi-Fi positioning needs at least one cached access point and a passing status check.
            if (wifiRecords!=null&& !wifiRecords.isEmpty()&&this.checkStatus()){
                Vector outliers = new Vector();
                Vector inliers = new Vector();
                GeoDataItem cellRecord = null;
                if(cellRecords != null && !cellRecords.isEmpty()) cellRecord = (GeoDataItem)cellRecords.elementAt(0);

                // Filtering against the cell runs only if at least one access point lies within
                // index × accuracyFactor of the cell; if none does, every access point is kept.
                if(cellRecord != null) {
                    int nearCell = 0;

                    for(int i = 0; i < wifiRecords.size(); ++i) {
                        WifiAccessPoint ap;
                        if((ap = (WifiAccessPoint)wifiRecords.elementAt(i)) != null) {
                            double[] bearing = new double[1];
                            double distance;
                            if((distance = GeoResult.distance(ap.getLatitude(), ap.getLongitude(), cellRecord.getLatitude(), cellRecord.getLongitude(), bearing)) <= (double)((float)cellRecord.getIndex() * accuracyFactor)) {
                                nearCell = 1;
                                break;
                            }
                        }
                    }

                    // Access points beyond the threshold move to outliers, and stepping i back
                    // after the removal keeps the next element from being skipped. For example,
                    // with cell index 100, points at 150 and 800 split into one inlier and one
                    // outlier. Outliers are resubmitted only while some inliers remain.
                    if(nearCell == 1) {
                        for(int i = 0; i < wifiRecords.size(); ++i) {
                            WifiAccessPoint ap;
                            if((ap = (WifiAccessPoint)wifiRecords.elementAt(i)) != null) {
                                double[] bearing = new double[1];
                                double distance;
                                if((distance = GeoResult.distance(ap.getLatitude(), ap.getLongitude(), cellRecord.getLatitude(), cellRecord.getLongitude(), bearing)) > (double)((float)cellRecord.getIndex() * accuracyFactor)) {
                                    if(FeatureFlags.qaLogging) {
                                        ConfigWriter.write(cellRecord.getLongitude(), cellRecord.getLatitude(), cellRecord.getKey(), cellRecord.getIndex(), ap.getLongitude(), ap.getLatitude(), ap.getKey(), distance, cellRecord.getIndex() > 0 ? distance / (double) cellRecord.getIndex() : 0.0D);
                                    }

                                    outliers.addElement(ap);
                                    wifiRecords.removeElementAt(i);
                                    if(wifiRecords.size() == 0) break;
                                    --i;
                                } else {
                                    inliers.addElement(ap);
                                }
                            }
                        }

                        if(!outliers.isEmpty() && !inliers.isEmpty()) this.submitWifiScans(outliers, cache);
                    }
                }

                if(wifiRecords.size() > 0) {
                    Vector largest = null;
                    Vector clusters;
                    // clusterByDistance returns one cluster per record, so clusterCount equals the
                    // number of access points left.
                    int clusterCount = (clusters = clusterByDistance(wifiRecords)).size();
                    int largestIndex = -1;

                    if(clusters != null) {
                        int largestSize = 0;
                        // The strict comparison keeps the first cluster among equally large ones.
                        for(int c = 0; c < clusters.size(); ++c) {
                            if(((Vector)clusters.elementAt(c)).size() > largestSize) {
                                largest = (Vector)clusters.elementAt(c);
                                largestIndex = c;
                                largestSize = largest.size();
                            }
                        }

                        // merge every other cluster of the same size into the largest one
                        if(largestSize > 1) for(int c = 0; c < clusters.size(); ++c) {
                            Vector other;
                            if(c != largestIndex && (other = (Vector)clusters.elementAt(c)).size() == largestSize) for(int k = 0; k < largestSize; ++k) {
                                if(!largest.contains(other.elementAt(k))) largest.addElement(other.elementAt(k));
                            }
                        }
                    }

                    if(largest != null) {
                        double[] center = new double[2];
                        computeCentroid(largest, center);
                        // Two or more agreeing access points give the centroid fix. Those farther
                        // than exclusionRadius from it go to submitWifiScans, which acts only when
                        // exactly one of them lies outside.
                        if(largest.size() >= 2) {
                            this.submitWifiScans(filterOutsideRadius(wifiRecords, center[0], center[1]), cache);

                            this.onLocationFound(buildLocation(center[0], center[1], defaultAccuracy, "TCS/wifi/local"));
                            return true;
                        }

                        // A lone access point is accepted only if it is the only one seen and a
                        // cell record exists; otherwise this returns false without trying the cell
                        // fallback below.
                        if(largest.size() != 1 || clusterCount != 1 || cellRecord == null) return false;

                        double[] bearing = new double[1];
                        double distance;
                        // The single point must lie within index × accuracyFactor of the cell; if
                        // it does not, control falls through to the cell-only fix.
                        if((distance = GeoResult.distance(center[0], center[1], cellRecord.getLatitude(), cellRecord.getLongitude(), bearing)) <= (double)((float)cellRecord.getIndex() * accuracyFactor)) {
                            this.onLocationFound(buildLocation(center[0], center[1], defaultAccuracy, "TCS/wifi/local"));
                            return true;
                        }
                    }
                }
            }


            // In mode 1 with known access points this returns false, so that the caller sends a
            // request that includes them; otherwise the first cell record becomes the fix, with
            // its index used as the accuracy.
            if(cellRecords != null && cellRecords.size() > 0) {
                if(mode == 1 && wifiSeen != 0) return false;

                GeoDataItem nearest;
                if((nearest = (GeoDataItem)cellRecords.elementAt(0)) != null) {
                    this.onLocationFound(buildLocation(nearest.getLatitude(), nearest.getLongitude(), nearest.getIndex(), "TCS/cell/local"));
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Acts only on a single suspect access point: its cached record is deleted, and its MAC is
     * sent in a fresh RequestHandler with a timestamp in seconds. None or several are ignored.
     */
    private void submitWifiScans(Vector accessPoints, RecordStore store) {
        Vector scanRecords = new Vector();
        Vector keys = new Vector();
        for(int i = 0; i < accessPoints.size(); ++i) {
            WifiAccessPoint ap;
            if((ap = (WifiAccessPoint)accessPoints.elementAt(i)) != null) {
                Waypoint record = new Waypoint(ap.getMacAddress(), 0, (int)(System.currentTimeMillis() / 1000));
                keys.addElement(ap.getKey());
                scanRecords.addElement(record);
            }
        }

        if(scanRecords.size() == 1) {
            store.deleteRecords(keys);
            RequestHandler handler;
            (handler = new RequestHandler(this.requestListener, this.endpoint)).setWifiRecords(scanRecords);
            handler.startRequest();
        }
    }

    /**
     * Returns the items strictly farther than exclusionRadius from the given point; items at or
     * inside that distance are left out.
     */
    private static Vector filterOutsideRadius(Vector vector, double latitude, double longitude) {
        Vector result = new Vector();
        double[] bearing = new double[1];

        for(int i = 0; i != vector.size(); ++i) {
            GeoDataItem item;
            if(GeoResult.distance((item = (GeoDataItem)vector.elementAt(i)).getLatitude(), item.getLongitude(), latitude, longitude, bearing) > exclusionRadius) result.addElement(item);
        }

        return result;
    }

    /**
     * Builds one cluster per item, seeded with that item and holding every other item within
     * clusterDistance, so clusters overlap and the work grows with the square of the count. For
     * example, A and B 150 apart with C far away give {A,B}, {B,A} and {C}. Null or empty input
     * returns null.
     */
    private static Vector clusterByDistance(Vector vector) {
        if(vector != null && vector.size() != 0) {
            Vector clusters = new Vector();

            for(int i = 0; i < vector.size(); ++i) {
                Vector cluster = new Vector();
                GeoDataItem center;
                double latitude = (center = (GeoDataItem)vector.elementAt(i)).getLatitude();
                double longitude = center.getLongitude();
                cluster.addElement(center);

                for(int j = 0; j < vector.size(); ++j) {
                    if(j != i) {
                        GeoDataItem other;
                        if((other = (GeoDataItem)vector.elementAt(j)) != null && GeoResult.distance(latitude, longitude, other.getLatitude(), other.getLongitude(), new double[2]) <= clusterDistance) {
                            cluster.addElement(other);
                        }
                    }
                }

                clusters.addElement(cluster);
            }

            return clusters;
        } else {
            return null;
        }
    }

    /**
     * Every fix gets location type 2 and valid flag 387. With QA logging on, the source selects
     * log type 5 for Wi-Fi and 4 otherwise.
     */
    private static GpsFix2 buildLocation(double latitude, double longitude, int accuracy, String source) {
        GpsFix2 fix;
        (fix = new GpsFix2()).setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setLocationType(2);
        fix.setSource(source);
        fix.setValid(387);
        if(FeatureFlags.qaLogging) {
            int type = 4;
            if(fix.getSource().equalsIgnoreCase("TCS/cell/local")) {
                type = 4;
            } else if(fix.getSource().equalsIgnoreCase("TCS/wifi/local")) {
                type = 5;
            }

            ConfigWriter.write(fix.getLongitude(), fix.getLatitude(), (short)0, (byte)type);
        }

        return fix;
    }

    /**
     * Returns false without writing when Wi-Fi is not in state 2 or has no scan results, which
     * lets the caller log a fallback line; as a side effect it refreshes wifiScan. Otherwise it
     * returns true and writes one entry per known access point with the list size, MAC, signal and
     * scan age, writing none when no scan time is recorded.
     */
    private boolean logWifiScans(int low, int mid, int high, int value) {
        int size = 0;
        boolean logged = false;

        if(!(this.wifiScanner != null && this.wifiScanner.getWifiState() == 2)||((this.wifiScan = this.wifiScanner.getScanResults()) == null)) return logged;

        logged = true;
        Vector known = this.wifiScanner.getKnownAccessPoints();

        if(known == null||(size = known.size()) <= 0) return true;

        for(int i = 0; i < size; ++i) {
            if(this.wifiScanner.getLastScanTime() != 0L) {
                WifiInfo entry = (WifiInfo)known.elementAt(i);

                ConfigWriter.write(low, mid, high, value, (byte)size, entry.getMacAddress(), entry.getValue(), (int)(System.currentTimeMillis() - this.wifiScanner.getLastScanTime()));
            }
        }

        return true;
    }
}
