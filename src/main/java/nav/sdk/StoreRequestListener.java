/*
 * Sends status 90 results to the route callback as a store provider and the request; every other
 * status goes to the adapter's default handling.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

/**
* Delivers store results (status 90) to the route callback; other events
* get the default handling.
*/
public final class StoreRequestListener extends RequestEventAdapter {

   public StoreRequestListener(RouteCallback callback) {
       super(callback);
   }

   @Override
   public final void onResult(NBRequest r, int status, NBException e, int p, Object values) {
       if (status == 90) {
           // A status of 90 with values of another type throws ClassCastException here.
           StoreProvider stores = (StoreProvider)values;
           ResponseListener2 request = (ResponseListener2) r;
           
           StringBuffer message = new StringBuffer("StoreRequest: ");
           message.append("count - ").append(stores.getStoreCount()).append(" results;");
           String string = message.toString();
           
           // If no listener is set, the result is dropped without notice.
           if (listener != null) {
               ((RouteCallback)listener).onRouteResult(stores, request);
           }
       } else {
           super.onResult(r, status, e, p, values);
       }
   }
}
