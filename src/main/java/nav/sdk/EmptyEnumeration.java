/*
 * Enumeration with no elements: hasMoreElements always returns false and nextElement always throws
 * NoSuchElementException.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class EmptyEnumeration implements Enumeration {
    public final boolean hasMoreElements() {
        return false;
    }

    public final Object nextElement() {
        throw new NoSuchElementException();
    }
}
