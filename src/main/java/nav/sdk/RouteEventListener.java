package nav.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * RouteEventListener is an interface for listening to enter and exit events.
 *
 */
public interface RouteEventListener extends RequestListener {

    /**
     * Called on an enter event.
     *
     * @param waypoint
     */
    public void onEnter(LocationSource waypoint);

    /**
     * Called on an exit event.
     *
     * @param wayPoint
     */
    public void onExit(LocationSource wayPoint);

}
