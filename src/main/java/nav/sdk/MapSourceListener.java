package nav.sdk;

/**
 * Notified whenever a tile source is added, updated or removed.
 */
public interface MapSourceListener {
    void onSourceAdded(TileSource source);
    void onSourceUpdated(TileSource source);
    void onSourceRemoved(TileSource source);
}
