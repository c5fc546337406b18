package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nav.sdk.MapLayers.MapLayer2;

/**
 * Keeps the store's entries sorted by order, built on first request and cached. Call invalidate
 * after the store changes, or the getters keep returning the old lists.
 */
final class EntrySorter
{
    private LayerStore source;
    private Vector<MapLayer2> sortedAscending;
    private Vector<MapLayer2> sortedDescending;

    EntrySorter(LayerStore layerStore)
    {
        source = layerStore;
    }

    /**
     * The next getAscending or getDescending call rebuilds its list from the store.
     */
    final void invalidate()
    {
        sortedAscending = null;
        sortedDescending = null;
    }

    /**
     * The list follows the table's enumeration order until it is sorted.
     */
    private static void copyValues(Vector<MapLayer2> vector, Hashtable<String, MapLayer2> hashtable)
    {
        Enumeration<MapLayer2> enumeration = hashtable.elements();

        while (enumeration.hasMoreElements()) {
            vector.add(enumeration.nextElement());
        }
    }

    private void addAscending(Vector<MapLayer2> vector, Hashtable<String, MapLayer2> elements)
    {
        copyValues(vector, elements);
        CollectionUtil.sort(vector, new ItemComparator()
        {
            public final int compare(Object obj, Object obj1)
            {
                MapLayer2 entry = (MapLayer2) obj;
                MapLayer2 entry1 = (MapLayer2) obj1;
                if (entry.getOrder() < entry1.getOrder()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    private void addDescending(Vector<MapLayer2> vector, Hashtable<String, MapLayer2> elements)
    {
        copyValues(vector, elements);
        CollectionUtil.sort(vector, new ItemComparator()
        {
            public final int compare(Object obj, Object obj1)
            {
                MapLayer2 entry = (MapLayer2) obj;
                MapLayer2 entry1 = (MapLayer2) obj1;
                if (entry.getOrder() > entry1.getOrder()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * The same vector is returned on every call until invalidate, so callers share it.
     */
    final Vector<MapLayer2> getAscending()
    {
        if (sortedAscending == null) {
            sortedAscending = new Vector<MapLayer2>();
            addAscending(sortedAscending, source.elements);
        }
        return sortedAscending;
    }

    /**
     * Highest order comes first.
     */
    final Vector<MapLayer2> getDescending()
    {
        if (sortedDescending == null) {
            sortedDescending = new Vector<MapLayer2>();
            addDescending(sortedDescending, source.elements);
        }
        return sortedDescending;
    }
}
