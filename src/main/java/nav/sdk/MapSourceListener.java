package nav.sdk;

/**
 * Notified whenever the base map, route or traffic tile source arrives.
 */
public interface MapSourceListener {
    void onBaseMapSource(TileLayer2 source);
    void onRouteSource(TileLayer2 source);
    void onTrafficSource(TileLayer2 source);
}
