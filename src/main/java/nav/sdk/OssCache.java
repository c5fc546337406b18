/*
 * Holds one bitmap and an int key in a Hashtable under fixed names, so a single bitmap can be
 * shared and tagged with its owner's key.
 */
package nav.sdk;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * Simple cache for a shared bitmap and its key.
 * 
 *
 */
public final class OssCache {

    private Hashtable cache = new Hashtable();

    OssCache() {
    }

    public final void destroy() {
        Bitmap b = (Bitmap)cache.get("ossBitmap");
        if (b != null) {
            b.recycle();
        }
        cache.clear();
        // After destroy the table is null, so any later call throws NullPointerException.
        cache = null;
    }

    public final Bitmap getBitmap() {
        return (Bitmap)cache.get("ossBitmap");
    }

    public final void store(Bitmap b, int key) {
        cache.put("ossBitmap", b);
        cache.put("ossKey", key);
    }

    public final int getKey() {
        // Returns -1 when no key has been stored.
        int result = -1;
        Integer entry = (Integer)cache.get("ossKey");
        if (entry != null) {
            result = entry.intValue();
        }
        return result;
    }

    public final void setKey(int key) {
        cache.put("ossKey", key);
    }
}
