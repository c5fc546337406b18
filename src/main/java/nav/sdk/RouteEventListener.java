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
     * @param source
     */
    public void onEnter(LocationSource source);

    /**
     * Called on an exit event.
     *
     * @param source
     */
    public void onExit(LocationSource source);

}
