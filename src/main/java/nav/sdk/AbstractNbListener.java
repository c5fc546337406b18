package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * The abstract class implements the <code>NBRequest</code> interface.
 */
public abstract class AbstractNbListener implements NBRequest {
    public abstract void onPlace(PlaceParser place) throws IllegalStateException;

    /**
     * Protected, so only subclasses implementing onPlace can be created.
     */
    protected AbstractNbListener() {}
}
