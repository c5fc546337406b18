package nav.sdk;

import com.jalnetec.nb.RequestListener;
import com.jalnetec.nb.RequestStatus;

/**
 * standard listener interface.
 */
public interface ResponseListener extends RequestListener {
    /**
     * Invoked when a request response has been received.
     *
     * @param response the response data
     * @param status RequestStatus
     */
    void onResponse(ResultSet2 response, RequestStatus status);
}
