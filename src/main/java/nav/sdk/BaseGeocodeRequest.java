package nav.sdk;

import com.jalnetec.nb.NBRequest;

/**
 * Handle of a reverse geocode: start looks up the address at a point. start may throw
 * IllegalStateException.
 */
public abstract class BaseGeocodeRequest implements NBRequest {
    public abstract void start(GeoPoint3 point) throws IllegalStateException;

    /**
     * Protected, so only subclasses that implement start can be created.
     */
    protected BaseGeocodeRequest() {
    }
}
