package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Transfers matching items from an old tile set to a new one.
 */
public final class ItemDiffer {

	private MapLayers config;

	private TileManager oldItems;

	private TileManager newItems;

	/**
	 * Index of each new item by its key.
	 */
	private Hashtable<String, Integer> nameIndex;

	/**
	 * Pairs of (old index, new index) that match.
	 */
	private NodeList3 matches;

	private ViewportRenderer surface;

	/**
	 * Temp Rect of source coordinates.
	 */
	private Rect srcRect;

	/**
	 * Temp Rect of destination coordinates.
	 */
	private Rect dstRect;

	/**
	 * Paint for filling tiles that have no data.
	 */
	private Paint fillPaint;

	/**
	 * Used for creating new sets of TileKeys. Copies the old keys if they are
	 * still matches.
	 * 
	 * @param surface
	 *            surface being rendered to
	 * @param config
	 *            map layer configuration
	 * @param oldItems
	 *            old tiles
	 * @param newItems
	 *            new tiles
	 */
	public ItemDiffer(ViewportRenderer surface, MapLayers config, TileManager oldItems,
			TileManager newItems) {
		this.config = config;
		this.oldItems = oldItems;
		this.newItems = newItems;
		this.surface = surface;

		this.srcRect = new Rect();
		this.dstRect = new Rect();
		this.fillPaint = new Paint();
	}

	/**
	 * Direction of diff.
	 */
	private int direction;

	/**
	 * Calls match, transfers matches, clears completed items, and draws placeholders
	 * if requested.
	 * @param drawPlaceholders 
	 */
	public final void diff(boolean drawPlaceholders, int direction) {
		// When the sizes differ, nothing is matched, moved, cleared or drawn. Index pairs assume
		// the two tile sets line up one to one.
		if (oldItems.size() != newItems.size()) {
			return;
		}
		this.direction = direction;
		// Rebuilt on every diff. If two new items share a key, put replaces the earlier one, so
		// the later index wins.
		nameIndex = new Hashtable<String, Integer>();
		for (int i = 0; i < newItems.size(); i++) {
			TileKey2 item = newItems.getTile(i);
			String key = item.getKey();
			Integer index = new Integer(i);
			nameIndex.put(key, index);
		}

		collectMatches();
		moveMatched();
		finishItems();
		if (drawPlaceholders) {
			drawPlaceholders();
		}
	}

	/**
	 * Looks up an old item among the new items and records the match.
	 * 
	 * @param item
	 *            old item.
	 * @param currentIndex
	 *            index of the old item.
	 * @param diffs
	 *            list of matches so far.
	 */
	private void matchItem(TileKey2 item, int currentIndex,
			NodeList3 diffs) {

		// Old items without entries are never recorded. This is what keeps the assertion in
		// moveMatched true.
		if (item.hasEntries()) {
			String key = item.getKey();

			Integer index = nameIndex.get(key);
			if (index != null) {
				if (config.getOptions().isDuplicateCheckEnabled()) {
					int k = index.intValue();
					int currentIndex2 = currentIndex;

					boolean currentRemains = false;
					boolean oldRemains = false;

					// check for duplicates in diff list.
					NodeList3 diffs2 = diffs;
					for (NodeList3.Node node = diffs2.head; node != null; node = node.next) {
						currentRemains = currentRemains || currentIndex2 == node.second;
						oldRemains = oldRemains || k == node.first;
					}
					// Both indices are already in the list: mark the item complete.
					if (currentRemains && oldRemains) {
						item.setComplete(true);
						return;
					}
				}
				matches.add(currentIndex, index);
			}
		}
	}

	/**
	 * Loops over the old items and collects their matches.
	 */
	private void collectMatches() {
		matches = new NodeList3();
		// Direction 1 walks old items from last to first; any other value walks them from first to
		// last. The order matters because the duplicate check only sees pairs recorded earlier.
		if (direction == 1) {
			for (int k = oldItems.size() - 1; k >= 0; k--) {
				TileKey2 tile = oldItems.getTile(k);
				matchItem(tile, k, matches);
			}
		} else {
			for (int k = 0; k < oldItems.size(); k++) {
				TileKey2 tile = oldItems.getTile(k);
				matchItem(tile, k, matches);
			}
		}
	}

	private void moveMatched() {
		for (Enumeration e = matches.nodes(); 
			e.hasMoreElements();) {
			NodeList3.Node node2 = (NodeList3.Node) e.nextElement();
			TileKey2 oldTile = oldItems.getTile(node2.first);
			TileKey2 newTile = newItems.getTile(node2.second);

			if (!oldTile.hasEntries()) {
				throw new AssertionError();
			}

			// Copy the old tile's data into the new tile.
			newTile.copyFrom(oldTile);
			// At the same index the pixels are already in place. Otherwise the old square is
			// copied to the new one. For example, left 256, top 0, zoom 256 gives the rect (256,
			// 0, 512, 256).
			if (node2.first != node2.second)
				{
					TileKey2 dst = newTile;
					TileKey2 src = oldTile;
					Canvas canvas = surface.getCanvas();
					Bitmap bitmap = surface.getBitmap();
					// Without a bitmap or canvas, only the data is copied and no pixels move.
					if (bitmap != null && canvas != null) {
						srcRect.set(src.getLeft(), src.getTop(), src
								.getLeft() + src.getZoom(), src.getTop()
								+ src.getZoom());
						dstRect.set(dst.getLeft(), dst.getTop(), dst
								.getLeft() + dst.getZoom(), dst.getTop()
								+ dst.getZoom());
						canvas.drawBitmap(bitmap, srcRect, dstRect,
								null);
					}

				}
		}
	}

	private void finishItems() {
		for (int k = 0; k < newItems.size(); k++) {
			TileKey2 tile = newItems.getTile(k);
			// Only new tiles flagged complete lose their entries.
			if (tile.isComplete()) {
				tile.clearEntries();
			}
		}
	}

	private void drawPlaceholders() {
		// Draw default item for empty tiles.
		Bitmap defaultItem = config.getDefaultTileBitmap();
		Canvas canvas = surface.getCanvas();
		if (canvas == null) {
			return;
		}
		for (int k = 0; k < newItems.size(); k++) {
			TileKey2 key = newItems.getTile(k);
			// Only tiles without entries get a placeholder.
			if (key.hasEntries()) {
				continue;
			}
			// unfilled texture.
			if (defaultItem == null) {
				// -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
				fillPaint.setColor(-1);
				canvas.drawRect(key.getLeft(), key.getTop(), key
						.getLeft()
						+ key.getZoom(), key.getTop() + key.getZoom(),
						fillPaint);
			} else {
				// fill with built in bitmap
				int x = key.getLeft();
				int y = key.getTop();
				int prevY = y;
				int w = key.getZoom();
				Bitmap src = defaultItem;
				Canvas out = canvas;
				int swidth = src.getWidth();
				int sHeight = src.getHeight();
				int endX = x + w;
				int endY = y + w;
				// Tiles the bitmap column by column over a square of side zoom. Each copy is drawn
				// whole, so the last row and column can spill past the edge. For example, zoom 256
				// with a 100x100 bitmap gives 3x3 draws reaching 300.
				while (x < endX) {
					y = prevY;
					while (y < endY) {
						out.drawBitmap(src, x, y, null);
						y = y + sHeight;
					}
					x += swidth;
				}

			}
		}
	}
}
