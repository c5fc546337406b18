package nav.sdk;

/**
 * Base class for response handlers.
 * <p>
 * 
 */
public abstract class AbstractResponseHandler implements com.jalnetec.nb.NBRequest {
    protected boolean requestInProgress;

    protected AbstractResponseHandler() {
        super();
    }

    /**
     * Null when the response has no iter-result child or that child has no state.
     */
    protected static Object getIterResultState(DataNode response) {
        DataNode iterResult = AnimationController.getOnlyChild(response, "iter-result");
        return (iterResult != null ? iterResult
                .getAttribute("state") : null);
    }

    /**
     * A response without iter-result counts as exhausted, so paging stops.
     */
    protected static boolean isExhausted(DataNode response) {
        DataNode iterResult = AnimationController.getOnlyChild(response, "iter-result");
        return (iterResult != null ? AnimationController.getOnlyChild(iterResult, "exhausted") != null
                : true);
    }
    
    /**
     * Returns if the request is in progress.
     * 
     * @return true if the request is in progress.
     */
    public boolean isRequestInProgress() {
        return requestInProgress;
    }
}
