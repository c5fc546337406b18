/*
 * Caches two orderings of the MapElement values in an ElementRegistry's elements table, one by
 * ascending and one by descending layer id. On the first request, each list is built by copying
 * the table's values into a Vector and sorting it with MergeSorter. The same Vector is then
 * returned until invalidate drops both lists.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nav.sdk.MapContext.MapElement;

final class EntrySorter
{
    private ElementRegistry source;
    private Vector<MapElement> sortedAscending;
    private Vector<MapElement> sortedDescending;

    EntrySorter(ElementRegistry layerStore)
    {
        source = layerStore;
    }

    /**
     * Call this after the registry's elements change; otherwise the getters keep returning the old
     * lists.
     */
    final void invalidate()
    {
        sortedAscending = null;
        sortedDescending = null;
    }

    private static void copyValues(Vector<MapElement> vector, Hashtable<String, MapElement> hashtable)
    {
        Enumeration<MapElement> enumeration = hashtable.elements();

        while (enumeration.hasMoreElements()) {
            vector.add(enumeration.nextElement());
        }
    }

    private void addAscending(Vector<MapElement> vector, Hashtable<String, MapElement> elements)
    {
        copyValues(vector, elements);
        // Ties return 1, so the comparator never reports equality; elements with the same layer id
        // end up in an order set by MergeSorter and by the table's enumeration order.
        MergeSorter.sort(vector, new ItemComparator()
        {
            public final int compare(Object obj, Object obj1)
            {
                MapElement entry = (MapElement) obj;
                MapElement entry1 = (MapElement) obj1;
                if (entry.getLayerId() < entry1.getLayerId()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    private void addDescending(Vector<MapElement> vector, Hashtable<String, MapElement> elements)
    {
        copyValues(vector, elements);
        MergeSorter.sort(vector, new ItemComparator()
        {
            public final int compare(Object obj, Object obj1)
            {
                MapElement entry = (MapElement) obj;
                MapElement entry1 = (MapElement) obj1;
                if (entry.getLayerId() > entry1.getLayerId()) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
    }

    final Vector<MapElement> getAscending()
    {
        if (sortedAscending == null) {
            sortedAscending = new Vector<MapElement>();
            // Reads source.elements directly, so the registry's table must exist before the first
            // call.
            addAscending(sortedAscending, source.elements);
        }
        return sortedAscending;
    }

    final Vector<MapElement> getDescending()
    {
        if (sortedDescending == null) {
            sortedDescending = new Vector<MapElement>();
            addDescending(sortedDescending, source.elements);
        }
        return sortedDescending;
    }
}
