package nav.sdk;

import java.util.Vector;

/**
 * One network location request of WifiCellLocator: the serving cell and the Wi-Fi access points
 * seen (or access points to report as moved), sent with the API key through a MapRequestHandler;
 * the reply goes to the NetworkLocationListener.
 */
final class RequestHandler {
    private final MapRequestHandler handler;
    private final RouteRequest2 params = new RouteRequest2();

    RequestHandler(NetworkLocationListener listener, String apiKey) {
        handler = new MapRequestHandler(listener);
        // RouteRequest2's first option flag sends the key and the moved access points.
        params.setAvoidHighways(true);
        params.setApiKey(apiKey);
    }

    final void setRequestParams(IntHolder cell) {
        params.addWaypoint(cell);
    }

    final void submit(String macAddress, int signalStrength) {
        params.addWaypoint(new WifiScanResult(macAddress, signalStrength));
    }

    final void setWifiRecords(Vector movedAccessPoints) {
        for (int i = 0; i < movedAccessPoints.size(); i++) {
            params.addMovedAccessPoint((Waypoint) movedAccessPoints.elementAt(i));
        }
    }

    final void startRequest() {
        handler.handleResult(params);
    }

    final boolean isRequestInProgress() {
        return handler.isRequestInProgress();
    }
}
