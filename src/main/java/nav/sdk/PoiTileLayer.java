/*
 * A tile layer that loads and draws point-of-interest pin tiles for one POILayer, using the tile
 * manager and marker overlay of the owning MapContext. loadTiles takes the tile keys the marker
 * overlay shows for this layer and drops those outside the pin source's bounds. It builds a
 * request entry for each remaining key and appends the store's results to drawableTiles. Drawing
 * hands each payload that has data to drawTile, which feeds auto-pin data to the pin source, then
 * empties the list. setPOILayer must run before any load, draw or refresh check, since all of them
 * read poiSource, and the edit lock's zoom range gates both loading and refresh.
 */
package nav.sdk;

import android.graphics.Canvas;

import com.jalnetec.nb.NBException;
import com.alvatec.common.NBIContext;
import com.alvatec.map.android.POILayer;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Rectangle;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class PoiTileLayer extends TileLayer {
    private POILayer poiLayer;
    private PinLayer poiSource;

    public PoiTileLayer(NBIContext nc, String id, TileLayer parent, MapSettings cs) {
        super(nc, id, parent, cs);
    }

    public final void setPOILayer(POILayer layer) {
        poiLayer = layer;
        // The pin source is looked up by layer from the context's pin layers, which requires the
        // context to be a MapContext.
        poiSource = ((MapContext)getContext()).getPinLayers().getPinLayer(poiLayer);
    }

    /**
     * return TileSet
     * @return TileSet currently using
     */
    @Override
    public final TileManager getTileSet() {
        // Returns null while the layer has no context.
        TileManager tileSet = null;
        MapLayers genContext = getContext();
        MapContext context = (MapContext)genContext;
        if (context != null){
            tileSet = context.getTileManager();
        }
        return tileSet;
    }

    @Override
    public final MapViewport getMarkerLayer() {
        // Returns null while the layer has no context; loadTiles calls this without a check.
        MapViewport overlay = null;
        MapLayers genContext = getContext();
        MapContext context = (MapContext)genContext;
        if(context != null) {
            overlay = context.getMarkerOverlay();
        }
        return overlay;
    }

    @Override
    protected final void loadTiles(final boolean retry) throws NBException {
        // Outside the edit lock's zoom range nothing is loaded and the previous lists are kept;
        // without an edit lock there is no zoom limit.
        if (poiSource.getEditLock() != null
                && (getZoomLevel() < poiSource.getEditLock().getMinZoom()
                        || getZoomLevel()> poiSource.getEditLock().getMaxZoom())) {
            return;
        }

        // Both lists are emptied first, so each call rebuilds drawableTiles only from the keys
        // shown now.
        final Vector displayed = getMarkerLayer().getOverlays(this);
        tiles.removeAllElements();
        drawableTiles.removeAllElements();

        // The auto-pin cache is invalidated against every tile the tile set holds, before any new
        // request is built.
        poiSource.getAutoPinCache().invalidateMissing(getTileSet().getAllTiles());

        // tiles are handled in groups of two
        for (int js = 0; js < displayed.size(); js += 2) {
            // The store is fetched once per pair of keys and shared by both entries of the pair.
            final SearchResultProvider store = getTileStore();

            // The j < size bound stops the last group at one key when the count is odd.
            for (int j = js; j < js + 2 && j < displayed.size(); j++) {
                ItemList tilesList = new ItemList();
                final TileKey2 k = (TileKey2)displayed.elementAt(j);
                BoundingBox poiBounds = null;
                // The bounds test only applies when the pin source has bounds; with none, every
                // shown key is kept.
                if((poiBounds = poiSource.getBounds()) != null) {
                    final double[] from = new double[]{0.0, 0.0, 0.0, 0.0};
                    final double[] to = new double[]{0.0, 0.0, 0.0, 0.0};
                    GeoResult.tileBounds(k.getTx(), k.getTy(), k.getTz(), from, to);
                    boolean isPoiInTile = false;
                    // A strict overlap test between the source's bounding box and the tile's
                    // extent, so a box that only touches a tile edge skips that tile.
                    if(((poiBounds.getPoint1().getLongitude() < to[2] &&
                            poiBounds.getPoint2().getLongitude() > to[0]) &&
                            (poiBounds.getPoint1().getLatitude() > from[2] &&
                            poiBounds.getPoint2().getLatitude() < from[0]))) {
                            isPoiInTile = true;
                    }

                    if(!isPoiInTile) {
                        continue;
                    }
                }

                // A key for which buildTileEntry returns null adds nothing.
                final TileKey tile = buildTileEntry(k);
                if (tile != null) {
                    tile.setLocale(((AppRuntime)getNBIContext().getInternalObject()).getLocale());
                    tile.setSource(poiSource.getEditLock());
                    tile.setFlags(refreshInterval);
                    // The tag carries the request parameters the context builds from the listener,
                    // layer, tile position, zoom, bit string, size and user data.
                    tile.setTag(getContext().getParameters(poiSource.getUserParameterListener(), poiLayer,
                            tile.getX(), tile.getY(), tile.getZoom(), tile.getBitString(), tile.getSize(), poiSource.getUserData()));
                    tilesList.addItem(tile);
                    // Each lookup is made with a list holding just this one tile, and its results
                    // are appended to drawableTiles.
                    drawableTiles.addAll(store.findResults(tilesList));
                }
            }
        }
    }

    @Override
    protected final void update(final boolean retry) {
        try {
            // A hidden layer loads nothing; an NBException from loading is logged here instead of
            // reaching the caller.
            if (!isVisible()) {
                return;
            }
            loadTiles(retry);
        } catch (NBException exc) {
            Log2.error(exc);
        }
    }

    private void drawCachedTiles(final Canvas c, final Rectangle viewport) {
        for (int i = 0; i < drawableTiles.size(); ++i) {
            final EncodedPayload tile = (EncodedPayload)drawableTiles.elementAt(i);

            final byte[] image = tile.getData();
            // Only payloads with at least one byte are drawn; null or empty data is logged with
            // the tile's position.
            if ((image != null) && (image.length > 0)) {
                drawTile(c, tile);
            } else {
                final TileKey k = tile.getSource();
                Log2.logAt("at TileLayer.draw, Drawing from cached tiles, TILE IS NULL; map type:" + getTileType() +
                        ", x:" + k.getX() + ", y:" + k.getY() + ", z:" + k.getZoom() + ", pri:"  + k.getScale(), 0x10000000L, (byte)8);
            }
       }
        // Emptying the list means a loaded set is drawn once; later draws show nothing until
        // loadTiles runs again.
        drawableTiles.removeAllElements();
    }

    @Override
    public final void draw(Canvas c, Rectangle viewport, boolean archive) {
        if (!isVisible()) {
            return;
        }

        // Nothing is drawn while the context animates; drawTiles below omits this check.
        if (((MapContext)getContext()).isAnimating()) {
            return;
        }

        if (isDrawEnabled()) {
            drawCachedTiles(c, viewport);
        }
    }

    @Override
    public final void drawTiles(Canvas c, Rectangle viewport) {
        if (!isVisible()) {
            return;
        }

        if (isDrawEnabled()) {
            drawCachedTiles(c, viewport);
        }
    }

    @Override
    public final synchronized void drawTile(final Canvas c, final EncodedPayload tile) {
        if (!isVisible()) {
            return;
        }

        final TileKey key = tile.getSource();
        if (key == null) {
            return;
        }

        // Every tile-set key matching this payload's x, y, zoom and size is visited.
        final List tkeys = getTileSet().getTilesByKey(TileKey2.buildKey(key.getX(), key.getY(), key.getZoom(), key.getSize()));
        if (tkeys == null) {
            return;
        }

        for (Iterator j = tkeys.iterator(); j.hasNext(); ) {
            final TileKey2 tk = (TileKey2)j.next();
            // Only payloads of type "auto_pin" whose source is the current edit lock are used;
            // others are ignored.
            if ((tk != null) && "auto_pin".equals(key.getType()) &&
                key.getSource() == poiSource.getEditLock()) {
                final byte[] data = tile.getData();
                if (data == null) {
                    continue;
                }

                // The payload is attached to the matching key and its bytes are parsed into pins
                // by the pin source.
                tk.putEntry(this, tile);
                poiSource.loadAutoPins(tk, data);
            }
        }
    }

    @Override
    public final boolean needsRefresh() {
        // A refresh interval of 0 turns refreshing off.
        if (refreshInterval == 0) {
            return false;
        }

        if (!isVisible()) {
            return false;
        }

        // Outside the edit lock's zoom range no refresh is requested, matching the early return in
        // loadTiles.
        if (poiSource.getEditLock() != null
                && (getZoomLevel() < poiSource.getEditLock().getMinZoom() || getZoomLevel() > poiSource.getEditLock().getMaxZoom())) {
            return false;
        }

        // A refresh is due 10,000 ms before the interval ends: with a 60,000 ms interval, 50,000
        // ms after the last load.
        return (lastLoadTime + refreshInterval - 10000) < System.currentTimeMillis();
    }

    @Override
    public final boolean stopLoading() {
        // Loaded auto pins are reset as well, and the result is always true.
        super.stopLoading();
        poiSource.resetAutoPins();
        return true;
    }
}
