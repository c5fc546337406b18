/*
 * Builds and owns the per-session navigation objects and exposes them through getters. The private
 * constructor makes the route from value providers when they are given, and from media resources
 * otherwise. It then creates the marker, length calculator, flags, guidance tracker, state holder
 * and options. Last comes the maneuvers controller, seeded with the route state's destination and
 * route options. Several of these objects receive this context during construction, so they see a
 * partly built instance. The tile cache listener and the two flags are set later by callers.
 */
package nav.sdk;

public final class NavContext implements LocationSource {

    private DisplaySettings mapSettings;
    private EmptyMarker2 marker;
    private TripManeuvers mapController;

    private RouteLengthCalculator bundle;
    private RouteFlags dataHolder;
    private GuidanceTracker guidance;
    private RouteResult routeSet;

    private TileCache2 listener;
    private ReservedHolder sessionState;
    private RequestOptions eventQueue;
    private boolean flagA;
    private boolean flagB;

    private NavContext(RouteState2 routeState, DisplaySettings settings, MediaResources resources, ValueProvider[] providers) {
        this.mapSettings = settings;

        // Providers take precedence when non-null; each protected constructor passes null for the
        // other source, so only one source is supplied.
        if (providers != null) {
            this.routeSet = new Route(this, providers);
        } else {
            this.routeSet = new Route(this, resources);
        }

        this.marker = new EmptyMarker2();
        // The next objects receive this before construction ends. GuidanceTracker calls
        // getMapSettings at once, so mapSettings must remain the first field assigned.
        this.bundle = new RouteLengthCalculator(this);
        this.dataHolder = new RouteFlags();
        this.guidance = new GuidanceTracker(this);
        this.sessionState = new ReservedHolder();
        this.eventQueue = new RequestOptions();
        new Placeholder2();

        // The maneuvers controller is created after the route and guidance exist, and is then
        // given the destination and the route options.
        this.mapController = new TripManeuvers(this);
        this.mapController.setDestination(routeState.getDestination());
        this.mapController.setListener(routeState.getRouteOptions());
        new EmptyHolder();
    }

    protected NavContext(RouteState2 routeState, DisplaySettings settings, MediaResources resources) {
        this(routeState, settings, resources, (ValueProvider[]) null);
    }

    protected NavContext(RouteState2 routeState, DisplaySettings settings, ValueProvider[] providers) {
        this(routeState, settings, (MediaResources) null, providers);
    }

    public final DisplaySettings getMapSettings() {
        return this.mapSettings;
    }

    public final TripManeuvers getMapController() {
        return this.mapController;
    }

    public final RouteFlags getDataHolder() {
        return this.dataHolder;
    }

    /**
     * Returns the current guidance tracker, which setGuidance can replace.
     */
    public final GuidanceTracker getProvider() {
        return this.guidance;
    }

    /**
     * Returns the route built in the constructor; GuidanceTracker.toString reads the first leg
     * from it.
     */
    public final RouteResult getSettings() {
        return this.routeSet;
    }

    public final RouteLengthCalculator getBundle() {
        return this.bundle;
    }

    /**
     * Null until setListener is called, because the constructor never assigns it.
     */
    public final TileCache2 getListener() {
        return this.listener;
    }

    public final void setListener(TileCache2 listener) {
        this.listener = listener;
    }

    public final RequestOptions getEventQueue() {
        return this.eventQueue;
    }

    public final void setGuidance(GuidanceTracker tracker) {
        this.guidance = tracker;
    }

    public final boolean isFlagA() {
        return this.flagA;
    }

    public final void setFlagA(boolean b) {
        this.flagA = b;
    }

    public final boolean isFlagB() {
        return this.flagB;
    }

    public final void setFlagB(boolean b) {
        this.flagB = b;
    }
}
