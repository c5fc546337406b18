/*
 * Runs one route request at a time and turns the server reply into navigation state for a
 * listener. handle stores the RouteState2 and starts a RouteCommandHandler that reports back
 * through this object. handleRouteResponse builds a new NavContext, parses the Route into it,
 * adjusts it and passes it to the listener through onEnter or onExit. The transaction callbacks
 * clear requestInProgress and then either report to the listener or, for some staged requests,
 * resubmit the same request through retryRequest. State kept between replies includes the previous
 * NavContext, a saved NavContext for staged routes and a retry counter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A wrapper around a {@link RouteCommandHandler RouteCommandHandler} to fully process the route request.
 */
public final class RouteRequest3 extends ResponseHandler2
        implements TransactionListener {

    /**
     * Display options given at construction; they go to each RouteCommandHandler and NavContext,
     * and supply the speed factor and maximum distance.
     */
    private DisplaySettings routeOptions;
    /**
     * Specified route request event listener.
     */
    private RouteEventListener callback;
    private RouteCommandHandler worker;
    private RouteState2 request;
    /**
     * Guards handle against overlapping requests. It is set just before the worker starts and
     * cleared by a successful cancel, by each transaction callback, and by an accepted staged
     * route.
     */
    private volatile boolean requestInProgress;
    /**
     * The Route from the most recent reply; retryRequest gives it back to the request through
     * setNavResult before resubmitting.
     */
    private Route tripPlan;
    private com.jalnetec.nb.NavEngine engine;
	private MediaResources resources;
	private ValueProvider[] resourceArray;

	/**
     * Construct the request helper object
     * 
     * @param listener      The listener to get called when route request complete or error
     * @param engine        The engine object kept with this request
     * @param options       Route request options
     * @param resourceArray The resources to be used during the lifetime of the route request
     * @param resources     Ignored; the media resources are always left unset
     */
    private RouteRequest3(final RouteEventListener listener, com.jalnetec.nb.NavEngine engine,
                   final DisplaySettings options, ValueProvider[] resourceArray,
                   final MediaResources resources) {
        this.callback = listener;
        this.routeOptions = options;
        this.engine = engine;
        this.resourceArray = resourceArray;
        this.resources = null;
    }


    /**
     * Construct the request helper object
     * 
     * @param listener      The listener to get called when route request complete or error
     * @param engine        The engine object kept with this request
     * @param options       Route request options
     * @param resourceArray The resources to be used during the lifetime of the route request
     */
    public RouteRequest3(final RouteEventListener listener, com.jalnetec.nb.NavEngine engine, final DisplaySettings options,
    		ValueProvider[] resourceArray) {
        this(listener, engine, options, resourceArray, null);
    }

    /**
     * Cancel the current route request
     */
    public final void cancelRequest() {
        // Only a successful worker.cancel clears the flag; if cancel returns false, the request
        // stays marked as in progress.
        if (requestInProgress) {
            if (worker.cancel()) {
                requestInProgress = false;
            }
        }
    }

    public final boolean isRequestInProgress() {
        return requestInProgress;
    }

    /**
     * retryRequest calls this again. Every failure callback clears requestInProgress before it
     * retries, so a retry passes the check below.
     */
    @Override
    public final void handle(final RouteState2 requestState) {
        if (requestInProgress) {
            throw new IllegalStateException("Another request is in progress!");
        }

        int engid = 0;

        this.request = requestState;

        // A finished request marks the coming reply as a refresh, which handleRouteResponse
        // reports through onExit instead of onEnter.
        refreshRequest = this.request.isFinished();
        // Trace setting settingKey17 makes the route staged. That controls how savedState pairs
        // replies and whether onError and onComplete may retry.
        stagedRoute = requestState.getTrace()
                .getSetting(ProfileSettings.settingKey17);

        // The listener hears of the start before the worker exists or the flag is set, so an
        // exception thrown here leaves no request in progress.
        callback.onRequestStart(this);
        worker = new RouteCommandHandler(this.request, this, routeOptions);
        requestInProgress = true;
        if (FeatureFlags.qaLogging) {
            ConfigWriter.write(requestState.getPhase(),
                    requestState.getCurrentLocation().getLatitude(),
                    requestState.getCurrentLocation().getLongitude(),
                    requestState.getDestination().getLocation().getLatitude(),
                    requestState.getDestination().getLocation().getLongitude(),
                    requestState.getRouteOptions());

            if (requestState.getState() != 0) {
                ConfigWriter.write(engid, (byte) requestState.getState());
            }

            // The last logged value is computed only for a positive speed factor: the factor times
            // 3600 is passed with 1609 to MathUtil.roundToMiles; otherwise 0 is logged.
            boolean debugRif = routeOptions.getSpeedFactor() > 0.0F;

            ConfigWriter.write(requestState.getTrace()
                            .getSetting(ProfileSettings.settingKey22),
                    requestState.getRouteOptions().getRouteType(),
                    requestState.getRouteOptions().getAvoidFeatures(),
                    (byte) requestState.getRouteOptions().getVehicleType(),
                    requestState.getRouteOptions().getAvoidOther(),
                    routeOptions.getDisplayMode(),
                    (byte) requestState.getRouteOptions().getTimeOption(),
                    debugRif,
                    debugRif ? (int) MathUtil.roundToMiles((long) (routeOptions.getSpeedFactor() * 3600.0f), 1609L) : 0);
        }
        // The worker starts last, after the request, the flags and the QA log entries are in
        // place.
        worker.start();
    }

	private boolean responsePending = false;
    private boolean refreshRequest = false;

    private NavContext savedState;
    private NavContext previousState;

    private boolean stagedRoute = false;

    /**
     * Counts retries since the last parsed reply. The failure callbacks pre-increment it and retry
     * only while it stays below 4: failures one to three give counts 1, 2 and 3 and retry, and the
     * fourth gives 4 and is reported.
     */
    private int retryCount = 0;

    private void retryRequest() {

        // Resubmits only when the request carries a non-empty payload; otherwise this call does
        // nothing.
        if (request != null && request.getPayload() != null && request.getPayload().length > 0) {
            request.setNavResult(tripPlan);
            handle(request);
        }
    }

    /**
     * Sets up the route state with the reply data from the server.
     * 
     * @param ctx the route reply
     */
    public final void handleRouteResponse(final DataNode ctx) {
        // A parsed reply resets the counter, so later failures get their own three retries.
        retryCount = 0;

        final NavContext newState;

        // With a non-null resourceArray the context is built from it; otherwise from resources,
        // which the constructor always leaves null.
        if (resourceArray != null
		) {
            newState = new NavContext(request, routeOptions,
            		resourceArray
            );
        } else {
            newState = new NavContext(request, routeOptions, resources);
        }

        // Provider state from the last reply's context is copied into the new one, and the new one
        // becomes the previous context for the next reply.
        if (previousState != null) {
            DebugLog.logTrace("Preserving old Navigation State from previous trip");
            newState.getProvider().copyStateFrom(previousState.getProvider());
        }

        previousState = newState;
        
        if (request.isNotified()) {
            newState.setFlagA(true);
        }
        
        newState.setListener((TileCache2) AppConfig.getInstance()
                .getContext());

        // getSettings of the new context is cast to Route; the reply is parsed into it, and later
        // steps read and adjust this same object.
        tripPlan = (Route) newState.getSettings();
        tripPlan.parseNavReply(ctx, newState, request);

        // The traffic, camera, staging, detour and total steps below run only when getRouteError
        // returns 3000; other codes go straight to the listener notification.
        if (tripPlan.getRouteError() == 3000) {

            // A traffic-record-identifier child with a value attribute yields a TrafficRecord, and
            // its identifier is stored through TrafficState.setRecordId.
            DataNode trafficNode = AnimationController.getOnlyChild(ctx, "traffic-record-identifier");
            if (trafficNode != null && trafficNode.hasAttribute("value")) {
                TrafficRecord record = new TrafficRecord(ctx, newState, ParamUtil.getString(trafficNode, "value"));
                TrafficState.setRecordId(record.getIdentifier());
            }

            // Speed-camera places are read from the reply only when the request's time option is
            // 1.
            if (request.getRouteOptions().getTimeOption() == 1) {
                Vector cameras = new Vector();
                DataNode camerasNode = AnimationController.getOnlyChild(ctx, "speed-cameras");
                Enumeration places;
                if (camerasNode != null && (places = camerasNode.getChildrenNamed("place")) != null) {
                    while (places.hasMoreElements()) {
                        cameras.addElement(PlaceParser.parsePlace((DataNode) places.nextElement()));
                    }
                }
                newState.getDataHolder();
                if (cameras != null && cameras.size() > 0) {
                    new SpeedCameraSet();
                    cameras.elementAt(0);
                }
            }

            // Staged replies come in pairs: the first stores its context in savedState; the next
            // takes guidance, event queue and route data from it and clears savedState.
            if (stagedRoute) {
                if (savedState != null) {
                    newState.setGuidance(savedState.getProvider());
                    newState.getProvider().setSession(newState);
                    newState.getEventQueue().copyFrom(savedState.getEventQueue());
                    ((Route) newState.getSettings()).copyFrom((Route) savedState.getSettings());

                    savedState = null;
                } else {
                    savedState = newState;
                }
            }
            
            if (request.getSession() != null) {
            	newState.getProvider().setPosition(request.getSession().getPosition());
            }

            // Same as !stagedRoute || request.isActive(): each unstaged reply, and a staged one
            // only while the request is active, gets a dirty event queue and detour values.
            if ((stagedRoute && request.isActive()) || !stagedRoute)
            {
                newState.getEventQueue().setDirty(true);
                Route trip = (Route)newState.getSettings();
                if (trip != null)
                {
                    double minLat = 0, minLon = 0;
                    double startLat = 0, startLon = 0, DR = -1;

                    // The start is the session's current position if there is one, else the
                    // request origin; with neither, it stays at 0,0.
                    if (request.getSession() != null && request.getSession()
                            .getPosition() != null) {
                        startLat = request.getSession()
                                .getPosition().getLatitude();
                        startLon = request.getSession()
                                .getPosition().getLongitude();
                    } else if (request.getOrigin() != null) {
                        startLat = request.getOrigin().getLocation().getLatitude();
                        startLon = request.getOrigin().getLocation().getLongitude();
                    }

                    DeltaTrack origin;
                    // The route's first point is the first point of leg 0's track, when that track
                    // has any points.
                    if (trip != null && trip.getLegCount() > 0
                            && (origin = trip.getLeg(0).getElement()) != null && origin.getCount() > 0) {
						minLat = origin.getLatitude(0);
						minLon = origin.getLongitude(0);
                    }

                    // Any zero coordinate counts as missing and leaves DR at -1. Otherwise, with a
                    // max distance of 5000, a distance of 2000 gives max(3000, 5000) = 5000 and a
                    // distance of 4000 gives 6000.
                    if (startLat != 0 && startLon != 0 && minLat != 0 && minLon != 0) {
                        double distance = GeoResult.distance(startLat, startLon, minLat, minLon, null);
                        DR = Math.max(distance * 1.5, routeOptions.getMaxDistance());
                        if (FeatureFlags.qaLogging) {
                            ConfigWriter.write(minLat, minLon, DR, distance);
                        }
                    }

                    trip.setDetourFactor(DR);
                    // The first route point's latitude and longitude are stored through
                    // setSpeedLimit and setMaxSpeed; both are 0 when the route has no points.
                    trip.setSpeedLimit(minLat);
                    trip.setMaxSpeed(minLon);
                }
            }

            tripPlan.computeTotals();
            tripPlan.mergeManeuvers();
            if (FeatureFlags.qaLogging) {
                ConfigWriter.write(tripPlan.getRouteID());
                ConfigWriter.write("start", tripPlan.getStart());
                ConfigWriter.write("dest", tripPlan.getEnd());

                double startLat;
                double startLon;

                Place2 start = tripPlan.getStart();

                // When the route has no start place, the request's current location is logged as
                // the start.
                if (start == null) {
                    startLat = request.getCurrentLocation().getLatitude();
                    startLon = request.getCurrentLocation().getLongitude();
                } else {
                    startLat = start.getLocation().getLatitude();
                    startLon = start.getLocation().getLongitude();
                }

                ConfigWriter.write(startLat, startLon,
                        tripPlan.getEnd().getLocation().getLatitude(),
                        tripPlan.getEnd().getLocation().getLongitude(),
                        HashCodec.toHex(tripPlan.getRouteID()),
                        (byte) (tripPlan.isLastManeuverArrival() ? 1 : 0));
            }
        }

        // A new route goes to onEnter and a refresh goes to onExit. flagB is false for unstaged
        // routes; for staged routes it is true unless the last maneuver is an arrival.
        if (!refreshRequest) {
            if (!stagedRoute) {
            	newState.setFlagB(false);
            } else {
            	newState.setFlagB(!tripPlan.isLastManeuverArrival());
            }

            callback.onEnter(newState);
            if (stagedRoute) {
                // An active staged request with flagB set stores the route ID as payload, becomes
                // inactive and is no longer in progress; otherwise any stored payload is cleared
                // and the request is made active again.
                if (request.isActive() && newState.isFlagB()) {
                    request.setPayload(tripPlan.getRouteID());
                    request.setActive(false);
                    requestInProgress = false;
                } else if (request.getPayload() != null) {
                    request.setPayload((byte[]) null);
                    request.setActive(true);
                }
            }
        } else
        	{
            callback.onExit(newState);
        }
        // The request state returns to 0 only after the listener has been told, for both new and
        // refreshed routes.
        responsePending = false;
        request.setState(0);
        
        // Analytics are recorded only for a 3000 reply while setting 14 is enabled; the event is
        // logged with the fixed values 0 and 0.0f.
        if (tripPlan.getRouteError() == 3000 
        		&& AppConfig.getInstance().getSettings().isEnabled(14))
        {
            Analytics.recordRouteReply((int)tripPlan.getLegTime(0), (float)tripPlan.getTotalDistance());
        	LocationSource source = newState;
        	String eventName = "new-route";
        	if (source != null && source.getProvider() != null)
        	{
        		source.getProvider();
        		source.getProvider();
	            float lat = (float) 0.0;
        		int col = (int) 0L;
	
	            Analytics.recordEvent(eventName, col, lat);
        	}
        }
    }

    /**
     * Called when the route request is cancelled; notifies the listener.
     */
    public final void onStart(final Transaction t) {
        // Clears the flag and tells the listener of a cancellation, without touching the retry
        // counter or the request.
        requestInProgress = false;
        if (callback != null) {
            callback.onRequestCancelled(this);
        }
    }

    /**
     * Called when the route request completes successfully; notifies the listener.
     */
    public final void onResult(final Transaction t, final DataNode ctx) {
        try {
            // The flag is cleared before the listener runs. An exception from onRequestComplete is
            // logged on channel 1024 and reported back to the listener as an NE_INTERNAL_ERROR.
            requestInProgress = false;

            if (callback != null) {
                callback.onRequestComplete(this);
            }
        } catch (Exception e) {
            Log2.logAt("Internal Exception on route handling", 1024L, (byte) 2);
            Log2.logThrowable(e, 1024L, (byte) 2);
            if (callback != null) {
                callback.onRequestError(new NBException(NBException.NE_INTERNAL_ERROR, e), this);
            }
        }
    }

    /**
     * Called when the route request failed with errors. The request is retried
     * up to three times where allowed.
     */
    public final void onError(final Transaction t, final NBException ex) {
        requestInProgress = false;

        // The error goes straight to the listener when the request is finished, not staged, or
        // active; only an unfinished, inactive staged request can reach the retry below.
        if (callback != null && (request.isFinished() || !request.getTrace()
                .getSetting(ProfileSettings.settingKey17) || request.isActive())) {
            callback.onRequestError(ex, this);
            return;
        }

        if (!request.isActive() && ++retryCount < 4) {
            retryRequest();
            return;
        }

        // Reached after the third retry has failed; the listener gets the original exception
        // tagged with custom data 3001.
        if (callback != null) {
            ex.setCustomData(new Integer(3001));
            callback.onRequestError(ex, this);
        }
    }

    /**
     * Called when the progress of the request has been updated.
     */
    public final void onProgress(final Transaction t, final int ratio) {
        if (callback != null) {
            callback.onRequestProgress(ratio, this);
        }
    }

    /**
     * Called when the request has timed out. The request is retried up to
     * three times where allowed.
     */
    public final void onComplete(final Transaction t) {
        requestInProgress = false;
        
        // Same split as onError, except that a finished request is not reported at once; an
        // unstaged or active request is reported as timed out.
        if (callback != null && (!request.getTrace()
                .getSetting(ProfileSettings.settingKey17) || request.isActive())) {
            callback.onRequestTimedOut(this);
            return;
        }

        if (!request.isActive() && ++retryCount < 4) {
            retryRequest();
            return;
        }

        // After the retries run out, the listener gets an NE_ROUTE_TIMEOUT error tagged 3001
        // through onRequestError, not onRequestTimedOut.
        if (callback != null) {
            NBException ex = new NBException(NBException.NE_ROUTE_TIMEOUT);
            ex.setCustomData(new Integer(3001));
            callback.onRequestError(ex, this);
        }
    }

}
