/*
 * Stores map pins in insertion order and keeps a second copy sorted from north to south. Each add,
 * set or remove sets needsSort, and the sorted copy is rebuilt only on the next getSorted call, so
 * several edits cost a single sort. A pin still at index -1 receives a number from a counter
 * shared by all collections.
 */
package nav.sdk;

import java.util.Vector;

public final class PinCollection {
    /**
     * Because this counter is static, indices are unique across every collection. It is never
     * reset, not even by removeAll.
     */
    private static int nextIndex = 0;
    private Vector pins;
    private Vector sortedPins = new Vector();
    private boolean needsSort = false;

    public PinCollection() {
        this.pins = new Vector();
    }

    public final void add(MapPin pin) {
        if (pin.index == -1) {
            int i = nextIndex;
            nextIndex = i + 1;
            pin.index = i;
        }
        this.pins.add(pin);
        this.needsSort = true;
    }

    public final int size() {
        return this.pins.size();
    }

    public final MapPin get(int i) {
        return (MapPin) this.pins.elementAt(i);
    }

    /**
     * Works like get but reads the sorted copy; an index outside 0 to size - 1 throws.
     */
    public final MapPin getSorted(int i) {
        if (this.needsSort) {
            this.needsSort = false;
            sort();
        }
        return (MapPin) this.sortedPins.elementAt(i);
    }

    public final void set(int i, MapPin pin) {
        this.pins.set(i, pin);
        this.needsSort = true;
    }

    /**
     * needsSort is not set here, but both lists are emptied, so they stay consistent.
     */
    public final void removeAll() {
        this.pins.removeAllElements();
        this.sortedPins.removeAllElements();
    }

    public final void removeAt(int i) {
        this.pins.remove(i);
        this.needsSort = true;
    }

    public final void remove(MapPin pin) {
        this.pins.remove(pin);
        this.needsSort = true;
    }

    public final void sort() {
        this.sortedPins.removeAllElements();
        for (int i = 0; i < this.pins.size(); i++) {
            this.sortedPins.add(this.pins.elementAt(i));
        }
        // northernmost pins first
        HeapSorter.heapSort(this.sortedPins, new ItemComparator() {
            // Returns -1 when o lies farther north and 1 otherwise, never 0. For example, 48.1
            // against 47.9 gives -1, so 48.1 comes first.
            public final int compare(Object o, Object o1) {
                if (((MapPin) o).getLatitude() > ((MapPin) o1).getLatitude()) {
                    return -1;
                }
                return 1;
            }
        });
    }
}
