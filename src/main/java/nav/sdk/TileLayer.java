/*
 * A map layer element that loads tile images for the current view and draws them on a canvas.
 * loadTiles asks the tile request manager for the view's tile keys and skips keys outside the
 * optional geographic bounds; the whole load is skipped when the zoom is outside the map type's
 * range. For each kept key it builds a TileKey, and when asynchronous it collects the tile store's
 * results in drawableTiles. draw and drawTiles then decode each collected payload into bitmaps at
 * the matching tile positions and empty the list. Tile set, tile store, decode options and bitmap
 * config come from the parent chain, while tile type, API key, language and the draw and cache
 * flags are kept in the MapSettings object.
 */
package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.jalnetec.nb.NBException;
import com.alvatec.common.NBIContext;
import com.alvatec.map.android.MapLayer;
import com.alvatec.map.android.MapView;
import com.alvatec.map.data.BoundingBox;
import com.alvatec.map.data.Rectangle;
import com.alvatec.map.internal.tilemap.ImageTile;

import java.util.List;
import java.util.Vector;

public class TileLayer extends MapContext.MapElement {

	/**
	 * In this class tiles is only ever cleared; drawableTiles holds the payloads waiting for the
	 * next draw.
	 */
	protected Vector<ImageTile> tiles = new Vector<ImageTile>();

	protected Vector<EncodedPayload> drawableTiles = new Vector<EncodedPayload>();

	/**
	 * Millisecond timestamp of the last refresh; together with refreshInterval (milliseconds, 0
	 * meaning never) it drives needsRefresh.
	 */
	protected long lastLoadTime = System.currentTimeMillis();
	protected int refreshInterval;

	private BoundingBox bounds;
	private MapView.UserParameterCallbackListener paramCallback;
	private TileLayer2 mapType;
	private MapLayer mapLayer;
	private EmptyMarker tileListener;
	private Object userData;

	public TileLayer(NBIContext nbiCtx, String name, TileLayer parent, MapSettings styles) {
		super(nbiCtx, name, parent, styles);
	}

	/**
	 * Both lists become null here, so a destroyed layer must not be loaded or drawn again.
	 */
	@Override
	public void destroy() {
		if (tiles != null) {
			tiles.removeAllElements();
			tiles = null;
		}

		if (drawableTiles != null) {
			drawableTiles.removeAllElements();
			drawableTiles = null;
		}

		tileListener = null;
		drawableTiles = null;
		mapType = null;
		bounds = null;
		paramCallback = null;
		userData = null;
		super.destroy();
	}

	public final void setMapLayer(MapLayer mapLayer) {
		this.mapLayer = mapLayer;
	}

	public final MapLayer getMapLayer() {
		return mapLayer;
	}

	public final void setMapType(TileLayer2 mapType) {
		this.mapType = mapType;
	}

	public final TileLayer2 getMapType() {
		return mapType;
	}

	public final void setBounds(BoundingBox bounds) {
		this.bounds = bounds;
	}

	public final void setParamCallback(MapView.UserParameterCallbackListener callback) {
		paramCallback = callback;
	}

	public final void setRefreshInterval(int interval) {
		refreshInterval = interval;
	}

	public final void setUserData(Object data) {
		userData = data;
	}

	public final String getTileType() {
		return ((MapSettings) getSettings()).getPrimaryText();
	}

	public final boolean isTrafficLayer() {
		return getName().equals("NBI_TRAFFIC_LAYER");
	}

	public final void setTileType(String tileType) {
		((MapSettings) getSettings()).setPrimaryText(tileType);
	}

	public final String getApiKey() {
		return ((MapSettings) getSettings()).getSecondaryText();
	}

	public final void setApiKey(String apiKey) {
		((MapSettings) getSettings()).setSecondaryText(apiKey);
	}

	public final String getLanguage() {
		return ((MapSettings) getSettings()).getTertiaryText();
	}

	public final void setLanguage(String language) {
		((MapSettings) getSettings()).setTertiaryText(language);
	}

	/**
	 * The cache flag is kept in the scale-bar slot of the settings object.
	 */
	public final boolean isDrawEnabled() {
		return ((MapSettings) getSettings()).isDrawEnabled();
	}

	public final void setDrawEnabled(boolean drawEnabled) {
		((MapSettings) getSettings()).setDrawEnabled(drawEnabled);
	}

	public final boolean isCacheEnabled() {
		return ((MapSettings) getSettings()).isScaleBarEnabled();
	}

	public final void setCacheEnabled(boolean cacheEnabled) {
		((MapSettings) getSettings()).setScaleBarEnabled(cacheEnabled);
	}

	public void setTileListener(EmptyMarker tileListener) {
		this.tileListener = tileListener;
	}

	/**
	 * Walks up the parent chain, which must consist of TileLayer instances or the cast throws. The
	 * result is null unless an ancestor overrides this method; getTileStore, getDecodeOptions,
	 * getBitmapConfig and propagateTile follow the same pattern.
	 */
	public TileManager getTileSet() {
		TileLayer layer = (TileLayer) getParent();

		if (layer != null) {
			return layer.getTileSet();
		}

		return null;
	}

	/**
	 * The viewport whose pages this layer fills with tiles: the map's.
	 */
	public MapViewport getMarkerLayer() {
		return getViewport();
	}

	public SearchResultProvider getTileStore() {
		TileLayer layer = (TileLayer) getParent();

		if (layer != null) {
			return layer.getTileStore();
		}

		return null;
	}

	protected BitmapFactory.Options getDecodeOptions() {
		BitmapFactory.Options result = null;
		TileLayer mapLayer = (TileLayer) getParent();

		if (mapLayer != null) {
			result = mapLayer.getDecodeOptions();
		}

		return result;
	}

	protected Bitmap.Config getBitmapConfig() {

		Bitmap.Config bitmapConfig = null;
		TileLayer tr = (TileLayer) getParent();

		if (tr != null) {
			bitmapConfig = tr.getBitmapConfig();
		}

		return bitmapConfig;
	}

	protected void propagateTile(TileLayer tr, EncodedPayload tile) {
		TileLayer mapLayer = (TileLayer) getParent();

		if (mapLayer != null) {
			mapLayer.propagateTile(tr, tile);
		}
	}

	protected TileKey buildTileEntry(TileKey2 key) {
		return new TileKey(key.getTx(), key.getTy(), key.getTz(), getTileType(), key
				.getPriority(), key.getZoom(), getLanguage(), getApiKey(), false);
	}

	/**
	 * Loads nothing, and leaves both lists as they are, when the zoom converted by the parent's
	 * zoomOutAdjust is outside the map type's range. For example, with a range of 3 to 18, a base
	 * zoom of 2 returns at once.
	 */
	protected void loadTiles(boolean async) throws NBException {
		if (mapType != null) {
			// drop this request if the zoom level is out-of-range
			int baseZoom = ((MapContext) getParent()).zoomOutAdjust(getZoomLevel());

			if (baseZoom < mapType.getMinZoom() || baseZoom > mapType.getMaxZoom()) {
				return;
			}
		}

		Vector vKeysPrority = getTileRequestManager().getTileKeys(this);
		TileKey2 key = null;

		// Both lists are emptied before loading, so tiles from the previous view are not drawn
		// even when no key is requested.
		tiles.removeAllElements();
		drawableTiles.removeAllElements();

		// Keys are walked two at a time, and the inner loop clamps its end so that an odd count
		// ends with one key; for example, 5 keys give the ranges 0-1, 2-3 and 4.
		for (int i = 0; i < vKeysPrority.size(); i += 2) {
			// requests are processed in pairs
			boolean bAsynch = async;
			int endInx = 2;
			int startIndx = i;
			Vector vKeys = vKeysPrority;

			TileLayer currentTR = this;
			SearchResultProvider fImpl = getTileStore();

			for (int endIndx = (startIndx + endInx) > vKeys.size() ? vKeys.size() : (startIndx + endInx), index = startIndx; index < endIndx; index++) {

				ItemList requests = new ItemList();

				key = (TileKey2) vKeys.elementAt(index);
				// check bounds
				boolean dropTile = false;
				// With bounds set, a tile is kept only when all four comparisons hold between the
				// bounds' two points and the corner arrays filled by GeoResult.tileBounds;
				// otherwise it is dropped.
				if (currentTR.bounds != null) {
					dropTile = true;

					double[] topLeft = new double[] { 0.0, 0.0, 0.0, 0.0, };
					double[] botRight = new double[] { 0.0, 0.0, 0.0, 0.0, };
					GeoResult.tileBounds(key.getTx(), key.getTy(), key.getTz(), topLeft, botRight);

					if (currentTR.bounds.getPoint1().getLongitude() < botRight[2]
							&& currentTR.bounds.getPoint2().getLongitude() > botRight[0]
							&& currentTR.bounds.getPoint1().getLatitude() > topLeft[2]
							&& currentTR.bounds.getPoint2().getLatitude() < topLeft[0]) {
						dropTile = false;
					}
				}
				if (!dropTile) {
					// create tile entry
					TileKey entry = currentTR.buildTileEntry(key);
					if (entry != null) {
						entry.setLocale(((AppRuntime)(currentTR.getNBIContext().getInternalObject())).getLocale());
						// Source, refresh flags and user parameters are set only when a MapLayer
						// is attached. The parameters come from the parent's provider and use the
						// tile's position, zoom, bit string and size, plus this layer's user data.
						if (currentTR.mapLayer != null) {
							entry.setSource(currentTR.mapType);
							entry.setFlags(currentTR.refreshInterval);
							entry.setTag(currentTR.getParent().getUserParameterProvider().getParameters(currentTR.paramCallback, 
									currentTR.mapLayer, entry.getX(), entry.getY(), entry.getZoom(), entry
										.getBitString(), entry.getSize(), currentTR.userData));
						}

						// request high density tiles
						if (((MapContext) currentTR.getParent()).isHighDensity()) {
							entry.markHighDpi();
						}

						// When not asynchronous, the entry is built but neither requested nor
						// collected, so nothing is queued for drawing.
						if (bAsynch) {
							requests.addItem(entry);

							// Each request's results are added to drawableTiles, so every
							// requested key's results remain to draw.
							currentTR.drawableTiles.addAll(fImpl.findResults(requests));
						}
					}
				}
			}
		}
	}

	@Override
	protected void reset() {
	}

	@Override
	protected void update(boolean asynch) {
		try {
			if (!isVisible()) {
				return;
			}
			
			loadTiles(asynch);
		} catch (NBException e) {
			Log2.error(e);
		}
	}
	
	/**
	 * Draws every collected payload that has data and logs each one that has none. The list is
	 * then emptied, so each batch is drawn once.
	 */
	private void drawCachedTiles(Canvas canvas, Rectangle bounds) {
		
		for (int i = 0; i < drawableTiles.size(); ++i) {
			EncodedPayload tile = drawableTiles.elementAt(i);
			if (tile.getData() != null && tile.getData().length > 0) {
				drawTile(canvas, tile);
			} else {
				String debugMsg ="at TileLayer.draw, Drawing from cached tiles, TILE IS NULL; "
					+ "map type:"+ this.getTileType() + ", x:"+((TileKey)tile.getSource()).getX() + 
					", y:"+((TileKey)tile.getSource()).getY() + ", z:"+((TileKey)tile.getSource()).getZoom() +
					", pri:" +((TileKey)tile.getSource()).getScale();
				Log2.logAt(debugMsg, 268435456L, (byte)8);
			}
		}
		
		drawableTiles.removeAllElements();
	}

	@Override
	public void draw(Canvas canvas, Rectangle bounds, boolean onTop) {
		if (!isVisible()) {
			return;
		}
		// Nothing is drawn while the parent map animates, and drawableTiles is kept for a later
		// draw.
		if (((MapContext)getParent()).isAnimating()) {
			return;
		}
		if (isDrawEnabled()) {
			drawCachedTiles(canvas, bounds);
		}
	}

	/**
	 * Same as draw but without the animation check.
	 */
	public void drawTiles(Canvas canvas, Rectangle bounds) {
		if (!isVisible()) {
			return;
		}
		if (isDrawEnabled()) {
			drawCachedTiles(canvas, bounds);
		}
	}

	/**
	 * Stores the payload, or null, on the target key under this layer; drawTile reads it back
	 * through getEntry(this) when the payload's type differs.
	 */
	private void recordTile(TileKey2 target, EncodedPayload tileData) {
		String taskName = "TileLayer" + (tileData != null ? ".hasBitmap" : ".notHasBitMap");
		target.putEntry(this, tileData);
	}

	/**
	 * Requests a single tile for the key from the tile store and logs any failure; the call
	 * returns null in every case.
	 */
	private EncodedPayload fetchSingleTile(TileKey2 target, boolean sel) {
		String taskName = "TileLayer.fetchSingleTile." + "async";
		ItemList requests = new ItemList();
		requests.addItem(buildTileEntry(target));

		try {
			getTileStore().findResults(requests);
		} catch (NBException e) {
			Log2.error(e);
		}
		return null;
	}

	/**
	 * Finds every tile-set key at the payload's x, y, zoom and size. For each key it takes bytes
	 * either from the payload, when the types match, or from what this layer stored earlier on
	 * that key, and draws those bytes when they are not empty.
	 */
	public void drawTile(Canvas canvas, EncodedPayload payload) {
		Bitmap b = null;
		byte[] data = null;

		if (!isVisible()) {
			return;
		}

		TileKey entry = (TileKey) payload.getSource();
		if (entry == null) {
			return;
		}

		TileManager myTS = getTileSet();
		if (myTS == null) {
			return;
		}

		List tileNeeded = myTS
				.getTilesByKey(TileKey2.buildKey(entry.getX(), entry.getY(), entry.getZoom(),
						entry.getSize()));
		if (tileNeeded == null) {
			return;
		}

		for (Object object : tileNeeded) {
			TileKey2 target = (TileKey2) object;
			if (target == null) {
				continue;
			}

			SearchResultProvider tileStore = getTileStore();

			// With a matching type: null data is refetched; empty data is refetched on
			// NBI_MAP_LAYER and recorded on a traffic or NBI_ROUTE_LAYER layer; other empty data
			// is skipped. Non-empty data is recorded and then drawn.
			if (entry.getType().equalsIgnoreCase(getTileType())) {
				if ((data = payload.getData()) != null) {
					if (data.length == 0 && getName().equals("NBI_MAP_LAYER") ) {
						fetchSingleTile(target, true);
					} else if (data.length == 0) {
						// no data, don't need to do anything, for sub layer, do not fetch
						// single tile
						if (!isTrafficLayer() && getName().equals("NBI_ROUTE_LAYER")) {
							recordTile(target, payload);
						} else if (isTrafficLayer()) {
							recordTile(target, payload);
						}
					}else {
						recordTile(target, payload);
					}
				} else {
					fetchSingleTile(target, true);
				}
			} else {
				EncodedPayload targetLocalData = null;
				data = null;
				if ((targetLocalData = target.getEntry(this)) != null) {
					data = targetLocalData.getData();
				}
			}

			// data holds only the bytes found for this key in this pass; a key with no stored
			// entry has none.
			if (data != null && data.length != 0) {
				try {
					BitmapFactory.Options options = getDecodeOptions();
					b = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (OutOfMemoryError e) {
					tileStore.clear(false);
					System.gc();
					recordTile(target, null);
				}

				if (b != null) {
					// Left and top are the pixel offsets. The bitmap is decoded
					// anew for each draw, so it is recycled at once.
					canvas.drawBitmap(b, target.getLeft(), target.getTop(), null);
					b.recycle();
					b = null;
				}
			}
		}
	}

	@Override
	public boolean handleInputEvent(InputEvent event) {
		return false;
	}

	public void onMapTypeChanged(TileLayer2 source) {
	}

	/**
	 * Drops the loaded tiles that are still waiting to be drawn.
	 */
	public boolean stopLoading() {
		drawableTiles.removeAllElements();
		return true;
	}

	/**
	 * Becomes true once the current time is within 10 seconds of lastLoadTime plus
	 * refreshInterval. For example, a layer loaded at t=0 with a 60000 ms interval turns true
	 * after t=50000. A zero interval, a hidden layer, an inactive traffic layer, or a non-traffic
	 * layer with no map type or outside its zoom range never asks for a refresh.
	 */
	@Override
	public boolean needsRefresh() {
		if (refreshInterval == 0) {
			return false;
		}
		
		if (!isVisible()) {
			return false;
		}
		if (isTrafficLayer() && !isActive()) {
			return false;
		}
		if (!isTrafficLayer()) {
			if (mapType == null) {
				return false;
			}
			int i = ((MapContext) getParent()).zoomOutAdjust(getZoomLevel());
			if (i < mapType.getMinZoom() || i > mapType.getMaxZoom()) {
				return false;
			}
		}
		long period = lastLoadTime + refreshInterval;
		if (period - 10000 < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean refresh() {
		// The timestamp is set before the request, so needsRefresh stays false until the next
		// interval nears its end.
		lastLoadTime = System.currentTimeMillis();
		getTileRequestManager().requestRefresh(this);
		return true;
	}
}
