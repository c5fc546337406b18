package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * A request handle that is started with its ContentHolder parameters.
 */
public interface ResultCallback3 extends NBRequest {
    /**
     * This method is called when the request is completed
     *
     * @param result ContentHolder object that contains the result
     */
    public void onResult(ContentHolder result);
}
