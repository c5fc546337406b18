/*
 * Extends RequestListener with a callback that delivers route results together with an
 * EventHandler.
 */
package nav.sdk;

import com.jalnetec.nb.RequestListener;

public interface RouteListener2 extends RequestListener
{
    public abstract void onResult(RouteResults route, EventHandler routeStatus);
}
