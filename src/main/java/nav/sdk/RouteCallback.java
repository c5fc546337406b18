/*
 * A request listener with one added callback for route results.
 */
package nav.sdk;

import com.jalnetec.nb.RequestListener;

public abstract interface RouteCallback extends RequestListener
{
  public abstract void onRouteResult(StoreProvider provider, ResponseListener2 listener);
}
