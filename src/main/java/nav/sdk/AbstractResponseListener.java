package nav.sdk;

/**
 * Abstract listener that receives a {@link LabeledItem} result.
 * <p/>
 * User can extend this class and implement the
 * {@link AbstractResponseListener#onItem(LabeledItem)} method to get the data
 * results for the request it's associated.
 * </p>
 */
public abstract class AbstractResponseListener extends AbstractResponseHandler {

    /**
     * Receives the result of the request.
     *
     * @param item The result of the request.
     * @throws IllegalStateException
     *
     */
    public abstract void onItem(LabeledItem item)
            throws IllegalStateException;

    /**
     * Protected, so only subclasses that implement onItem can be created.
     */
    protected AbstractResponseListener() {}
}
