package nav.sdk;

import com.jalnetec.nb.NBEventListener;

/**
 * The abstract class implements the <code>NBEventListener</code> interface.
 */
public abstract class AbstractNbListener implements NBEventListener {
    public abstract void onPlace(PlaceParser place) throws IllegalStateException;

    /**
     * Protected, so only subclasses implementing onPlace can be created.
     */
    protected AbstractNbListener() {}
}
