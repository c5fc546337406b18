/*
 * Routes request results by status. Status 14 is taken as a geocode reply whose data is cast to
 * ResultSet and passed, along with the request cast to AbstractNbListener, to
 * ResultListener2.onReply. Any other status goes to the base adapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public final class GeocodeHandler extends RequestEventAdapter {
    public GeocodeHandler(ResultListener2 listener2) {
        super(listener2);
    }

    @Override
    public final void onResult(NBRequest request, int status, NBException err, int index, Object data2) {
        if (status == 14) {
            ResultSet results = (ResultSet) data2;
            AbstractNbListener event = (AbstractNbListener) request;
            String message = "onGeocode: got " + results.getResultCount() + " results.";
            // When no listener is set, a status-14 result is dropped and the base handler is not
            // called either.
            if (this.listener != null) {
                ((ResultListener2) this.listener).onReply(results, event);
                return;
            }
            return;
        }
        super.onResult(request, status, err, index, data2);
    }
}
