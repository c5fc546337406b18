/*
 * Keeps an ordered Vector of NameValuePair filters plus a free-form source label. Lookups compare
 * keys with String.equals and scan from the front. When addFilter or addFilters have stored
 * several pairs with one key, getValue, putFilter and the key-based removals act on the first of
 * them only.
 */
package nav.sdk;

import java.util.Vector;

public abstract class FilterList {
    protected Vector filters;
    protected String sourceLabel;

    public FilterList() {
        this.filters = new Vector();
    }

    /**
     * Appends without checking keys, so duplicate keys can build up; putFilter keeps one entry per
     * key instead.
     */
    public final void addFilter(final NameValuePair keyValuePair) {
        this.filters.addElement(keyValuePair);
    }

    public final int getFilterCount() {
        return this.filters.size();
    }

    /**
     * An index outside 0 to getFilterCount() minus one makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException, which is a subclass of the declared exception.
     */
    public final NameValuePair getFilter(final int n) throws IndexOutOfBoundsException {
        return (NameValuePair) this.filters.elementAt(n);
    }

    /**
     * Example: with [a=1, b=2], putFilter(b=3) replaces in place to give [a=1, b=3], while
     * putFilter(c=4) would append to give [a=1, b=2, c=4].
     */
    public final void putFilter(final NameValuePair keyValuePair) {
        final int index;
        if ((index = this.indexOf(keyValuePair.getKey())) == -1) {
            this.addFilter(keyValuePair);
            return;
        }
        this.filters.setElementAt(keyValuePair, index);
    }

    protected final int indexOf(final String key) {
        final int size = this.filters.size();
        for (int i = 0; i < size; ++i) {
            if (((NameValuePair) this.filters.elementAt(i)).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    protected final boolean removeFilterByKey(final String key) {
        final int size = this.filters.size();
        for (int i = 0; i < size; ++i) {
            if (((NameValuePair) this.filters.elementAt(i)).getKey().equals(key)) {
                this.filters.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first pair whose key and value both match; a pair with the same key but another
     * value is left in place.
     */
    protected final boolean removeFilter(final NameValuePair element) {
        final int size = this.filters.size();
        for (int i = 0; i < size; ++i) {
            if (((NameValuePair) this.filters.elementAt(i)).getKey().equals(element.getKey()) && ((NameValuePair) this.filters.elementAt(i)).getValue().equals(element.getValue())) {
                this.filters.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    public final void setSourceLabel(final String sourceLabel) {
        this.sourceLabel = sourceLabel;
    }

    public final String getSourceLabel() {
        return this.sourceLabel;
    }

    /**
     * Returns null when no key matches.
     */
    public final String getValue(final String key) {
        final int size = this.filters.size();
        for (int i = 0; i < size; ++i) {
            final NameValuePair keyValuePair;
            if ((keyValuePair = (NameValuePair) this.filters.elementAt(i)).getKey().equals(key)) {
                return keyValuePair.getValue();
            }
        }
        return null;
    }

    public final void addFilters(final FilterList filterList) {
        for (int size = filterList.filters.size(), i = 0; i < size; ++i) {
            this.addFilter(filterList.getFilter(i));
        }
    }

    /**
     * Upserts source=user through putFilter, so any earlier "source" entry is replaced at its
     * position.
     */
    public void addUserSource(final byte b) {
        this.putFilter(new NameValuePair("source", "user"));
    }
}
