package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Abstract class that implements the NBRequest interface.
 * <p/>
 * User can extend this class and implement the
 * {@link AbstractRequestStarter#startRequest()} method to start the request.
 * </p>
 */
public abstract class AbstractRequestStarter implements NBRequest {
    /**
     * Starts the request.
     *
     * @throws IllegalStateException
     *
     */
    public abstract void startRequest() throws IllegalStateException;

    /**
     * Protected, so only subclasses that implement startRequest can be created.
     */
    protected AbstractRequestStarter() {}
}
