package nav.sdk;

// Base handler that receives a RouteState2
public abstract class ResponseHandler2 implements com.jalnetec.nb.NBRequest {

    protected ResponseHandler2() {
    }

    /**
     * Abstract, so only subclasses implementing handle can be created.
     */
    public abstract void handle(RouteState2 routeState);
}
