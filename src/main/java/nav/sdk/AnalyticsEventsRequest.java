/*
 * Builds the analytics-events request from an event batch and reads the server's analytics
 * configuration from the reply. The constructor copies the batch's event list and, when the batch
 * has a ranker, sorts that copy. writeRequest then writes either per-event detail records (format
 * 1) or every event through writeEvents, writePlace and writeLocation, followed by a request for
 * the config of the batch's categories. onResult fills a fresh ConfigBuilder from the same sorted
 * list and the reply's analytics-config node, then passes the reply to the delegate, so getConfig
 * returns null until a reply has been handled.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public final class AnalyticsEventsRequest extends DelegatingRequestListener {
    /**
     * The batch's events in send order: a separate Vector holding the same elements, so sorting it
     * leaves the batch's own list in its original order.
     */
    private Vector events;
    /**
     * Null until onResult runs; each reply replaces it with a new builder.
     */
    private ConfigBuilder configBuilder;
    /**
     * Kept for the format, the category flags and the ranker, which writeRequest and the sort
     * comparator read after construction.
     */
    private EventBatch source;

    public AnalyticsEventsRequest(EventBatch events, TransactionListener callback) {
        super(callback);

        source = events;

        // The elements are copied one by one into a new Vector, so the sort below reorders only
        // this request's list.
        Vector events2 = source.getEvents();
        Vector cp = new Vector();
        for (int i = 0, n = events2.size(); i < n; i++) {
            cp.addElement(events2.elementAt(i));
        }
        this.events = cp;

        // With no ranker the copy keeps the batch's order.
        if (source.getRanker() != null) {
            // Higher rank first, then higher id first
            HeapSorter.heapSort(this.events, new ItemComparator() {
                // Here events is the constructor's EventBatch parameter, which hides the Vector
                // field of the same name, so the comparator reads the ranker from the batch.
                private EventBatch source = events;

                public int compare(Object a, Object b) {
                    int ra = source.getRanker().rank((EventRecord) a);
                    int rb = source.getRanker().rank((EventRecord) b);
                    // A negative result puts a first. Ranks 5 and 3 give -1, so the rank-5 event
                    // comes first. With equal ranks and ids 7 and 9, 7 < 9 returns 1, so id 9
                    // comes first.
                    return ra < rb ? 1 : ra > rb ? -1 : ((EventRecord) a).getId() < ((EventRecord) b)
                            .getId() ? 1 : -1;
                }
            });
        }
    }

    @Override
    protected String getCommandName() {
        // Command name for the analytics events request.
        return "analytics-events";
    }

    @Override
    public void writeRequest(XmlElement parent) {
        // Format 1 writes only event-detail records and returns early, so neither the
        // analytics-event list nor the config request is sent.
        if (source.getFormat() == 1) {
            Vector evt = events;
            int size = evt.size();
            if (size == 0) {
                // An empty list in format 1 fails the whole request instead of sending a request
                // with no records.
                throw new IllegalArgumentException("Invalid input parameter, size=0");
            }

            for (int i = 0; i < size; i++) {
                // In this format the list's elements are read as NullLocation, not EventRecord, so
                // a batch with format 1 must hold NullLocation objects.
                NullLocation event = (NullLocation) evt.elementAt(i);
                XmlElement xml = new XmlElement("event-detail", parent);
                xml.putString("id", event.getId());
                xml.putString("type", event.getType());
                // The phone element and its five attributes are written only when the record has
                // an address.
                if (event.getAddress() != null) {
                    XmlElement phone = new XmlElement("phone", xml);
                    phone.putString("kind", event.getAddress().getTypeName());
                    phone.putString("country", event.getAddress().getCountryCode());
                    phone.putString("area", event.getAddress().getAreaCode());
                    phone.putString("number", event.getAddress().getNumber());
                    phone.putString("ext", event.getAddress().getExtension());
                }
            }
            return;
        }

        // Write event list..
        writeEvents(parent);

        // The config request is added only when at least one of these six batch categories is set.
        // The wifi, nav-invocation and coupons checks inside do not open this block, so they add
        // their elements only when one of the six is present.
        if (source.hasGoldCategory() || source.hasGpsProbesCategory()
                || source.hasRouteTrackingCategory() || source.hasPoiCategory()
                || source.hasFeedbackCategory() || source.hasAppErrorsCategory()) {
            XmlElement child = new XmlElement("want-analytics-config", parent);
            XmlElement child1 = new XmlElement("event-categories", child);
            if (source.hasGoldCategory()) {
                XmlElement child2 = new XmlElement("gold-category");
                child1.addChild(child2);
                // The hold-time request inside gold-category depends on the mode being above 5.
                // The same test gates extra fields in writeEvents and writePlace.
                if (AppConfig.getInstance().getMode() > 5) {
                    child2.addChild(new XmlElement("want-max-hold-time"));
                }
            }
            if (source.hasPoiCategory()) {
                child1.addChild(new XmlElement("poi-category"));
            }

            if (source.hasRouteTrackingCategory()) {
                child1.addChild(new XmlElement("route-tracking-category"));
            }
            if (source.hasGpsProbesCategory()) {
                child1.addChild(new XmlElement("gps-probes-category"));
            }
            // Unlike the other categories, wifi probes are chosen by the app feature flag, not by
            // the batch.
            if (AppConfig.getInstance().isFeatureEnabled(25)) {
                child1.addChild(new XmlElement("wifi-probes-category"));
            }
            if (source.hasFeedbackCategory()) {
                child1.addChild(new XmlElement("feedback-category"));
            }
            if (source.hasAppErrorsCategory()) {
                child1.addChild(new XmlElement("app-errors-category"));
            }
            if (EventBatch.hasNavInvocationCategory()) {
                child1.addChild(new XmlElement("nav-invocation-category"));
            }
            if (EventBatch.hasCouponsCategory()) {
                child1.addChild(new XmlElement("coupons-category"));
            }
        }
    }

    /**
     * Builds the config from the reply. Each call starts a new builder, so values from an earlier
     * reply never carry over.
     */
    public void onResult(Transaction transaction, DataNode root) {
        configBuilder = new ConfigBuilder();
        // The builder receives the sorted copy, the same order in which the events were written to
        // the request.
        configBuilder.addEvents(events);
        // The result attribute is optional and is parsed only when present.
        if (root.hasAttribute("result")) {
            configBuilder.setResult(MapProjection.parseLongAttribute(root, "result"));
        }

        // Process configuration
        DataNode config = AnimationController.getOnlyChild(root, "analytics-config");
        if (config != null) {
            configBuilder.setMaxHoldTime((int) MapProjection.parseLongAttribute(config,
                    "max-hold-time"));
            configBuilder.setMaxDataAge((int) MapProjection.parseLongAttribute(config,
                    "max-data-age"));
            configBuilder.setMaxRequestSize((int) MapProjection.parseLongAttribute(config,
                    "max-request-size"));

            // Each category sub-node below is optional. When one is missing, its priority and
            // other settings are never set on the builder.
            DataNode n = AnimationController.getOnlyChild(config, "gold-events-config");
            if (n != null) {
                configBuilder.setGoldPriority((int) MapProjection.parseLongAttribute(n, "priority"));
                if (n.hasAttribute("max-hold-time")) {
                    configBuilder.setGoldMaxHoldTime((int) MapProjection.parseLongAttribute(n,
                            "max-hold-time"));
                }
                Enumeration e = n.getChildrenNamed("event-type");
                // The enabled event set is reset whenever gold-events-config is present, even with
                // no event-type children, so only the names in this reply are enabled afterwards.
                Analytics.resetEnabledEvents();
                while (e.hasMoreElements()) {
                    // This loop reuses n for the event-type children. That is harmless because n
                    // is assigned again before its next use.
                    n = (DataNode) e.nextElement();
                    Analytics.enableEvent(ParamUtil.getStringOrEmpty(n, "name"));
                }
            }

            n = AnimationController.getOnlyChild(config, "poi-events-config");
            if (n != null) {
                configBuilder.setPoiPriority((int) MapProjection.parseLongAttribute(n, "priority"));
            }

            n = AnimationController.getOnlyChild(config, "route-tracking-config");
            if (n != null) {
                configBuilder.setRouteTrackingPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
            }

            n = AnimationController.getOnlyChild(config, "gps-probes-config");
            if (n != null) {
                configBuilder.setGpsProbesPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
                configBuilder.setGpsSampleRate((int) MapProjection.parseLongAttribute(n,
                        "sample-rate"));
            }

            n = AnimationController.getOnlyChild(config, "wifi-probes-config");
            if (n != null) {
                configBuilder.setWifiPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
                configBuilder.setWifiMaxSpeed((int) MapProjection.parseLongAttribute(n,
                        "max-speed"));
                configBuilder.setWifiCollectionInterval((int) MapProjection.parseLongAttribute(n,
                        "collection-interval"));
                configBuilder.setWifiMinimumDistanceDelta((int) MapProjection.parseLongAttribute(n,
                        "minimum-distance-delta"));
                configBuilder.setWifiMaxHorizontalUncertainty((int) MapProjection
                        .parseLongAttribute(n, "max-horizontal-uncertainty"));
            }

            n = AnimationController.getOnlyChild(config, "feedback-config");
            if (n != null) {
                configBuilder.setFeedbackPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
            }

            n = AnimationController.getOnlyChild(config, "app-errors-config");
            if (n != null) {
                configBuilder.setAppErrorsPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
                // Each error-category child adds its type, an empty string when the attribute is
                // missing.
                for (Enumeration e = n.getChildrenNamed("error-category"); e.hasMoreElements();) {
                    DataNode node = (DataNode) e.nextElement();
                    configBuilder.addErrorCategory(ParamUtil.getStringOrEmpty(node, "type"));
                }
            }

            n = AnimationController.getOnlyChild(config, "nav-invocation-config");
            if (n != null) {
                configBuilder.setNavInvocationPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
            }

            n = AnimationController.getOnlyChild(config, "coupon-events-config");
            if (n != null) {
                configBuilder.setCouponPriority((int) MapProjection.parseLongAttribute(n,
                        "priority"));
            }

            if (FeatureFlags.qaLogging) {
                ConfigWriter.write(configBuilder);
            }
        }

        // Logs each event with code 3 after the reply, matching the code-2 entry writeEvents logs
        // when the event is sent.
        if (FeatureFlags.qaLogging) {
            for (int i = 0, n = events.size(); i < n; i++) {
                EventRecord event = (EventRecord) events.elementAt(i);
                EventLog.logTile(event.getId(), (int) event.getStartTime(),
                        (int) event.getEndTime(), event.getKind(), (byte) 3);
            }
        }
        // The delegate is called last, so during its callback getConfig already returns the fully
        // parsed builder.
        delegate.onResult(transaction, root);
    }

    /**
     * Null before the first onResult.
     */
    protected ConfigBuilder getConfig() {
        return configBuilder;
    }

    /**
     * Writes one analytics-event element per event in sorted order. Its attributes are id, ts
     * taken from getStartTime and session-id taken from getEndTime. The switch on kind then adds
     * one child element. A kind not listed (for example 0 or 21) leaves the element with only
     * those three attributes.
     */
    private void writeEvents(XmlElement request) {
        // Loop and write events..
        for (int i = 0, n = events.size(); i < n; i++) {
            EventRecord event = (EventRecord) events.elementAt(i);

            if (FeatureFlags.qaLogging) {
                EventLog.logTile(event.getId(), (int) event.getStartTime(),
                        (int) event.getEndTime(), event.getKind(), (byte) 2);
            }
            XmlElement child = new XmlElement("analytics-event", request);
            MapProjection.putLittleEndianLong(child, "id", event.getId());
            MapProjection.putLittleEndianLong(child, "ts", event.getStartTime());
            MapProjection.putLittleEndianLong(child, "session-id", event.getEndTime());
            byte kind = event.getKind();
            switch (kind) {
            // Search query: the filter set is optional. When the mode is above 5, the optional
            // location, the optional cookie payload and the input method are added too.
            case 1:
                XmlElement eventSearch = new XmlElement("search-query-event", child);
                if (event.getFilterSet() != null) {
                    eventSearch
                            .addChild(SearchRequestXml.buildSearchFilter(event.getFilterSet()));
                }
                if (AppConfig.getInstance().getMode() > 5) {
                    if (event.getLocation() != null) {
                        eventSearch.addChild(event.getLocation().toXml());
                    }
                    KeyedPayload payload = event.getAttachment();
                    if (payload != null) {
                        PoiEntry.writeProvider(eventSearch, payload, "search-event-cookie");
                    }
                    ParamUtil.addStringParam(eventSearch, "input-method", event.getLabel());
                }
                ParamUtil.addStringParam(eventSearch, "scheme", event.getScheme());
                // nullToEmpty folds null into the empty case, so the ASR provider id is written
                // only for a non-empty string.
                String notes = TextUtils.nullToEmpty(event.getNotes());
                if (notes.length() > 0) {
                    ParamUtil.addStringParam(eventSearch, "asr-provider-session-id", notes);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 11:
            case 12:
            case 18:
            case 19:
                // The element name depends on the event kind
                XmlElement placeEvent = new XmlElement(Analytics.eventNames[kind], child);
                writePlace(placeEvent, event.getPrimaryPoi());
                break;
            case 7:
                // Origin and destination are both required, because writePlace throws on a null
                // POI. The nav session id is taken from getEventTime.
                XmlElement routeRequest = new XmlElement("route-request-event", child);
                XmlElement originReq = new XmlElement("analytics-event-origin", routeRequest);
                writePlace(originReq, event.getStartPoi());
                XmlElement destReq = new XmlElement("analytics-event-destination", routeRequest);
                writePlace(destReq, event.getEndPoi());
                MapProjection.putLittleEndianLong(routeRequest, "nav-session-id",
                        event.getEventTime());
                ParamUtil.addStringParam(routeRequest, "reason", event.getReason());
                break;
            case 8:
                XmlElement routeReply = new XmlElement("route-reply-event", child);
                MapProjection.putLittleEndianLong(routeReply, "nav-session-id",
                        event.getEventTime());
                // The request event id is taken from getLevel and the distance from getRatio.
                TileKey2.writeIntAttribute(routeReply, "route-request-event-id", event.getLevel());
                TileKey2.writeIntAttribute(routeReply, "duration", event.getDuration());
                FloatAttributeWriter.write(routeReply, "distance", event.getRatio());
                break;
            case 9:
                XmlElement routeState = new XmlElement("route-state-event", child);
                MapProjection.putLittleEndianLong(routeState, "nav-session-id",
                        event.getEventTime());
                TileKey2.writeIntAttribute(routeState, "route-request-event-id", event.getLevel());
                // The reply event id comes from getSlot, while the request event id again comes
                // from getLevel.
                TileKey2.writeIntAttribute(routeState, "route-reply-event-id", event.getSlot());
                ParamUtil.addStringParam(routeState, "state", event.getState());
                FloatAttributeWriter.write(routeState, "distance", event.getRatio());
                TileKey2.writeIntAttribute(routeState, "duration", event.getDuration());

                Vector items = event.getAttributes();
                if (items != null && items.size() > 0) {
                    for (int j1 = 0; j1 < items.size(); j1++) {
                        // Each pair becomes one content-displayed element: its key is written as
                        // type and its value as country.
                        NameValuePair pair = (NameValuePair) items.elementAt(j1);
                        XmlElement contentElement = new XmlElement("content-displayed", routeState);
                        ParamUtil.addStringParam(contentElement, "type", pair.getKey());
                        ParamUtil.addStringParam(contentElement, "country", pair.getValue());
                    }
                }
                break;
            case 10:
                // The track must be non-null, and so must its item list, whose size is read
                // without a check.
                ResultInfo track = event.getTrack();
                XmlElement gpsProbes = new XmlElement("gps-probes-event", child);
                MapProjection.putLittleEndianLong(gpsProbes, "nav-session-id", track.getCount());
                ParamUtil.addStringParam(gpsProbes, "packing-version", track.getVersion());

                XmlElement gps = new XmlElement("gps", gpsProbes);
                gps.putBytes("packed", track.getPayload());

                // items is the variable declared in the kind-9 case. Switch cases share one scope,
                // so it is reassigned here, not redeclared.
                items = track.getItems();
                for (int j1 = 0, m = items.size(); j1 < m; j1++) {
                    byte[] items2 = (byte[]) items.elementAt(j1);
                    // One gps-offset element per packed byte array, in list order, after the main
                    // gps element.
                    XmlElement gpsOffset = new XmlElement("gps-offset", gpsProbes);
                    gpsOffset.putBytes("packed", items2);
                }
                break;
            case 13:
                XmlElement wifiProbes = new XmlElement("wifi-probes-event", child);
                XmlElement wifiGps = new XmlElement("gps", wifiProbes);
                wifiGps.putBytes("packed", event.getFingerprint());

                // The scan array must be non-null, since its length is read without a check.
                WifiScanResult[] wifiEntries = event.getWifiScans();
                for (int x = 0; x < wifiEntries.length; x++) {
                    XmlElement wifiProbe = new XmlElement("wifi-probe", wifiProbes);
                    // The frequency attribute holds getChannel and the signal strength holds
                    // getValue.
                    MapProjection.putLittleEndianLong(wifiProbe, "frequency",
                            wifiEntries[x].getChannel());
                    wifiProbe.putString("mac-address", wifiEntries[x].getMacAddress());
                    MapProjection.putLittleEndianLong(wifiProbe, "signal-strength",
                            wifiEntries[x].getValue());
                    wifiProbe.putString("ssid", wifiEntries[x].getSSID());
                    MapProjection.putLittleEndianLong(wifiProbe, "time-delta",
                            wifiEntries[x].getTimeDelta());

                    Vector data = wifiEntries[x].getScanResults();
                    if (data != null) {
                        XmlElement capabilities = new XmlElement("wifi-capabilities", wifiProbe);
                        for (int y = 0; y < data.size(); y++) {
                            // A pair element is created even for a null entry, which leaves it
                            // empty. The error case below skips null pairs entirely.
                            XmlElement pair = new XmlElement("pair", capabilities);
                            NameValuePair pairData = (NameValuePair) data.elementAt(y);
                            if (pairData != null) {
                                ParamUtil.addStringParam(pair, "key", pairData.getKey());
                                ParamUtil.addStringParam(pair, "value", pairData.getValue());
                            }
                        }
                    }
                }
                break;
            case 14:
                XmlElement feedbackEvent = new XmlElement("feedback-event", child);

                // The cell data must be non-null. The business place is optional.
                PlaceInfo cellData = event.getCellData();
                Place2 place = cellData.getBusiness();
                if (place != null) {
                    feedbackEvent.addChild(PlaceParser.placeToElement(place));
                }

                // Origin and destination are each written from packed GPS bytes or, failing that,
                // from an address; with neither, the element is omitted.
                writeLocation(feedbackEvent, "origin", cellData.getPrimaryData(),
                        cellData.getPrimaryAddress());
                writeLocation(feedbackEvent, "destination", cellData.getSecondaryData(),
                        cellData.getSecondaryAddress());
                if (cellData.getText() != null) {
                    XmlElement textElement = new XmlElement("text", feedbackEvent);
                    ParamUtil.addStringParam(textElement, "data", cellData.getText());
                }

                // The attributes come from differently named getters: screen-id from getSubtitle,
                // nav-session-id from getTimestamp, route-request-event-id from getResultType,
                // search-query-event-id from getRatingScore, provider-id from getSourceId and
                // poi-id from getMemo.
                ParamUtil.addStringParam(feedbackEvent, "screen-id", cellData.getSubtitle());
                MapProjection
                        .putLittleEndianLong(feedbackEvent, "nav-session-id", cellData.getTimestamp());
                TileKey2.writeIntAttribute(feedbackEvent, "route-request-event-id",
                        cellData.getResultType());
                TileKey2.writeIntAttribute(feedbackEvent, "search-query-event-id",
                        cellData.getRatingScore());
                ParamUtil.addStringParam(feedbackEvent, "provider-id", cellData.getSourceId());
                ParamUtil.addStringParam(feedbackEvent, "poi-id", cellData.getMemo());

                Vector textData = cellData.getTags();
                if (textData != null) {
                    // One issue-type element per tag string.
                    for (int x = 0; x < textData.size(); x++) {
                        XmlElement textType = new XmlElement("issue-type", feedbackEvent);
                        ParamUtil.addStringParam(textType, "type", (String) textData.elementAt(x));
                    }
                }
                break;
            case 15:
                XmlElement errorEvent = new XmlElement("app-error-event", child);

                AppError error = event.getBeaconData();
                // Free-form pairs come first, and null entries are skipped. The error category,
                // code and detailed fields follow.
                Vector freeForm = error.getFreeform();
                if (freeForm != null) {
                    for (int x = 0; x < freeForm.size(); x++) {
                        NameValuePair pair = (NameValuePair) freeForm.elementAt(x);
                        if (pair != null) {
                            XmlElement pairElement = new XmlElement("pair", errorEvent);
                            ParamUtil.addStringParam(pairElement, "key", pair.getKey());
                            ParamUtil.addStringParam(pairElement, "value", pair.getValue());
                        }
                    }
                }
                XmlElement errorCategory = new XmlElement("error-category", errorEvent);
                ParamUtil.addStringParam(errorCategory, "type", error.getErrorType());
                MapProjection.putLittleEndianLong(errorEvent, "error-code",
                        error.getErrorCode());
                ParamUtil.addStringParam(errorEvent, "detailed-code", error.getDetailedCode());
                ParamUtil.addStringParam(errorEvent, "detailed-description",
                        error.getDetailedDescription());
                break;
            case 16:
                NavInvocation invocation = event.getTelemetry();
                XmlElement invocationEvent = new XmlElement("nav-invocation-event", child);

                XmlElement invocationAction;
                // Type 2 writes a use-navigator action with the destination place and route
                // options. Any other type writes app-discovery.
                if (invocation.getType() == 2) {
                    invocationAction = new XmlElement("use-navigator", invocationEvent);
                    Place2 p = invocation.getDestination();
                    invocationAction.addChild(PlaceParser.placeToElement(p));
                    invocationAction.addChild(invocation.getRouteOptions().toXml());
                } else {
                    invocationAction = new XmlElement("app-discovery", invocationEvent);
                    if (invocation.isCancelable()) {
                        // The constructor attaches the element to its parent, so no variable is
                        // kept for this presence flag.
                        new XmlElement("app-present", invocationAction);
                    }
                }
                // These three attributes go on whichever action element was chosen. They come from
                // getName, getCarrier and getTag.
                ParamUtil.addStringParam(invocationAction, "platform", invocation.getName());
                ParamUtil.addStringParam(invocationAction, "carrier", invocation.getCarrier());
                ParamUtil.addStringParam(invocationAction, "sdk-version", invocation.getTag());
                break;
            case 17:
                CouponActionEvent couponData = event.getSensorData();
                XmlElement couponEvent = new XmlElement("coupon-analytics-action-event", child);
                if (couponData.getCouponData() != null) {
                    couponEvent.addChild(Coupon2.toElement(couponData.getCouponData()));
                }
                if (couponData.getCouponLocation() != null) {
                    RetailerInfo locations = couponData.getCouponLocation();
                    // The store and loyalty elements are built detached, filled, and then added,
                    // so they come after the optional coupon element and before the action
                    // attribute.
                    XmlElement store = new XmlElement("store-data");
                    // Only the place is optional here. The other retailer fields are written
                    // whatever their values.
                    if (locations.place != null) {
                        store.addChild(PlaceParser.placeToElement(locations.place));
                    }
                    ParamUtil.addStringParam(store, "retailer-name", locations.name);
                    ParamUtil.addStringParam(store, "retailer-id", locations.id);
                    MapProjection.putLittleEndianLong(store, "coupon-count",
                            locations.couponCount);
                    LogUtil.writeNamedStrings(store, "coupon-broad-category",
                            "coupon-broad-category-text", locations.broadCategories);
                    LogUtil.writeNamedStrings(store, "coupon-category", "coupon-category-text",
                            locations.categories);
                    LogUtil.writeNamedStrings(store, "coupon-sub-category",
                            "coupon-sub-category-text", locations.subCategories);
                    couponEvent.addChild(store);
                }
                if (couponData.getCouponExtras() != null) {
                    NamedEntry extras = couponData.getCouponExtras();
                    XmlElement loyalty = new XmlElement("loyalty-program-card");
                    ParamUtil.addStringParam(loyalty, "loyalty-program-name", extras.getName());
                    ParamUtil.addStringParam(loyalty, "loyalty-program-number", extras.getNumber());
                    couponEvent.addChild(loyalty);
                }
                ParamUtil.addStringParam(couponEvent, "action", couponData.getAction());
                break;
            case 20:
                // The ASR attributes come from these getters: asr-screen from getName, session-id
                // from getUrl, asr-text from getUser, provider-session-id from getPassword and
                // user-lang from getToken.
                ServerEntry asrInfo = event.getDeviceInfo();
                XmlElement asrEvent = new XmlElement("asr-event", child);
                ParamUtil.addStringParam(asrEvent, "asr-screen", asrInfo.getName());
                ParamUtil.addStringParam(asrEvent, "session-id", asrInfo.getUrl());
                ParamUtil.addStringParam(asrEvent, "asr-text", asrInfo.getUser());
                ParamUtil.addStringParam(asrEvent, "provider-session-id", asrInfo.getPassword());
                ParamUtil.addStringParam(asrEvent, "user-lang", asrInfo.getToken());
                break;
            }
        }
    }

    private void writeLocation(XmlElement feedbackEvent, String locationType, byte[] gps,
            Location2 loct) {
        // Packed GPS bytes take precedence. The address form is used only when gps is null, and
        // nothing is written when both are null.
        if (gps != null) {
            XmlElement location = new XmlElement(locationType, feedbackEvent);
            XmlElement gpsElement = new XmlElement("gps", location);
            gpsElement.putBytes("packed", gps);
        } else if (loct != null) {
            // This element is built detached and added at the end, after its point child is in
            // place.
            XmlElement location = new XmlElement(locationType);
            String address = loct.getAddress();
            String street = loct.getStreet();
            if (address != null) {
                ParamUtil.addStringParam(location, "sa", address);
            }
            if (street != null) {
                ParamUtil.addStringParam(location, "str", street);
            }
            XmlElement point = new XmlElement("point");
            // Latitude and longitude are always written, even when both the address and the street
            // are null.
            NameValuePair.setDoubleProperty(point, "lat", loct.getLatitude());
            NameValuePair.setDoubleProperty(point, "lon", loct.getLongitude());
            location.addChild(point);

            feedbackEvent.addChild(location);
        }
    }

    /**
     * Writes one analytics-event-place element under parent. A null POI throws, so callers must
     * supply every required place.
     */
    private static void writePlace(XmlElement parent, PoiRecord poi) {
        if (poi == null) {
            throw new IllegalArgumentException("analytic-event-place cannot be empty");
        }
        XmlElement place = new XmlElement("analytics-event-place", parent);
        place.putString("id", poi.getId());
        // The POI's rank is written as the search-query-event-id.
        TileKey2.writeIntAttribute(place, "search-query-event-id", poi.getRank());
        // Each true flag adds an empty marker element: gps-based for isVisible, premium-placement
        // for isSelected and enhanced-poi for isEnhancedPOI.
        if (poi.isVisible()) {
            place.addChild(new XmlElement("gps-based"));
        }
        if (poi.getIcon() != null) {
            PoiEntry.writeProvider(place, poi.getIcon(), "golden-cookie");
        }
        if (poi.isSelected()) {
            place.addChild(new XmlElement("premium-placement"));
        }
        if (poi.isEnhancedPOI()) {
            place.addChild(new XmlElement("enhanced-poi"));
        }
        // When the mode is above 5, the optional balloon cookie, the index and the optional label
        // written as origin are added.
        if (AppConfig.getInstance().getMode() > 5) {
            if (poi.getBalloon() != null) {
                PoiEntry.writeProvider(place, poi.getBalloon(), "place-event-cookie");
            }
            MapProjection.putLittleEndianLong(place, "index", poi.getIndex());
            if (poi.getLabel() != null) {
                ParamUtil.addStringParam(place, "origin", poi.getLabel());
            }
        }
    }
}
