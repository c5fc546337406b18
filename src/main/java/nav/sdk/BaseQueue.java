/*
 * Keeps objects in a first-in, first-out Vector. poll and peek read index 0, so elements come out
 * in the order they were stored, and both return null on an empty queue instead of throwing.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public abstract class BaseQueue {
    /**
     * This field is protected so subclasses can add elements; the class itself only reads and
     * removes them.
     */
    protected Vector items = new Vector();

    public abstract boolean accept(Object obj);

    public Object poll() {
        if (isEmpty()) {
            return null;
        }
        Object p = this.items.elementAt(0);
        this.items.removeElementAt(0);
        return p;
    }

    public Object peek() {
        if (isEmpty()) {
            return null;
        }
        return this.items.elementAt(0);
    }

    public void removeAll() {
        this.items.removeAllElements();
    }

    public boolean remove(Object p) {
        return this.items.removeElement(p);
    }

    public Enumeration elements() {
        return this.items.elements();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }
}
