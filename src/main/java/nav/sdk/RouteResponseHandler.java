package nav.sdk;

import com.alvatec.map.route.RouteListener;
import com.alvatec.map.route.RouteRequest;

public final class RouteResponseHandler extends NbiListenerAdapter implements RouteEventListener {
    public RouteResponseHandler(RouteRequest routeRequest, RouteListener listener) {
        super(routeRequest, listener);
    }

    /**
     * Wraps the source's settings in a RouteResult and reports it with the request given at
     * construction.
     */
    @Override
    public final void onEnter(LocationSource source) {
        ((RouteListener) mListener).onRoute(new RouteResult(source.getSettings()), (RouteRequest) mRequest);
    }

    @Override
    public final void onExit(LocationSource source) {
    }
}
