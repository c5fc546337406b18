/*
 * Heap-sorts a Vector through an ItemList2 built over it. sort first builds a heap from the bottom
 * up. It then repeatedly swaps the root to the end of a shrinking range and sifts the new root
 * down. The size field marks the heap's current end.
 */
package nav.sdk;

import java.util.Vector;

/*
 * Sorts a Vector in place using heap sort.
 */
public final class HeapSorter2 {
    private ObjectComparator comparator;
    private int size;
    private ItemList2 heap;

    public static void sort(final Vector order, final ObjectComparator comparator) {
        final HeapSorter2 orderer = new HeapSorter2(new ItemList2(order), comparator);
        // Starts at size/2-1, the last node with a child: for 5 items that is index 1, then 0.
        for (int i = orderer.size / 2 - 1; i >= 0; --i) {
            orderer.siftDown(i);
        }
        while (orderer.size > 1) {
            --orderer.size;
            orderer.swap(0, orderer.size);
            orderer.siftDown(0);
        }
    }

    private void siftDown(int toSift) {
        for (int i = toSift * 2 + 1; i < this.size; i = toSift * 2 + 1) {
            // The right child is taken only when the comparator returns exactly 1 for it against
            // the left child.
            if (i + 1 < this.size && this.comparator.compare(this.heap.getItem(i + 1), this.heap.getItem(i)) == 1) {
                ++i;
            }
            final int compare = this.comparator.compare(this.heap.getItem(toSift), this.heap.getItem(i));
            // Stops once the parent ranks equal to or above the chosen child, which keeps the root
            // ranked highest, so the final order runs from lowest to highest by the comparator.
            if (compare == 0 || compare == 1) {
                break;
            }
            this.swap(toSift, i);
            toSift = i;
        }
    }

    private void swap(final int n, final int n2) {
        final Object item = this.heap.getItem(n);
        this.heap.setItem(this.heap.getItem(n2), n);
        this.heap.setItem(item, n2);
    }

    private HeapSorter2(final ItemList2 heap, final ObjectComparator comparator) {
        this.heap = heap;
        this.comparator = comparator;
        this.size = heap.size();
    }
}
