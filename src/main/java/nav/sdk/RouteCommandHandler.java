/*
 * Request handler for the nav command. writeRequest fills the outgoing element through
 * Dispatcher.dispatch from the route session and display settings. Every response event is
 * forwarded to the RouteRequest3 callbacks given at construction: start, error, progress and
 * complete pass straight through with their arguments, and only onResult does extra work.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class RouteCommandHandler extends BaseRequest {
    private RouteState2 session;
    private RouteRequest3 callbacks;
    private DisplaySettings routeOptions;

    public RouteCommandHandler(RouteState2 routeState2, RouteRequest3 routeRequest, DisplaySettings displaySettings) {
        this.session = routeState2;
        this.callbacks = routeRequest;
        this.routeOptions = displaySettings;
    }

    @Override
    protected final String getCommandName() {
        return "nav";
    }

    @Override
    public final void writeRequest(XmlElement dataNode) {
        // Only references to the session and settings are kept, so changes made to those objects
        // before the request is written are included in it.
        Dispatcher.dispatch(this.session, dataNode, this.routeOptions);
    }

    /**
     * handleRouteResponse runs before onResult, so route data is handled before the general
     * result callback.
     */
    public final void onResult(Transaction transaction, DataNode dataNode) {
        this.callbacks.handleRouteResponse(dataNode);
        this.callbacks.onResult(transaction, dataNode);
    }

    @Override
    public final void onStart(Transaction transaction) {
        this.callbacks.onStart(transaction);
    }

    @Override
    public final void onError(Transaction transaction, NBException nBException) {
        this.callbacks.onError(transaction, nBException);
    }

    @Override
    public final void onProgress(Transaction transaction, int i) {
        this.callbacks.onProgress(transaction, i);
    }

    @Override
    public final void onComplete(Transaction transaction) {
        this.callbacks.onComplete(transaction);
    }
}
