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
           // The casts throw unless values is a StoreProvider and r a ResponseListener2.
           StoreProvider p2s = (StoreProvider)values;
           ResponseListener2 nl1 = (ResponseListener2) r;
           StoreProvider q2s = p2s;
           
           StringBuffer b9 = new StringBuffer("StoreRequest: ");
           b9.append("count - ").append(q2s.getStoreCount()).append(" results;");
           String string = b9.toString();
           
           // With no listener the result is dropped.
           if (listener != null) {
               ((RouteCallback)listener).onRouteResult(q2s, nl1);
           }
       } else {
           super.onResult(r, status, e, p, values);
       }
   }
}
