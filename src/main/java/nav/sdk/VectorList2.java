/*
 * Index-based get, set and size over a wrapped Vector. Writes go to that same Vector, and a bad
 * index raises Vector's own exception.
 */
package nav.sdk;

import java.util.Vector;

public class VectorList2 {
    private Vector elements;

    public Object get(final int n) {
        return this.elements.elementAt(n);
    }

    public void set(final int n, final Object o) {
        this.elements.setElementAt(o, n);
    }

    public int size() {
        return this.elements.size();
    }

    public VectorList2(final Vector elements) {
        this.elements = elements;
    }
}
