/*
 * A FilterList of NameValuePair filters, built either from the key and value strings of each
 * "pair" child of a data node, or through the label constructor as an empty list that keeps the
 * given source label.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Vector;

public final class PairList extends FilterList {
    /**
     * Adds one NameValuePair filter for each "pair" child, in child order.
     */
    public PairList(DataNode node) {
        Enumeration enumeration = node.getChildrenNamed("pair");
        while (enumeration.hasMoreElements()) {
            DataNode pair = (DataNode) enumeration.nextElement();
            String key = ParamUtil.getString(pair, "key");
            String value = ParamUtil.getString(pair, "value");
            addFilter(new NameValuePair(key, value));
        }
    }

    public PairList(String label) {
        filters = new Vector();
        sourceLabel = label;
    }
}
