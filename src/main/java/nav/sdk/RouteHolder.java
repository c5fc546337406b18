/*
 * Image options that also carry a single geo location, set and read directly.
 */
package nav.sdk;

public final class RouteHolder extends ImageOptions {
    private GeoLocation routeInfo;

    public final void setRouteInfo(GeoLocation key) {
        this.routeInfo = key;
    }

    public final GeoLocation getRouteInfo() {
        return this.routeInfo;
    }
}
