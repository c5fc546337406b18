/*
 * Passes upload request events to a listener. Event 85 delivers its data as a URL string to
 * uploadComplete with status 0; every other event goes to the base adapter.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBRequest;

public final class UploadHandler extends RequestEventAdapter {

    public UploadHandler(UploadListener listener) {
        super(listener);
    }

    @Override
    public final void onResult(NBRequest nbReq,
                         int event,
                         NBException exception,
                         int percentComplete,
                         Object data) {

        // Upload completed event.
        if (event == 85) {
            String url = (String)data;
            // Both casts run even when no listener is set, so other data or request types fail
            // here.
            AbstractRequestStarter amsReq = (AbstractRequestStarter)nbReq;
            if (super.listener != null) {
                ((UploadListener) super.listener).uploadComplete(url, 0, amsReq);
            }
        } else {
            super.onResult(nbReq, event, exception, percentComplete, data);
        }
    }
}
