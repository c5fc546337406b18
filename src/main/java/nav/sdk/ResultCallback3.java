package nav.sdk;

import com.jalnetec.nb.RequestListener;

/**
 * Adds a typed result callback to the request listener events.
 */
public interface ResultCallback3 extends RequestListener {
    /**
     * This method is called when the request is completed
     *
     * @param result ContentHolder object that contains the result
     */
    public void onResult(ContentHolder result);
}
