package nav.sdk;

import java.util.Enumeration;

/**
 * SearchFilter2 is a filter list for search results made of key/value pairs
 * and a result style label.
 */

public final class SearchFilter2 extends FilterList {

    /**
     * Constructor with a result style.
     *
     * @param sourcetype the result style, must not be null
     */
    public SearchFilter2(String sourcetype) {
        // The label is required because toString always appends it after the pairs.
        if (sourcetype == null) {
            // fatal error.
            throw new IllegalArgumentException("result style parameter is null");
        }
        this.sourceLabel = sourcetype;
    }

    /**
     * Construct a filter from an XML node holding "pair" children.
     *
     * @param filternode the XML node from which the filter will be extracted.
     * @exception java.lang.IllegalArgumentException if the provided <code>DataNode</code>
     *                        is null.
     */
    public SearchFilter2(DataNode filternode) {
        if (filternode == null) {
            // fatal error.
            throw new IllegalArgumentException("filter parameter is null");
        }
        /* start children enumeration loop - name/value pairs */
        for (Enumeration e = filternode.getChildrenNamed("pair"); e.hasMoreElements();) {
            // Each "pair" child becomes one NameValuePair, added in document order. A node with no
            // such children gives an empty filter list.
            DataNode pair = (DataNode)(e.nextElement());
            String key = ParamUtil.getString(pair, "key");
            String value = ParamUtil.getString(pair, "value");
            addFilter(new NameValuePair(key, value));
        }
    }

    /**
     * Always throws IllegalArgumentException.
     */
    @Override
    public final void addUserSource(byte source_id) {
        // This filter type takes no user sources, so every id is rejected.
        throw new IllegalArgumentException("search source parameter is invalid");
    }

    /**
     * Lists the key/value pairs followed by the result style.
     */
    @Override
    public final String toString() {
        // Two pairs give "[a : 1], [b : 2], " followed by the label.
        StringBuffer sb = new StringBuffer();
        final int size = getFilterCount();
        for (int i = 0; i < size; ++i) {
            NameValuePair pair = getFilter(i);
            sb.append("[" + pair.getKey() + " : " + pair.getValue() + "], ");
        }
        sb.append(this.sourceLabel);
        return sb.toString();
    }

}
