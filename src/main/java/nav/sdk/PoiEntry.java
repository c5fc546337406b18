/*
 * Turns parsed result trees (DataNode) into search result objects, and as an instance holds one
 * event's content together with its performances. parseProxmatchResults is the main entry: when a
 * fuel-price-summary child exists it hands the whole node to parseProxmatch. Otherwise it picks
 * per match between parseFuelPlace and a generic place result. Every place result takes its
 * distance from the match node, optional rating details from parseRating and an optional route
 * from addSearchFilter, and the two proxmatch parsers also stamp each result with an IndexCount
 * from createSpec. File children are copied into the container last by addFiles. parseEvent builds
 * PoiEntry instances, whose getters delegate to the wrapped Poi.
 */
package nav.sdk;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PoiEntry {
    /**
     * Target of every delegating getter; set only by the PoiEntry(Poi) constructor.
     */
    private Poi content;
    /**
     * Performances in the order parseEvent met them in the document; read back by position through
     * getEventPerformance.
     */
    private Vector eventPerformances;

    /**
     * Leaves both fields null, so the delegating getters and the performance methods need an
     * instance built with PoiEntry(Poi).
     */
    public PoiEntry() {
    }

    /**
     * Builds a fuel result from one proxmatch node: distance from the match itself, place data
     * from its single place child, then each fuel-product under that place as one step in document
     * order, and finally rating details and the search filter. Both parseProxmatch and
     * parseProxmatchResults use it, so a change here alters fuel results on both paths.
     */
    private static CouponRouteOverlay parseFuelPlace(DataNode node) {
        double distance = FloatAttributeWriter.parseDouble(node, "distance");
        DataNode placeNode = AnimationController.getOnlyChild(node, "place");
        StepList fuelPlace = new StepList();
        Place2 place = PlaceParser.parsePlace(placeNode);
        // The base place fields are copied in before any steps are appended.
        fuelPlace.copyFrom(place);
        Enumeration products = placeNode.getChildrenNamed("fuel-product");
        // getChildrenNamed is null-checked here, so a place without fuel products yields a fuel
        // place with no steps rather than an exception.
        if(products != null) {
            while(products.hasMoreElements()) {
                DataNode productNode = (DataNode)products.nextElement();
                FuelSettings price = PriceInfo.parsePrice(productNode);
                fuelPlace.addStep(price);
            }
        }

        CouponRouteOverlay result = new CouponRouteOverlay(fuelPlace, distance);
        // parseRating returns null when the match has no poi-content child, so setEdge can receive
        // null.
        PoiDetails details = PoiEntry.parseRating(node);
        result.setEdge(details);
        PoiEntry.addSearchFilter(node, result);
        return result;
    }

    /**
     * Walks three levels: the place holds event children, each event holds one event-content
     * (parsed into a Poi and wrapped in a new PoiEntry) and any number of event-performance
     * children. Each performance in turn carries times, a UTC offset, presence flags and
     * name/value pairs. The finished place gets rating details and a search filter the same way
     * fuel places do.
     */
    public static LayerWrapper parseEvent(DataNode node) {
        double distance = FloatAttributeWriter.parseDouble(node, "distance");
        DataNode placeNode = AnimationController.getOnlyChild(node, "place");
        CouponList eventPlace = new CouponList();
        Place2 place = PlaceParser.parsePlace(placeNode);
        eventPlace.copyFrom(place);
        Enumeration events = placeNode.getChildrenNamed("event");
        if(events != null) {
            while(events.hasMoreElements()) {
                DataNode eventNode = (DataNode)events.nextElement();
                Poi eventContent = SearchResultHandler.parseContent(AnimationController.getOnlyChild(eventNode, "event-content"));
                PoiEntry event = new PoiEntry(eventContent);
                Enumeration performances = eventNode.getChildrenNamed("event-performance");
                if(performances != null) {
                    while(performances.hasMoreElements()) {
                        DataNode performanceNode = (DataNode)performances.nextElement();
                        EventPerformance performance = new EventPerformance();
                        // The same local is reused for the end time once the start time is stored.
                        long time = MapProjection.parseLongAttribute(performanceNode, "start-time");
                        performance.setStartTime(time);
                        time = MapProjection.parseLongAttribute(performanceNode, "end-time");
                        performance.setEndTime(time);
                        String utcOffsetText = ParamUtil.getString(performanceNode, "utc-offset");
                        // Unlike the guarded read in parseWeatherPlace, this attribute is read
                        // unconditionally, and Integer.parseInt throws NumberFormatException for
                        // text that is not a decimal int, such as "+5:30"; "-300" parses to -300.
                        int utcOffset = Integer.parseInt(utcOffsetText);
                        performance.setUtcOffset(utcOffset);
                        // These flags come from whether a child element exists, not from any
                        // attribute value; a bargain-price child is what sets the approximate
                        // flag.
                        boolean flag = AnimationController.hasChild(performanceNode, "all-day");
                        performance.setAllDay(flag);
                        flag = AnimationController.hasChild(performanceNode, "indeterminate-time");
                        performance.setIndeterminateTime(flag);
                        flag = AnimationController.hasChild(performanceNode, "bargain-price");
                        performance.setApproximate(flag);
                        Enumeration pairs = performanceNode.getChildrenNamed("pair");
                        if(pairs != null) {
                            while(pairs.hasMoreElements()) {
                                NameValuePair detail = SearchRequestXml.parsePair(((DataNode)pairs.nextElement()));
                                performance.addPerformanceDetail(detail);
                            }
                        }

                        // A performance is attached only after all of its pairs are added, and the
                        // event is attached to the place only after all of its performances.
                        event.addEventPerformance(performance);
                    }
                }

                eventPlace.addCoupon(event);
            }
        }

        LayerWrapper result = new LayerWrapper(eventPlace, distance);
        PoiDetails details = PoiEntry.parseRating(node);
        result.setEdge(details);
        PoiEntry.addSearchFilter(node, result);
        return result;
    }

    /**
     * The place is parsed as an Incident through parseTrafficIncident, and unlike the fuel, event
     * and generic branches no rating details are read, only the search filter.
     */
    public static PoiResult parseSimplePlace(DataNode node) {
        double distance = FloatAttributeWriter.parseDouble(node, "distance");
        DataNode placeNode = AnimationController.getOnlyChild(node, "place");
        Incident place = PlaceParser.parseTrafficIncident(placeNode);
        PoiResult result = new PoiResult(place, distance);
        PoiEntry.addSearchFilter(node, result);
        return result;
    }

    /**
     * Every weather attribute is optional. An absent one leaves the field as CurrentWeather or
     * DailyForecast set it up. Current conditions are set only when a weather-conditions child
     * exists. Forecasts are added in document order, and there may be none.
     */
    public static CouponOverlay parseWeatherPlace(DataNode node) {
        double distance = FloatAttributeWriter.parseDouble(node, "distance");
        DataNode placeNode = AnimationController.getOnlyChild(node, "place");
        WeatherForecasts weatherPlace = new WeatherForecasts();
        Place2 place = PlaceParser.parsePlace(placeNode);
        weatherPlace.copyFrom(place);
        // getOnlyChild is called only after hasChild confirms the element, so a place without
        // current conditions leaves the weather unset.
        if(AnimationController.hasChild(placeNode, "weather-conditions")) {
            DataNode conditionsNode = AnimationController.getOnlyChild(placeNode, "weather-conditions");
            CurrentWeather conditions = new CurrentWeather();
            if(conditionsNode.hasAttribute("temperature")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "temperature");
                conditions.temperature = value;
            }

            if(conditionsNode.hasAttribute("dew-point")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "dew-point");
                conditions.dewPoint = value;
            }

            if(conditionsNode.hasAttribute("rel-humidity")) {
                // Humidity, wind direction, condition code and visibility are read as long values,
                // while temperatures, speeds, pressure and amounts are read as doubles.
                long value = MapProjection.parseLongAttribute(conditionsNode, "rel-humidity");
                conditions.relativeHumidity = value;
            }

            if(conditionsNode.hasAttribute("wind-speed")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "wind-speed");
                conditions.windSpeed = value;
            }

            if(conditionsNode.hasAttribute("wind-direction")) {
                long value = MapProjection.parseLongAttribute(conditionsNode, "wind-direction");
                conditions.windDirection = value;
            }

            if(conditionsNode.hasAttribute("wind-gust")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "wind-gust");
                conditions.windGust = value;
            }

            if(conditionsNode.hasAttribute("pressure")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "pressure");
                conditions.pressure = value;
            }

            if(conditionsNode.hasAttribute("condition")) {
                String value = ParamUtil.getString(conditionsNode, "condition");
                conditions.condition = value;
            }

            if(conditionsNode.hasAttribute("condition-code")) {
                long value = MapProjection.parseLongAttribute(conditionsNode, "condition-code");
                conditions.conditionCode = value;
            }

            if(conditionsNode.hasAttribute("sky")) {
                String value = ParamUtil.getString(conditionsNode, "sky");
                conditions.sky = value;
            }

            if(conditionsNode.hasAttribute("ceiling")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "ceiling");
                conditions.ceiling = value;
            }

            if(conditionsNode.hasAttribute("visibility")) {
                long value = MapProjection.parseLongAttribute(conditionsNode, "visibility");
                conditions.visibility = value;
            }

            if(conditionsNode.hasAttribute("heat-index")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "heat-index");
                conditions.heatIndex = value;
            }

            if(conditionsNode.hasAttribute("wind-chill")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "wind-chill");
                conditions.windChill = value;
            }

            if(conditionsNode.hasAttribute("snow-depth")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "snow-depth");
                conditions.snowDepth = value;
            }

            if(conditionsNode.hasAttribute("max-temp-6hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "max-temp-6hr");
                conditions.maxTemp6hr = value;
            }

            if(conditionsNode.hasAttribute("max-temp-24hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "max-temp-24hr");
                conditions.maxTemp24hr = value;
            }

            if(conditionsNode.hasAttribute("min-temp-6hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "min-temp-6hr");
                conditions.minTemp6hr = value;
            }

            if(conditionsNode.hasAttribute("min-temp-24hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "min-temp-24hr");
                conditions.minTemp24hr = value;
            }

            if(conditionsNode.hasAttribute("precipitation-3hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "precipitation-3hr");
                conditions.precipitation3hr = value;
            }

            if(conditionsNode.hasAttribute("precipitation-6hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "precipitation-6hr");
                conditions.precipitation6hr = value;
            }

            if(conditionsNode.hasAttribute("precipitation-24hr")) {
                double value = FloatAttributeWriter.parseDouble(conditionsNode, "precipitation-24hr");
                conditions.precipitation24hr = value;
            }

            if(conditionsNode.hasAttribute("update-time")) {
                long value = MapProjection.parseLongAttribute(conditionsNode, "update-time");
                conditions.updateTime = value;
            }

            // Guarded by hasAttribute, so a missing offset is skipped here; text that is present
            // but not a decimal int still makes Integer.parseInt throw.
            if(conditionsNode.hasAttribute("utc-offset")) {
                String utcOffsetText = ParamUtil.getString(conditionsNode, "utc-offset");
                int utcOffset = Integer.parseInt(utcOffsetText);
                conditions.utcOffset = utcOffset;
            }

            weatherPlace.setWeather(conditions);
        }

        Enumeration forecasts = placeNode.getChildrenNamed("weather-forecast");
        if(forecasts != null) {
            while(forecasts.hasMoreElements()) {
                DataNode forecastNode = (DataNode)forecasts.nextElement();
                DailyForecast forecast = new DailyForecast();
                if(forecastNode.hasAttribute("date")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "date");
                    forecast.date = value;
                }

                if(forecastNode.hasAttribute("high-temperature")) {
                    double value = FloatAttributeWriter.parseDouble(forecastNode, "high-temperature");
                    forecast.highTemperature = value;
                }

                if(forecastNode.hasAttribute("low-temperature")) {
                    double value = FloatAttributeWriter.parseDouble(forecastNode, "low-temperature");
                    forecast.lowTemperature = value;
                }

                if(forecastNode.hasAttribute("relative-humidity")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "relative-humidity");
                    forecast.relativeHumidity = value;
                }

                if(forecastNode.hasAttribute("wind-speed")) {
                    double value = FloatAttributeWriter.parseDouble(forecastNode, "wind-speed");
                    forecast.windSpeed = value;
                }

                if(forecastNode.hasAttribute("wind-direction")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "wind-direction");
                    forecast.windDirection = value;
                }

                if(forecastNode.hasAttribute("precipitation-probability")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "precipitation-probability");
                    forecast.precipitationProbability = value;
                }

                if(forecastNode.hasAttribute("condition")) {
                    String value = ParamUtil.getString(forecastNode, "condition");
                    forecast.condition = value;
                }

                if(forecastNode.hasAttribute("condition-code")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "condition-code");
                    forecast.conditionCode = value;
                }

                if(forecastNode.hasAttribute("uv-index")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "uv-index");
                    forecast.uvIndex = value;
                }

                if(forecastNode.hasAttribute("uv-description")) {
                    String value = ParamUtil.getString(forecastNode, "uv-description");
                    forecast.uvDescription = value;
                }

                if(forecastNode.hasAttribute("sunrise")) {
                    String value = ParamUtil.getString(forecastNode, "sunrise");
                    forecast.sunrise = value;
                }

                if(forecastNode.hasAttribute("sunset")) {
                    String value = ParamUtil.getString(forecastNode, "sunset");
                    forecast.sunset = value;
                }

                if(forecastNode.hasAttribute("moonrise")) {
                    String value = ParamUtil.getString(forecastNode, "moonrise");
                    forecast.moonrise = value;
                }

                if(forecastNode.hasAttribute("moonset")) {
                    String value = ParamUtil.getString(forecastNode, "moonset");
                    forecast.moonset = value;
                }

                if(forecastNode.hasAttribute("moon-phase")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "moon-phase");
                    forecast.moonPhase = value;
                }

                if(forecastNode.hasAttribute("update-time")) {
                    long value = MapProjection.parseLongAttribute(forecastNode, "update-time");
                    forecast.updateTime = value;
                }

                weatherPlace.addWeatherForecast(forecast);
            }
        }

        // Weather results get only the distance and search filter; parseRating is not called for
        // them.
        CouponOverlay result = new CouponOverlay(weatherPlace, distance);
        PoiEntry.addSearchFilter(node, result);
        return result;
    }

    /**
     * A match without a search-filter child leaves the result's route untouched; otherwise a
     * PairList built from the filter node becomes the route. All place-parsing paths in this class
     * share it.
     */
    private static void addSearchFilter(DataNode node, SearchResult result) {
        DataNode filterNode = AnimationController.getOnlyChild(node, "search-filter");
        if(filterNode == null) {
            return;
        }

        PairList searchFilter = new PairList(filterNode);
        result.setRoute(searchFilter);
    }

    /**
     * Returns null when the match has no poi-content child; the premium-placement and enhanced-poi
     * flags are read from the match node itself before that check, and premium placement is stored
     * through setVisible.
     */
    private static PoiDetails parseRating(DataNode node) {
        PoiDetails details = null;
        boolean premiumPlacement = AnimationController.hasChild(node, "premium-placement");
        boolean enhancedPoi = AnimationController.hasChild(node, "enhanced-poi");
        DataNode contentNode = AnimationController.getOnlyChild(node, "poi-content");
        if(contentNode == null) {
            return details;
        }

        details = new PoiDetails();
        details.setEnhancedPoi(enhancedPoi);
        details.setVisible(premiumPlacement);
        String id = ParamUtil.getString(contentNode, "id");
        details.setID(id);
        // A missing formatted-text child reaches parseFormattedText as null, which returns null,
        // so the location may be null.
        DataNode formattedTextNode = AnimationController.getOnlyChild(contentNode, "formatted-text");
        FormattedTextList formattedText = SearchResultHandler.parseFormattedText(formattedTextNode);
        details.setLocation(formattedText);
        Enumeration pairs = contentNode.getChildrenNamed("pair");
        while(pairs.hasMoreElements()) {
            NameValuePair pair = SearchRequestXml.parsePair(((DataNode)pairs.nextElement()));
            details.addDataPair(pair);
        }

        // Marks the details as rated only when overall-rating exists; the average is narrowed to
        // float and the count to int, and the int cast keeps only the low 32 bits, so counts above
        // 2147483647 wrap.
        DataNode child = AnimationController.getOnlyChild(contentNode, "overall-rating");
        if(child != null) {
            details.markRated(true);
            double averageRating = NameValuePair.getDoubleProperty(child, "average-rating");
            details.setAverageRating(((float)averageRating));
            long ratingCount = MapProjection.parseLongAttribute(child, "rating-count");
            details.setRatingsCount(((int)ratingCount));
        }

        child = AnimationController.getOnlyChild(contentNode, "tagline");
        if(child != null) {
            // getStringOrEmpty gives an empty tagline when the tagline element lacks its text
            // attribute.
            String tagline = ParamUtil.getStringOrEmpty(child, "text");
            details.setTagline(tagline);
        }

        child = AnimationController.getOnlyChild(contentNode, "icon");
        if(child != null) {
            // An IOException from decoding is logged and does not stop the rest of the parse, so
            // the cookies below are still read.
            try {
                Base64Decoder decoder = Base64Decoder.getInstance();
                byte[] image = ParamUtil.getBytes(child, "image");
                decoder.decode(image, 0, image.length);
            }
            catch(IOException e) {
                Log2.logThrowable(e, 2199023255552L, ((byte)1));
            }
        }

        // The golden-cookie provider is stored as the icon and place-event-cookie as the banner;
        // parseProvider returns null for either one when its child is absent.
        KeyedPayload goldenCookie = PoiEntry.parseProvider(contentNode, "golden-cookie");
        details.setIcon(goldenCookie);
        KeyedPayload placeEventCookie = PoiEntry.parseProvider(contentNode, "place-event-cookie");
        details.setBanner(placeEventCookie);
        child = AnimationController.getOnlyChild(contentNode, "has-extended-details");
        return details;
    }

    /**
     * Puts each file child's raw data bytes into the container under its name attribute, in
     * document order.
     */
    private static void addFiles(DataNode node, ResultContainer results) {
        String name;
        Enumeration files = node.getChildrenNamed("file");
        while(files.hasMoreElements()) {
            DataNode fileNode = (DataNode)files.nextElement();
            name = ParamUtil.getString(fileNode, "name");
            results.putValue(name, fileNode.getAttribute("data"));
        }
    }

    /**
     * Treats every proxmatch as a fuel place, whether or not its place has fuel-product children.
     * The summary then marks products: one flagged average becomes the start link and one flagged
     * low the end link, and a product with both flags is passed to both setters.
     */
    public static ResultContainer parseProxmatch(DataNode node, ProximityPoiRequest request) {
        CouponRouteOverlay fuelResult;
        ResultContainer results = new ResultContainer();
        Enumeration matches = node.getChildrenNamed("proxmatch");
        int index = 0;
        while(matches.hasMoreElements()) {
            fuelResult = PoiEntry.parseFuelPlace(((DataNode)matches.nextElement()));
            // Postfix increment, so the first match gets position 0, the second 1, and so on.
            IndexCount searchInfo = PoiEntry.createSpec(request, index++);
            fuelResult.setSearchInfo(searchInfo);
            results.addResult(fuelResult);
        }

        if(AnimationController.hasChild(node, "fuel-price-summary")) {
            DataNode summaryNode = AnimationController.getOnlyChild(node, "fuel-price-summary");
            Enumeration products = summaryNode.getChildrenNamed("fuel-product");
            while(products.hasMoreElements()) {
                FuelSettings price = PriceInfo.parsePrice(((DataNode)products.nextElement()));
                if(price.isAverage()) {
                    results.setStartLink(price);
                }

                if(price.isLow()) {
                    results.setEndLink(price);
                }
            }
        }

        PoiEntry.addFiles(node, results);
        return results;
    }

    /**
     * With a fuel-price-summary child the whole node goes to parseProxmatch and this method's own
     * loop does not run.
     */
    public static ResultContainer parseProxmatchResults(DataNode node, ProximityPoiRequest request) {
        if(AnimationController.hasChild(node, "fuel-price-summary")) {
            return PoiEntry.parseProxmatch(node, request);
        }

        ResultContainer results = new ResultContainer();
        PoiEntry.parseProvider(node, "search-event-cookie");
        Enumeration matches = node.getChildrenNamed("proxmatch");
        int index = 0;
        while(matches.hasMoreElements()) {
            DataNode match = (DataNode)matches.nextElement();
            DataNode placeNode = AnimationController.getOnlyChild(match, "place");
            SearchResult result;
            // The choice is made per match: a place with at least one fuel-product child goes
            // through parseFuelPlace, any other becomes a plain SearchResult with the same rating
            // and filter handling.
            if(AnimationController.hasChild(placeNode, "fuel-product")) {
                result = PoiEntry.parseFuelPlace(match);
            }
            else {
                double distance = FloatAttributeWriter.parseDouble(match, "distance");
                Place2 place = PlaceParser.parsePlace(placeNode);
                SearchResult placeResult = new SearchResult(place, distance);
                placeResult.setEdge(PoiEntry.parseRating(match));
                PoiEntry.addSearchFilter(match, placeResult);
                // Unmappable and accuracy values are read but not stored.
                AnimationController.hasChild(match, "unmappable");
                if(match.hasAttribute("accuracy")) {
                    MapProjection.parseLongAttribute(match, "accuracy");
                }

                result = placeResult;
            }

            // The position counter counts every match of either kind, so fuel and plain results
            // share one sequence, e.g. 0 fuel, 1 plain, 2 fuel.
            IndexCount searchInfo = PoiEntry.createSpec(request, index++);
            result.setSearchInfo(searchInfo);
            results.addResult(result);
        }

        PoiEntry.addFiles(node, results);
        return results;
    }

    /**
     * Returns null when the named child is absent; otherwise pairs the provider-id string with the
     * raw state bytes, the same two attributes writeProvider emits.
     */
    public static KeyedPayload parseProvider(DataNode node, String name) {
        NamedBlob provider = null;
        DataNode providerNode = AnimationController.getOnlyChild(node, name);
        if(providerNode != null) {
            provider = new NamedBlob(ParamUtil.getString(providerNode, "provider-id"), providerNode.getAttribute("state"));
        }

        return provider;
    }

    /**
     * Mirrors parseProvider: a null provider writes nothing, otherwise a child element with the
     * given name carries provider-id and state under parent.
     */
    public static void writeProvider(XmlElement parent, KeyedPayload provider, String name) {
        if(provider == null) {
            return;
        }

        XmlElement providerNode = new XmlElement(name, parent);
        providerNode.putString("provider-id", provider.getKey());
        providerNode.putBytes("state", provider.getData());
    }

    /**
     * Returns null without a spelling-suggestion child; otherwise the suggestion wraps a PairList
     * built from that child's search-filter element.
     */
    public static PositionSerializer parseSpellingSuggestion(DataNode node) {
        PositionSerializer suggestion = null;
        DataNode suggestionNode = AnimationController.getOnlyChild(node, "spelling-suggestion");
        if(suggestionNode != null) {
            DataNode filterNode = AnimationController.getOnlyChild(suggestionNode, "search-filter");
            PairList searchFilter = new PairList(filterNode);
            suggestion = new PositionSerializer(searchFilter);
        }

        return suggestion;
    }

    /**
     * The index comes from the request and the count holds the match position, e.g. a request with
     * index 4 and the third match give index 4, count 2.
     */
    public static IndexCount createSpec(ProximityPoiRequest request, int position) {
        IndexCount searchInfo = new IndexCount();
        searchInfo.setIndex(request.getIndex());
        searchInfo.setCount(position);
        return searchInfo;
    }

    /**
     * Reads only the single proxmatch and its poi-content, and returns an empty container without
     * calling addFiles when either is missing. Pairs whose section equals "OpinionIndices" in any
     * letter case, e.g. "opinionindices", become opinion indices; every other pair is stored as
     * content. The caller's result object gets the record and is added to the container.
     */
    public static ResultContainer parseOpinions(DataNode node, SearchResult result) {
        ResultContainer results = new ResultContainer();
        DataNode matchNode = AnimationController.getOnlyChild(node, "proxmatch");
        if(matchNode == null) {
            return results;
        }

        DataNode contentNode = AnimationController.getOnlyChild(matchNode, "poi-content");
        if(contentNode == null) {
            return results;
        }

        String id = ParamUtil.getStringOrEmpty(contentNode, "id");
        PoiRecord2 record = new PoiRecord2(id);
        Enumeration pairs = contentNode.getChildrenNamed("pair");
        while(pairs.hasMoreElements()) {
            DataNode pairNode = (DataNode)pairs.nextElement();
            NameValuePair pair = SearchRequestXml.parsePair(pairNode);
            String section = pair.getLabel();
            if(!"OpinionIndices".equalsIgnoreCase(section)) {
                record.putContent(pair);
            }
            else {
                record.addOpinionIndex(pair);
            }
        }

        result.setTurn(record);
        results.addResult(result);
        PoiEntry.addFiles(node, results);
        return results;
    }

    public PoiEntry(Poi content) {
        super();
        // Starts with capacity 1; the Vector grows as parseEvent adds more performances.
        this.eventPerformances = new Vector(1);
        this.content = content;
    }

    public String getUrl() {
        return this.content.getUrl();
    }

    public boolean hasRating() {
        return this.content.hasRating();
    }

    public int getRatingStar() {
        return this.content.getRatingStar();
    }

    public String getMPAARating() {
        return this.content.getMPAARating();
    }

    /**
     * Returns the wrapped content's category, which parseContent fills from the formatted-text
     * child.
     */
    public FormattedTextList getFormattedText() {
        return this.content.getCategory();
    }

    public String getName() {
        return this.content.getName();
    }

    public String getFilter(String name) {
        return this.content.getFilter(name);
    }

    public int getEventPerformancesCount() {
        return this.eventPerformances.size();
    }

    /**
     * elementAt throws for any index outside 0 to getEventPerformancesCount() - 1.
     */
    public EventPerformance getEventPerformance(int index) throws IndexOutOfBoundsException {
        return (EventPerformance)this.eventPerformances.elementAt(index);
    }

    public void addEventPerformance(EventPerformance performance) {
        this.eventPerformances.addElement(performance);
    }
}
