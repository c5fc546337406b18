/*
 * Route session built on TcpNetwork. The two-argument constructor passes false as the third
 * argument, and both constructors hand everything to the superclass unchanged.
 */
package nav.sdk;

public final class RouteSession extends TcpNetwork {
    public RouteSession(ComponentFactory componentFactory, PreferenceStore preferenceStore) {
        this(componentFactory, preferenceStore, false);
    }

    public RouteSession(ComponentFactory componentFactory, PreferenceStore preferenceStore, boolean z) {
        super(componentFactory, preferenceStore, z);
    }
}
