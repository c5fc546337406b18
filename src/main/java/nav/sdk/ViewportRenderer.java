package nav.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Display;
import android.view.WindowManager;

import com.alvatec.common.NBIContext;
import com.alvatec.map.data.Rectangle;

import java.util.Vector;

/**
 * A ViewportRenderer manages the contents of the current visible portion of
 * the map: the set of visible pages, the render bounds and the shared
 * bitmap the pages are drawn into.
 */
public final class ViewportRenderer {

	/**
	 * Notified at the end of every flipPages call, after the page lists have been swapped.
	 */
	public interface RenderListener {
		void onRenderComplete();
	}

	private RenderListener listener;

	private Context mContext;

	private MapContext mapController;

	private TileManager pages;

	private TileManager nextPages;

	private Rectangle viewport;

	/**
	 * Copy of viewport whose height getViewport shortens. Returning the copy leaves viewport
	 * itself at full render size.
	 */
	private Rectangle scratchViewport;

	private int anchorX;

	private int anchorY;

	private int offsetX;

	private int offsetY;

	private int zoomLevel = 0;

	/**
	 * Always equal to 1 << zoomLevel. It scales the tile size when the render bounds are computed.
	 */
	private int zoomFactor = 1;

	private Canvas canvas;
	private Bitmap bitmap;

	/**
	 * Create a new ViewportRenderer to manage the visible map page.
	 * 
	 * @param nbContext the current NBIContext.
	 * @param mapController the map controller.
	 */
	public ViewportRenderer(NBIContext nbContext, MapContext mapController) {

		// Get the Android-specific context which contains objects like
		// the WindowManager.
		mContext = ((AppRuntime)nbContext.getInternalObject()).getAndroidContext();

		this.mapController = mapController;

		// updateViewport reads mContext, mapController and viewport, so it must run after they are
		// assigned. scratchViewport is cloned afterwards so that it matches the new bounds.
		viewport = new Rectangle();
		updateViewport();
		scratchViewport = viewport.makeClone();

		pages = new TileManager();
		nextPages = new TileManager();
		
		// Registered last, once both page managers exist, so callbacks find them in place.
		mapController.addMapListener(new MapContext.ViewportListener(this)); 

	}

	/**
	 * Cleanup resources.
	 */
	public void destroy() {

		// Page managers are destroyed only if still present, so calling destroy again does nothing
		// to them. Any other method used after destroy will hit the nulled fields.
		mapController = null;

		if (pages != null) {
			pages.destroy();
			pages = null;
		}

		if (nextPages != null) {
			nextPages.destroy();
			nextPages = null;
		}

		viewport = null;
		scratchViewport = null;
		mContext = null;
		canvas = null;
		bitmap = null;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Set the current zoom level of the renderer. Render bounds are
	 * adjusted accordingly.
	 * 
	 * @param zoom zoom level.
	 */
	public void setZoomLevel(int zoom) {
		zoomLevel = zoom;
		// For example, zoom 2 gives factor 4, so each page covers four tile widths.
		zoomFactor = (1 << zoom);
		updateViewport();
		// updateViewport may have resized viewport, so the scratch copy is cloned again.
		scratchViewport = viewport.makeClone();
		pages.setZoomOffset(zoom);
		nextPages.setZoomOffset(zoom);
	}

	/**
	 * Set a render listener to be notified when a page flip is
	 * complete.
	 * 
	 * @param listener RenderListener to receive notifications.
	 */
	public void setListener(RenderListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the bounds of the current visible map page.
	 * 
	 * @return Rectangle representing the visible viewport, limited to
	 * the height reported by the map controller.
	 */
	 
	public Rectangle getViewport() {

		int bitmapHeight;
		Rectangle result = viewport;

		// Height is clamped only when the view is shorter than the render bounds. The scratch copy
		// keeps every other value from its last clone.
		if ((bitmapHeight = mapController.getViewHeight())  < viewport.getHeight()) {
			scratchViewport.setHeight(bitmapHeight);
			result = scratchViewport;
		}

		return result;
	}

	public TileManager getPages() {
		return pages;
	}

	public boolean isRegionFree(Rectangle boundary) {

		// Check all visible pages for pending entries which overlap
		// the specified boundary.

		TileKey2 page;

		// Returns false on the first overlapping page with pending visible entries. With no pages
		// the region counts as free.
		for (int i = 0; i < pages.size(); i++) {
			page = pages.getTile(i);
			if (page.overlaps(boundary)) {
				if (page.hasPendingVisible(false)) {
					return false;
				}
			}
		}

		return true;
	}

	public Vector<TileKey2> findPages(TileLayer entry) {

		Vector<TileKey2> result = pages.getTilesContaining(entry);

		// Sort the list of TileKeys so that the page with the highest
		// priority is first.
		if (result.size() > 1) {
			HeapSorter.heapSort(result, new ItemComparator() {

				public int compare(Object o1, Object o2) {
					return (((TileKey2)o1).getPriority() < 
							((TileKey2)o2).getPriority() ? 1 : -1);
				}
			});
		}

		return result;
	}

	/**
	 * Update the next page list for the current viewport, match it
	 * against the current pages and make it the current page list.
	 * 
	 * @param redraw if true, invalidate the current pages first.
	 * 
	 * @param useChunks passed on to the item differ.
	 * 
	 * @param padding passed on to the item differ.
	 */
	public void flipPages(boolean redraw, boolean useChunks, int padding) {

		if (redraw == true) {
			invalidate();
		}

		// Built from the anchor and offset last passed to setAnchor and setOffset.
		nextPages.updateTileList(
			mapController, 
			getViewport(), 
			anchorX, anchorY, 
			offsetX, offsetY
		);

		// Matching against the old pages happens only at zoom level 0. At other levels the new
		// list is used as built.
		if (zoomLevel == 0) {
			if (mapController.getOptions().isEngineReady() == true) {
				BitmapSlotMatcher matcher = 
					new BitmapSlotMatcher(this, pages, nextPages);
				matcher.buildIndex();
			} else {
				ItemDiffer differ = 
					new ItemDiffer(this, (MapLayers) mapController, pages, nextPages);
				differ.diff(useChunks, padding);
			}
		}

		// Flip page pointers so that the current page becomes
		// a template for the next page and the new page becomes
		// the current page.
		TileManager tempPage = pages;
		pages = nextPages;
		nextPages = tempPage;

		// Runs after the swap, so getPages already returns the new list.
		if (listener != null) {
			listener.onRenderComplete();
		}
	}

	private void updateViewport() {
		// Compute the render bounds, then check for existence of the shared
		// bitmap and create one if necessary.
		Rectangle rect = viewport;
		Display display = ((WindowManager)mContext.getSystemService(
		                   Context.WINDOW_SERVICE)).getDefaultDisplay();
		int pageSize = mapController.getTileSize() * zoomFactor; 
		// Example: tile size 256, zoomFactor 1, display 800x480. maxDim 800 gives 799/256 + 2 = 5
		// pages, which is already odd, so the bounds are 1280x1280. With maxDim 768 the count is
		// 4, raised to 5.
		int maxDim = Math.max(display.getWidth(), display.getHeight());

		// Calculate how many tiles in each dimension we'll need. We add 1 for
		// each edge of the screen, so that when the screen isn't aligned
		// perfectly with a tile, we will show the partial tiles on the edge.
		// This results in one extra tile in each direction.
		int pageCount = ((maxDim - 1) / pageSize) + 2;

		// Make sure pageCount is an odd number, to ensure that there is a tile
		// centered on the center pixel.
		if ((pageCount % 2) == 0)
			pageCount++;

		// Create rect with real extents.
		rect.setTop(0);
		rect.setLeft(0);
		rect.setWidth(pageCount * pageSize);
		rect.setHeight(pageCount * pageSize);

		if (zoomLevel == 0) {
			// The shared bitmap is only fetched or made at zoom level 0. At other levels the
			// previous bitmap is kept.
			bitmap = AppRuntime.getOssCache().getBitmap();

			// A cached bitmap is reused only if it matches the render bounds exactly.
			if ((bitmap != null) && 
				(bitmap.getWidth() != viewport.getWidth() ||
				bitmap.getHeight() != viewport.getHeight()))
				bitmap = null;

			if (bitmap == null) {
				// On OutOfMemoryError a collection is requested and creation is tried once more. A
				// second failure propagates.
				try {
					bitmap = Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(), mapController.getBitmapConfig());
				} catch (OutOfMemoryError e) {
					System.gc();
				}

				if (bitmap == null)
					bitmap = Bitmap.createBitmap(viewport.getWidth(), viewport.getHeight(), mapController.getBitmapConfig());

				if (bitmap != null) {
					// Stored under this renderer's hashCode as the key.
					AppRuntime.getOssCache().store(bitmap, hashCode());
				}
			}
		}

		if (bitmap != null) {
			// A new Canvas on each update, so the canvas always draws into the current bitmap.
			canvas = new Canvas(bitmap);
		}
	}

	/**
	 * Invalidate the tile list and all current pages.
	 */
	public void clearPages() {
		pages.invalidateTiles();
		invalidate();
	}

	public boolean hasDirtyPages() {
		boolean result = false;
		TileKey2 page;
		// At zoom levels above 0 the pending check is asked to require found entries.
		boolean requireFound = (zoomLevel > 0);
		for (int i = 0; i < pages.size(); i++) {
			page = pages.getTile(i);
			if (page.hasPendingVisible(requireFound)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Clear the entries of all current pages.
	 */
	void invalidate() {
		for (int i = 0; i < pages.size(); i++) {
			TileKey2 page = pages.getTile(i);
			page.clearEntries();
		}
	}

	/**
	 * Remove the specified layer entry from the list of visible pages.
	 * 
	 * @param entry the TileLayer to remove.
	 */
	public void updatePages(TileLayer entry) {
		for (int i = 0; i < pages.size(); i++) {
			TileKey2 page = pages.getTile(i);
			page.removeEntry(entry);
		}
	}

	/**
	 * Set the anchor point used for the next tile list update.
	 * 
	 * @param x x-coordinate of the anchor.
	 * @param y y-coordinate of the anchor.
	 */
	public void setAnchor(int x, int y) {
		anchorX = x;
		anchorY = y;
	}

	/**
	 * Set the offset used for the next tile list update.
	 * 
	 * @param x x-coordinate of offset.
	 * @param y y-coordinate of offset.
	 */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}
}
