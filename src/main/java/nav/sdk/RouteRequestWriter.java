/*
 * Writes the body of a route request into an XmlElement from a RouteState2, DisplaySettings and
 * the state's ProfileSettings. dispatchImpl stores the three in fields for the helpers. It then
 * either asks to recreate a route by ID or writes origin and destination. After that come cache
 * contents, map-tile descriptors, route options, many want flags chosen by profile settings and
 * display options, detour avoids, a maneuver slice, the command-set version, language, an optional
 * recalc and an analytics metric. It ends by calling clearPending(false) on the route state.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public final class RouteRequestWriter extends Dispatcher {
    private DisplaySettings options;
    private ProfileSettings features;
    private RouteState2 request;

    @Override
    protected final void dispatchImpl(RouteState2 routeState, XmlElement element, DisplaySettings display) {
        // The fields are set first because writeTrafficWants reads request, and later steps read
        // options and features through them.
        request = routeState;
        options = display;
        features = request.getTrace();
        XmlElement parent = element;
        RouteRequestWriter self1 = this;

        // Recreate is chosen only for state 0 with a stored payload and settingKey01 on; then no
        // origin or destination is written.
        if (request.getState() == 0 && self1.request.getPayload() != null
                && self1.request.getTrace().getSetting(ProfileSettings.settingKey01)) {
            // recreate the route from its route ID
            XmlElement routeElem = new XmlElement("recreate-route", parent);
            routeElem.putBytes("route-id", self1.request.getPayload());
        } else {
            NullLocation session = self1.request.getSession();
            // With no session or no alternatives, the origin comes from getOrigin and is skipped
            // when that is null; otherwise every alternative GPS position goes under one origin
            // element and getOrigin is not used.
            if (session == null || session.getAlternatives().size() <= 0) {
                // set origin if not null
                if (self1.request.getOrigin() != null) {
                    parent.addChild(createLocationElement("origin", self1.request.getOrigin().getLocation()));
                }
            } else {
                // QA logging records the session's start and end positions, skipping either one
                // when it is null.
                if (FeatureFlags.qaLogging) {
                    GpsPosition start = session.getStart();
                    if (start != null) {
                        ConfigWriter.write(start);
                    }
                    GpsPosition end = session.getEnd();
                    if (end != null) {
                        ConfigWriter.write(end);
                    }
                }

                // every alternative position is written into the origin
                Vector alternatives = session.getAlternatives();
                XmlElement origin = new XmlElement("origin", parent);
                Enumeration positions = alternatives.elements();
                while (positions.hasMoreElements()) {
                    origin.addChild(LocationResults.encodePosition((GpsPosition) positions.nextElement()));
                }
            }

            // set destination
            Location2 destLoc = self1.request.getDestination().getLocation();
            // The destination is dereferenced without a check on this path; it gets the sa, str
            // and point children plus an address element.
            XmlElement destElement = createLocationElement("destination", destLoc);
            destElement.addChild(SearchRequestXml.buildAddress(destLoc));
            parent.addChild(destElement);
        }

        // write the cache contents
        XmlElement parent1 = element;
        RouteRequestWriter self2 = this;
        // cache-contents is always added, even when empty. settingKey02 adds eight fixed names,
        // NIM0 through NIM7, and an existing nav result adds every name from Route.getFileNames.
        XmlElement cacheElem = new XmlElement("cache-contents", parent1);

        if (self2.features.getSetting(ProfileSettings.settingKey02)) {
            for (int i = 0; i < 8; i++) {
                XmlElement e = new XmlElement("cache-item", cacheElem);
                e.putString("name", "NIM" + i);
            }
        }
        if (self2.request.getNavResult() != null) {
            Enumeration e = Route.getFileNames();
            while (e.hasMoreElements()) {
                XmlElement entry = new XmlElement("cache-item", cacheElem);
                entry.putString("name", (String) e.nextElement());
            }
        }

        // map-cache-contents appears only when the context is non-null, settingKey03 is on and the
        // tile map has at least one key; each non-null tile becomes a vector-tile descriptor.
        TileCache2 tc2 = (TileCache2) AppConfig.getInstance().getContext();
        if (tc2 != null && self2.features.getSetting(ProfileSettings.settingKey03)) {
            Enumeration en = tc2.getTileMap().keys();
            if (en.hasMoreElements()) {
                XmlElement mapCache = new XmlElement("map-cache-contents", parent1);
                while (en.hasMoreElements()) {
                    Point3D t = (Point3D) tc2.getTileMap().get(en.nextElement());
                    if (t != null) {
                        int x = t.tileX;
                        int y = t.tileY;
                        // Every descriptor shares the same fixed priority range and minimum scale;
                        // only tx and ty vary per tile, and tz comes from the display's
                        // getMaxRetries.
                        int z = MapConstants.MIN_PRIORITY;
                        int t0 = MapConstants.MAX_PRIORITY;
                        double minScale = MapConstants.scaleFactor;
                        XmlElement vt = new XmlElement("vector-tile-descriptor");
                        TileKey2.writeIntAttribute(vt, "tx", x);
                        TileKey2.writeIntAttribute(vt, "ty", y);
                        TileKey2.writeIntAttribute(vt, "tz", self2.options.getMaxRetries());
                        TileKey2.writeIntAttribute(vt, "min-priority", z);
                        TileKey2.writeIntAttribute(vt, "max-priority", t0);
                        FloatAttributeWriter.write(vt, "min-scale", (float) minScale);
                        mapCache.addChild(vt);
                    }
                }
            }
        }

        self2 = this;
        RouteOptions delOpt = self2.request.getRouteOptions();
        // Route options are always written; later steps read the same object again for the time
        // option, the name and the avoid-other value.
        XmlElement delOpts = delOpt.toXml();
        parent1 = element;
        parent1.addChild(delOpts);

        // Speed cameras need unlocked units, transit enabled and a time option of 1.
        if (!self2.options.isUnitsLocked() && self2.options.isTransitEnabled()
                && self2.request.getRouteOptions().getTimeOption() == 1) {
            XmlElement speedCamsRequest = new XmlElement("want-speed-cameras");
            parent1.addChild(speedCamsRequest);

        }

        // send pronunciation file
        if (self2.options.isMetric()) {
            // pronun-style is the route options' name. max-pronun-files is written only with
            // unlocked units, an unfinished request, isUnrestrictedSetting false and settingKey01
            // on; it is 3 for an active request and 0 otherwise.
            ParamUtil.addStringParam(parent1, "pronun-style",
                    self2.request.getRouteOptions().getName());

            if (!self2.options.isUnitsLocked() && !self2.request.isFinished()
                    && !AppConfig.getInstance().isUnrestrictedSetting()
                    && self2.request.getTrace().getSetting(ProfileSettings.settingKey01)) {
                if (self2.request.isActive()) {
                    MapProjection.putLittleEndianLong(parent1, "max-pronun-files", (long) 3);
                } else {
                    MapProjection.putLittleEndianLong(parent1, "max-pronun-files", (long) 0);
                }
            }
        }

        ProfileSettings state = features;
        parent1 = element;

        if (state.getSetting(ProfileSettings.settingKey04)) {
            XmlElement ol = new XmlElement("want-origin-location");
            parent1.addChild(ol);
        }
        if (state.getSetting(ProfileSettings.settingKey05)) {
            XmlElement dl = new XmlElement("want-destination-location");
            parent1.addChild(dl);
        }
        // settingKey06 also suppresses want-traffic-notification below and forces the analytics
        // action to preview.
        if (state.getSetting(ProfileSettings.settingKey06)) {
            XmlElement noNav = new XmlElement("disable-navigation");
            parent1.addChild(noNav);
        }

        // Write detour-avoids Objects
        writeDetourAvoids(parent1, self2.request);

        if (state.getSetting(ProfileSettings.settingKey07)) {
            XmlElement wp = new XmlElement("want-route-polyline");
            parent1.addChild(wp);
        }
        // Cross streets and the route map are requested only with unlocked units; the route map
        // also needs walk enabled and settingKey03, and takes its six numeric attributes from the
        // display settings.
        if (!self2.options.isUnitsLocked()) {
            if (state.getSetting(ProfileSettings.settingKey08)) {
                XmlElement cs = new XmlElement("want-cross-streets");
                parent1.addChild(cs);
            }
            if (self2.options.isWalkEnabled() && state.getSetting(ProfileSettings.settingKey03)) {
                XmlElement wmr = new XmlElement("want-route-map");
                MapProjection.putLittleEndianLong(wmr, "distance-of-view", self2.options.getRefreshInterval());
                MapProjection.putLittleEndianLong(wmr, "angle-of-view", (int) self2.options.getMaxHeadingChange());
                MapProjection.putLittleEndianLong(wmr, "min-time", self2.options.getTimeoutSeconds());
                MapProjection.putLittleEndianLong(wmr, "passes", self2.options.getRetryCount());
                MapProjection.putLittleEndianLong(wmr, "tz", self2.options.getMaxRetries());
                MapProjection.putLittleEndianLong(wmr, "max-tiles", self2.options.getBufferSize());
                parent1.addChild(wmr);
            }
        }
        if (!self2.options.isUnitsLocked() && state.getSetting(ProfileSettings.settingKey22)) {
            RouteRequestWriter self3 = self2;
            short unitCode = self2.options.getDisplayMode();
            XmlElement ans = parent1;
            // Traffic and speed wants need unlocked units and settingKey22. Mode 1 adds traffic
            // and speed wants, mode 0 only speed wants, and other modes neither; notification
            // follows both unless settingKey06 is on. For example, mode 0 without settingKey06
            // writes realtime speed, historical speed and traffic notification, then the detour
            // traffic wants.
            switch (unitCode) {
                case 1:
                    ans.addChild(new XmlElement("want-realtime-traffic"));
                    ans.addChild(new XmlElement("want-historical-traffic"));
                    // falls through: traffic also wants the speed data
                case 0:
                    ans.addChild(new XmlElement("want-realtime-speed"));
                    ans.addChild(new XmlElement("want-historical-speed"));
                    if (!self3.features.getSetting(ProfileSettings.settingKey06)) {
                        ans.addChild(new XmlElement("want-traffic-notification"));
                    }
                    break;
                default:
                    break;
            }
            // Mode 1 has already written both traffic wants, so detour-derived traffic wants are
            // added only for other modes, including those the switch ignores.
            if (unitCode != 1) {
                self3.writeTrafficWants(ans);
            }

        }
        // The same settingKey02 also added the NIM cache names above.
        if (state.getSetting(ProfileSettings.settingKey02)) {
            XmlElement wi = new XmlElement("want-toward-roadinfo");
            parent1.addChild(wi);
        }
        self2 = this;
        state = self2.features;
        parent1 = element;

        // Ferry maneuvers are also requested whenever units are locked, whatever settingKey09
        // says.
        if (state.getSetting(ProfileSettings.settingKey09) || self2.options.isUnitsLocked()) {
            XmlElement fm = new XmlElement("want-ferry-maneuvers");
            parent1.addChild(fm);
        }
        if (state.getSetting(ProfileSettings.settingKey10)) {
            XmlElement tm = new XmlElement("want-tunnel-maneuvers");
            parent1.addChild(tm);
        }
        if (state.getSetting(ProfileSettings.settingKey11)) {
            XmlElement bm = new XmlElement("want-bridge-maneuvers");
            parent1.addChild(bm);
        }
        if (state.getSetting(ProfileSettings.settingKey12)) {
            XmlElement upi = new XmlElement("want-unpaved-info");
            parent1.addChild(upi);
        }
        if (state.getSetting(ProfileSettings.settingKey13)) {
            XmlElement ci = new XmlElement("want-country-info");
            parent1.addChild(ci);
        }
        if (state.getSetting(ProfileSettings.settingKey14)) {
            XmlElement cm = new XmlElement("want-enter-country-maneuvers");
            parent1.addChild(cm);
        }
        if (state.getSetting(ProfileSettings.settingKey15)) {
            XmlElement rm = new XmlElement("want-enter-roundabout-maneuvers");
            parent1.addChild(rm);
        }
        if (state.getSetting(ProfileSettings.settingKey16)) {
            XmlElement re = new XmlElement("want-route-extents");
            parent1.addChild(re);
        }
        parent1 = element;
        ProfileSettings state1 = self2.features;
        // Settings 18, 19 and 20 each add their marker independently of one another.
        if (state1.getSetting(ProfileSettings.settingKey18)) {
            // add request for realistic road sign data
            XmlElement realisticRoadSign =
                    new XmlElement("want-realistic-road-signs");
            parent1.addChild(realisticRoadSign);
        }
        if (state1.getSetting(ProfileSettings.settingKey19)) {
            // add request for 3d city models
            XmlElement threeDMod = new XmlElement("want-city-models");
            parent1.addChild(threeDMod);
        }
        if (state1.getSetting(ProfileSettings.settingKey20)) {
            // add request for 3d junction models
            XmlElement threeDModJn = new XmlElement("want-junction-models");
            parent1.addChild(threeDModJn);
        }
        if (state1.getSetting(ProfileSettings.settingKey21)) {
            // Speed regions are requested only when avoid-other is 0.
            if (self2.request.getRouteOptions().getAvoidOther() == 0) {
                XmlElement gpr = new XmlElement("want-speed-regions");
                parent1.addChild(gpr);
            }
        }
        XmlElement parent2 = element;
        RouteState2 state2 = self2.request;

        // The maneuver slice from 0 to 2 is requested only for an active request with
        // isUnrestrictedSetting false and settingKey01 on, and never in state 8.
        if (!AppConfig.getInstance().isUnrestrictedSetting() && state2.isActive()
                && state2.getTrace().getSetting(ProfileSettings.settingKey01)) {
            if (state2.getState() != 8) {
                XmlElement maneuvers = new XmlElement("want-maneuvers", parent2);
                XmlElement range = new XmlElement("sliceres", maneuvers);
                TileKey2.writeIntAttribute(range, "start", 0);
                TileKey2.writeIntAttribute(range, "end", 2);
            }
        }

        // add the commandSet version.
        MapProjection.putLittleEndianLong(element, "command-set-version",
                self1.request.getTrace().getVersion());

        // now write the language expected response.
        parent1 = element;
        XmlElement xNode = parent1;
        // A null or empty language writes nothing.
        String tgValue = self2.request.getLanguage();
        if (tgValue != null) {
            if (!tgValue.equals("")) {
                ParamUtil.addStringParam(xNode, "language", tgValue);
            }
        }

        // add a "<recalc>" to this request
        if ((self2.request.getNavResult() != null && self2.request.getPayload() == null)
                || self2.request.getState() != 0) {
            // Recalc is considered when a nav result exists without a payload, or when the state
            // is non-zero. It is written only with a route ID and a state other than 1 or 2, using
            // the state's reason name as why. For example, state 3 with a route ID writes it,
            // state 0 with a nav result but no payload writes it, and state 0 with a payload
            // writes nothing.
            int state4 = self2.request.getState();
            byte[] routeID = self2.request.getNavResult() != null
                    ? self2.request.getNavResult().getRouteID() : null;
            if (routeID != null && state4 != 1 && state4 != 2) {
                XmlElement recalcElem1 = new XmlElement("recalc", element);
                recalcElem1.putBytes("route-id", routeID);
                recalcElem1.putString("why", ListenerRegistry.reasonName(state4));
            }
        }

        // Setting 14 with a pending request records a metric. The PoiRecord is filled from the
        // snapshot's search info and POI details when present. The action is init without a nav
        // result, otherwise the state's reason name, and preview under settingKey06.
        if (AppConfig.getInstance().getSettings().isEnabled(14) && request.isPending()) {
            SearchResult pr = request.getSnapshot();
            PoiRecord poiRecord = new PoiRecord();
            if (pr != null) {
                poiRecord.setVisible(true);
                // The search info must be an IndexCount; its count becomes the rank, and its index
                // becomes both the ID text and the index.
                IndexCount sr = (IndexCount) pr.getSearchInfo();
                if (sr != null) {
                    poiRecord.setRank(sr.getCount());
                    poiRecord.setId(String.valueOf(sr.getIndex()));
                    poiRecord.setIndex(sr.getIndex());
                }
                PoiDetails pd = pr.getEdge();
                if (pd != null) {
                    poiRecord.setEnhancedPOI(pd.isEnhancedPOI());
                    poiRecord.setIcon(pd.getIcon());
                    poiRecord.setSelected(pd.isVisible());
                    // Replaces the ID that was taken from the search info.
                    poiRecord.setId(pd.getID());
                    poiRecord.setBalloon(pd.getBanner());
                }
                poiRecord.setLabel(self2.request.getTag());
            }
            PoiRecord mp = new PoiRecord();
            String action = request.getNavResult() == null ? "init" :
                    ListenerRegistry.reasonName(request.getState());
            if (request.getTrace().getSetting(ProfileSettings.settingKey06)) {
                action = "preview"; // override
            }
            Analytics.recordMetric(mp, poiRecord, action);
        }

        // Runs on every path, after the metric check above has read isPending.
        request.clearPending(false);
    }

    /**
     * Segments where both start and length are negative are skipped; a single negative value just
     * leaves that attribute out. Each written avoid carries its route ID, a label when non-empty,
     * and traffic wants taken from the isEmpty and isValid flags.
     */
    private static void writeDetourAvoids(XmlElement element, RouteState2 request) {
        NullLocation detourContainer = request.getError();
        Vector results = detourContainer != null ? detourContainer.getAlternatives() : null;
        if (results != null && results.size() > 0) {
            int size = results.size();
            for (int i = 0; i < size; i++) {
                // Do not write objects having neither start nor length
                NullLocation avoidSegment = (NullLocation) results.elementAt(i);
                if (avoidSegment.getHeading2() < 0.0 &&
                        avoidSegment.getLength() < 0.0) {
                    continue;
                }

                XmlElement avoid = new XmlElement("detour-avoid");
                if (avoidSegment.getHeading2() >= 0.0) {
                    NameValuePair.setDoubleProperty(avoid, "start", avoidSegment.getHeading2());
                }
                if (avoidSegment.getLength() >= 0.0) {
                    NameValuePair.setDoubleProperty(avoid, "length", avoidSegment.getLength());
                }
                if (avoidSegment.getDescription() != null && avoidSegment.getDescription().length() > 0) {
                    avoid.putString("label", avoidSegment.getDescription());
                }
                if (avoidSegment.isEmpty()) {
                    avoid.addChild(new XmlElement("want-historical-traffic"));
                }
                if (avoidSegment.isValid()) {
                    avoid.addChild(new XmlElement("want-realtime-traffic"));
                }
                avoid.putBytes("route-id", avoidSegment.getRouteID());
                element.addChild(avoid);
            }
        }
    }

    /**
     * Adds one traffic want per flagged detour segment, so several segments with the same flag
     * produce repeated elements; reads the request field set by dispatchImpl.
     */
    private void writeTrafficWants(XmlElement element) {
        // write out any traffic wants from the detour avoids
        NullLocation detourContainer = request.getError();
        if (element != null && detourContainer != null) {
            Vector results = detourContainer.getAlternatives();
            if (results != null) {
                int siz = results.size();
                for (int i = 0; i < siz; i++) {
                    NullLocation avoidSegment = (NullLocation) results.elementAt(i);
                    if (avoidSegment.isEmpty()) {
                        element.addChild(new XmlElement("want-historical-traffic"));
                    }
                    if (avoidSegment.isValid()) {
                        element.addChild(new XmlElement("want-realtime-traffic"));
                    }
                }
            }
        }
    }

    /**
     * sa and str are written only when non-null; the point always carries latitude and longitude.
     */
    private static XmlElement createLocationElement(String origin, Location2 Loc) {
        XmlElement ne = new XmlElement(origin);
        String sa = Loc.getAddress();
        String str = Loc.getStreet();
        if (sa != null) {
            ParamUtil.addStringParam(ne, "sa", sa);
        }
        if (str != null) {
            ParamUtil.addStringParam(ne, "str", str);
        }
        XmlElement el = new XmlElement("point");
        NameValuePair.setDoubleProperty(el, "lat", Loc.getLatitude());
        NameValuePair.setDoubleProperty(el, "lon", Loc.getLongitude());
        ne.addChild(el);
        return ne;
    }
}
