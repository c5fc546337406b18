/*
 * Builds the grid of tile keys that covers the view at the current zoom, reusing key objects, and
 * indexes the keys by key string. updateTileList sets each tile's zoom, wrapped x and y, pixel
 * offset and a load priority that favors tiles nearest the given center. getTilesContaining then
 * lists keys still missing for a layer, and invalidateTiles marks every key dirty. getAllTiles
 * returns the live Vector, so callers see later updates.
 */
package nav.sdk;

import com.alvatec.map.data.Rectangle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class TileManager {
	private int zoomOffset;
	private Vector<TileKey2> tiles;
	private Hashtable<String, List<TileKey2>> tilesByKey;
	private int priorityBase;
	/**
	 * Equals 2^zoomOffset. For example, offset 1 fetches tiles one zoom level lower and lays them
	 * out twice as wide.
	 */
	private int tileScale;

	public TileManager() {
		zoomOffset = 0;
		tileScale = 1;
		tiles = new Vector<TileKey2>();
		tilesByKey = new Hashtable<String, List<TileKey2>>();
		priorityBase = 0;
	}
	
	public final void setZoomOffset(int offset) {
		zoomOffset = offset;
		tileScale = 1 << offset;
	}

	/**
	 * After this call the collections are null, so destroy must be the last call on the manager.
	 */
	public final void destroy() {
		tilesByKey = null;
		tiles = null;
	};
	
	public final int size() {
		return tiles.size();
	}

	public final TileKey2 getTile(int index) {
		return tiles.elementAt(index);
	}

	public final List<TileKey2> getTilesByKey(String key) {
		return tilesByKey.get(key);
	}

	public final void updateTileList(MapContext mapContext, Rectangle viewBounds, int originX, int originY, int centerX, int centerY) {
		int zoomLevel = mapContext.getZoomLevel() - zoomOffset;
		int tileWidth = mapContext.getTileSize() * tileScale;

		// Column and row counts are truncated, e.g. an 800 px width with 256 px tiles gives 3
		// columns.
		int cols = (int)(viewBounds.getWidth() / tileWidth);
		int rows = (int)(viewBounds.getHeight() / tileWidth);

		int maxCol = originX + cols;
		int maxRow = originY + rows;
		
		// Tiles per axis at this zoom level, used to wrap tile coordinates.
		int scale = 1 << zoomLevel;
		tilesByKey.clear();

		int tileCount = 0;

		// The existing key objects are reset and refilled only when the grid size is unchanged;
		// otherwise they are discarded and rebuilt below.
		if (tiles.size() != (cols * rows)) {
            tiles.removeAllElements();
		} else {
			for (int i = 0; i < tiles.size(); i++) {
				TileKey2 tile = tiles.elementAt(i);
                tile.reset();
			}
		}

		int longestDistSqared = 0;
		for (int c = originX; c < maxCol; c++) {
			for (int r = originY; r < maxRow; r++) {
				TileKey2 addTile;
				if (tiles.size() > tileCount) {
					addTile = tiles.elementAt(tileCount);
				} else {
					addTile = new TileKey2(mapContext);
					tiles.addElement(addTile);
				}
				addTile.setTz(zoomLevel);
				addTile.setZoom(tileWidth);
				// wrap tile coordinates into [0, scale)
				int x = c % scale;
				addTile.setTx(x < 0 ? x + scale : x);
				// Left and top hold the tile's pixel offset from the grid origin.
				addTile.setLeft((c - originX) * tileWidth);

				int y = r % scale;
				addTile.setTy(y < 0 ? y + scale : y);
				addTile.setTop((r - originY) * tileWidth);

				// Priority starts as the squared pixel distance from the tile center to (centerX,
				// centerY). For example, 256 px tiles, left 256, top 0 and center (400, 300) give
				// 16² + 172² = 29840.
				int tileCenterCol = addTile.getLeft() + (tileWidth / 2);
				int tileCenterRow = addTile.getTop() + (tileWidth / 2);
				addTile.setPriority(((centerX - tileCenterCol) * (centerX - tileCenterCol)) + ((centerY - tileCenterRow) * (centerY - tileCenterRow)));

				longestDistSqared = Math.max(addTile.getPriority(), longestDistSqared);
				tileCount++;

				// When wrapping repeats a tile across a wide view, several grid cells share one
				// key, so each key maps to a list.
				List<TileKey2> list = tilesByKey.get(addTile.getKey());
				if (list == null) {
					list = new ArrayList<TileKey2>();
				}
				list.add(addTile);
				tilesByKey.put(addTile.getKey(), list);
			}
		}

		
		MapContext.Logger.log("updateTileList", "");
		
		updatePriorities(longestDistSqared);

		updateIndices();
	}

	
	private void updatePriorities(int longestDistSqared) {
		int size = tiles.size();
		if (size == 0) return;
		// The squared distances are split into about size bands, with a minimum of 1 to avoid
		// dividing by zero. The nearest tile gets priorityBase. For example, 9 tiles with a
		// longest distance of 90000 give a band of 10000, so a tile at 29840 gets base - 2.
		int priorityRange = Math.max(1, longestDistSqared / size);
		// The base rises by size + 1 on every update, moving each update's priorities into a
		// higher band than before.
		priorityBase += (size + 1);
		for (int i = 0; i < tiles.size(); i++) {
			TileKey2 addKey = tiles.elementAt(i);
			int priority = priorityBase - (addKey.getPriority() / priorityRange);
			addKey.setPriority(priority);
		}
	}

	/**
	 * Sets each key's index to its current position in the Vector, whether it was reused or newly
	 * created.
	 */
	private void updateIndices() {
		for (int i = 0; i < tiles.size(); i++) {
			TileKey2 key = tiles.elementAt(i);
			key.setIndex(i);
		}
	}

	public final void invalidateTiles() {
		for (int i = 0; i < tiles.size(); i++) {
			TileKey2 key = tiles.elementAt(i);
			key.markDirty(true);
		}
	}

	/**
	 * Walks the key map, so every grid cell whose key is missing for the layer is returned,
	 * including cells that share a key.
	 */
	public final Vector<TileKey2> getTilesContaining(TileLayer layer) {
		Vector<TileKey2> result = new Vector<TileKey2>();
		Iterator<List<TileKey2>> i = tilesByKey.values().iterator();
		while (i.hasNext()) {
			List<TileKey2> list = i.next();
			if (list != null && list.size() > 0) {
				Iterator<TileKey2> j = list.iterator();
				while (j.hasNext()) {
					TileKey2 key = j.next();
					if (key != null && key.isMissing(layer)) {
						result.addElement(key);
					}
				}
			}
		}
		return result;
	}

	public final Vector<TileKey2> getAllTiles() {
	    return this.tiles;
	    }
}
