package nav.sdk;

import com.jalnetec.nb.RequestListener;
import com.jalnetec.nb.NBRequest;

/**
 * standard listener interface.
 */
public interface ResponseListener extends RequestListener {
    /**
     * Invoked when a request response has been received.
     *
     * @param response the response data
     * @param status NBRequest
     */
    void onResponse(ResultSet2 response, NBRequest status);
}
