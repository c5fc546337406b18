/*
 * Indexed view over a Vector that the constructor keeps by reference, so writes through setItem
 * and changes made by the Vector's owner are visible to each other.
 */
package nav.sdk;

import java.util.Vector;

public class ItemList2 {
    Vector items;

    ItemList2(Vector vector) {
        this.items = vector;
    }

    public int size() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.elementAt(i);
    }

    public void setItem(Object obj, int i) {
        this.items.setElementAt(obj, i);
    }
}
