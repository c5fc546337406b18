/*
 * Reuses already drawn regions of a surface bitmap when tiles move between slots. buildIndex
 * groups the old tile list's positions by key, then matches each new tile to an unused old
 * position with the same key. For each match it copies the old tile's square of the surface bitmap
 * onto the new tile's square. Both lists are read by position, so a tile's index in each list is
 * its slot. Nothing is drawn until buildIndex is called, and each call rebuilds the index.
 */
package nav.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BitmapSlotMatcher {
    private TileManager oldItems;
    private TileManager newItems;
    /**
     * Maps each key to every old-list position that holds it, in ascending order; buildIndex fills
     * it.
     */
    private Map<String, List<Integer>> indexByKey;
    private ViewportRenderer surface;
    /**
     * Reused for every draw, so no Rect is allocated per tile.
     */
    private Rect fromRect;
    private Rect toRect;

    public BitmapSlotMatcher(ViewportRenderer surface, TileManager oldItems, TileManager newItems){
        this.surface = surface;
        this.oldItems = oldItems;
        this.newItems = newItems;
        fromRect = new Rect();
        toRect = new Rect();
    }

    public final void buildIndex(){
        indexByKey = new HashMap<String, List<Integer>>();

        for(int index = 0; index < oldItems.size(); ++index) {
            TileKey2 oldItem = oldItems.getTile(index);
            String key = oldItem.getKey();
            // Duplicate keys share one list, so key A at old positions 0 and 2 gives A -> [0, 2].
            List oldIndexes = indexByKey.get(key);
            if (oldIndexes == null) {
                oldIndexes = new ArrayList();
            }

            oldIndexes.add(new Integer(index));
            indexByKey.put(key, oldIndexes);
        }

        matchItems();
    }

    private void matchItems() {
        int keyCount = indexByKey.keySet().size();
        Map matched = new HashMap();
        List usedOldIndexes = new ArrayList();

        nextItem:
        for (int index = 0; index < newItems.size(); index++) {
            TileKey2 newItem = newItems.getTile(index);
            String key = newItem.getKey();
            if (index < keyCount || indexByKey.containsKey(key)) {
                List oldIndexes = indexByKey.get(key);
                if (oldIndexes != null){
                    Iterator iterator = oldIndexes.iterator();
                    Integer oldIndexObj;

                    // find an old index other than this one that is not used yet
                    do {
                        if (!iterator.hasNext()) {
                            continue nextItem;
                        }
                        oldIndexObj = (Integer)iterator.next();
                    } while(oldIndexObj.intValue() == index || usedOldIndexes.contains(oldIndexObj));

                    // Example: old keys [A, B, A] and new keys [A, A]. New 0 skips old 0 because
                    // it is its own position and takes old 2. New 1 takes old 0, the first entry
                    // that is neither its own position nor used.
                    TileKey2 oldItem = oldItems.getTile(oldIndexObj);
                    drawItem(oldItem, newItems.getTile(index));
                    matched.put(key, index);
                    // Marking the old position as used stops two new tiles from copying the same
                    // old region.
                    usedOldIndexes.add(oldIndexObj);
                }
            } else if (matched.get(key) != null) {
                TileKey2 oldItem = newItems.getTile((Integer)matched.get(key));
                drawItem(oldItem, newItems.getTile(index));
            }
        }
    }

    private void drawItem(TileKey2 oldItem, TileKey2 newItem) {
        Canvas canvas = this.surface.getCanvas();
        // Source and destination are the same bitmap, drawn through the surface's canvas; if
        // either is missing, the tile is left as it is.
        Bitmap oldUploadedBitmap = this.surface.getBitmap();
        if(oldUploadedBitmap != null && canvas != null){
            // Left and top are the edges, and zoom is both the width and the
            // height. For example, left 10, top 20 and zoom 5 give the rectangle (10, 20, 15,
            // 25).
            this.fromRect.set(oldItem.getLeft(),oldItem.getTop(),(oldItem.getLeft()+oldItem.getZoom()),(oldItem.getTop()+oldItem.getZoom()));
            this.toRect.set(newItem.getLeft(),newItem.getTop(),(newItem.getLeft()+newItem.getZoom()),(newItem.getTop()+newItem.getZoom()));
            canvas.drawBitmap(oldUploadedBitmap, this.fromRect, this.toRect, null);
        }
    }
}
