/*
 * Turns a fetchNext method, which signals the end by throwing NoSuchElementException, into an
 * Enumeration. hasMoreElements fetches one element ahead and holds it in next until nextElement
 * hands it out.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.NoSuchElementException;

abstract class LookaheadEnumeration implements Enumeration {
    private Object next;

    protected abstract Object fetchNext();

    public boolean hasMoreElements() {
        if (next != null) {
            return true;
        }
        try {
            this.next = fetchNext();
            return true;
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    public Object nextElement() {
        if (next != null) {
            Object obj = next;
            next = null;
            return obj;
        }
        // With no element held, this fetches directly, so a call past the end passes the
        // NoSuchElementException to the caller.
        return fetchNext();
    }
}
