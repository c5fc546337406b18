package nav.sdk;

import java.util.Vector;

/**
 * Class used to control heap sort heaps
 *
 */
public final class HeapSorter {

    /**
     * Total number of items in the heap
     */
    private int heapSize;

    /**
     * Items stored in the object
     */
    private VectorList items;

    /**
     * Object Comparator used for sorting
     */
    private ItemComparator comparator;

    /**
     * Sorts the specified vector using a heap sort.
     *
     * @param vector The vector to sort
     * @param c      Object for comparing objects in the heap.
     */
    public static void heapSort(Vector vector, ItemComparator c) {
        // This sorts the vector in place into ascending order. The comparator must return 1 when
        // its first argument is greater; any other non-zero result is treated as less. The sort is
        // not stable.
        HeapSorter heap = new HeapSorter(new VectorList(vector), c);
        int i;

        // The heap is built from the last parent up to the root. Vectors of size 0 or 1 are left
        // untouched.
        for (i = (heap.heapSize / 2) - 1; i >= 0; i--) {
            heap.siftDown(i);
        }

        // Each pass moves the current maximum to the end of the shrinking heap.
        while (heap.heapSize > 1) {
            heap.heapSize--;
            heap.swap(0, heap.heapSize);

            heap.siftDown(0);
        }
    }

    private HeapSorter(VectorList i, ItemComparator c) {
        items = i;
        comparator = c;
        heapSize = i.size();
    }

    private void siftDown(int i) {
        int j = (i * 2) + 1;
        int k;

        while (j < heapSize) {
            if (j + 1 < heapSize) {
                if (comparator.compare(items.getElement(j + 1), items.getElement(j)) == 1) {
                    j++;
                }
            }

            k = comparator.compare(items.getElement(i), items.getElement(j));

            // A parent equal to or greater than its larger child stops the sift.
            if (k == 0 || k == 1) {
                break;
            }

            swap(i, j);

            i = j;
            j = (i * 2) + 1;
        }
    }

    private void swap(int a1, int a2) {
        Object temp;

        temp = items.getElement(a1);
        items.setElement(items.getElement(a2), a1);
        items.setElement(temp, a2);
    }

}
