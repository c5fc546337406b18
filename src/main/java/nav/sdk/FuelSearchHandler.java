/*
 * Routes request results by status. Status 31 is taken as a reply whose data is cast to
 * RouteResults and passed, along with the request cast to EventHandler, to the RouteListener2. Any
 * other status goes to the base adapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public final class FuelSearchHandler extends RequestEventAdapter {
    public FuelSearchHandler(RouteListener2 listener2) {
        super(listener2);
    }

    @Override
    public final void onResult(NBRequest request, int status, NBException err, int index, Object data2) {
        if (status == 31) {
            RouteResults results = (RouteResults) data2;
            EventHandler event = (EventHandler) request;
            String message = "FuelSearch got " + results.getResultCount() + " results.";
            // When no listener is set, a status-31 result is dropped and the base handler is not
            // called either.
            if (this.listener != null) {
                ((RouteListener2) this.listener).onResult(results, event);
                return;
            }
            return;
        }
        super.onResult(request, status, err, index, data2);
    }
}
