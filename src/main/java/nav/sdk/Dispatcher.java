package nav.sdk;

/**
 * This is the base class for dispatching requests.
 */
public abstract class Dispatcher {
    /**
     * Created on first dispatch; every later call goes to the same instance.
     */
    private static Dispatcher instance;

    /**
     * This method is used to dispatch a request. It creates a
     * {@link RouteRequestWriter} on first use and delegates to
     * {@link #dispatchImpl(RouteState2, XmlElement, DisplaySettings)}.
     *
     * @param callback Callback passed to the implementation
     * @param filters Payload to send
     * @param props Attributes describing this request
     */
    public static void dispatch(RouteState2 callback, XmlElement filters, DisplaySettings props) {
        // The instance is never replaced once set, so every dispatch uses a RouteRequestWriter.
        if (instance == null) {
            instance = new RouteRequestWriter();
        }
        instance.dispatchImpl(callback, filters, props);
    }

    /**
     * This method is used to dispatch a request. It is called from
     * {@link #dispatch(RouteState2, XmlElement, DisplaySettings)} and must be
     * implemented by a subclass.
     *
     * @param callback Callback passed by the caller
     * @param request Payload to send
     * @param properties Attributes describing this request
     */
    protected abstract void dispatchImpl(RouteState2 callback, XmlElement request, DisplaySettings properties);
}
