/*
 * A filter list whose source label is set to "all" when it is constructed.
 */
package nav.sdk;

public final class AllFilter extends FilterList {
    public AllFilter() {
        this.sourceLabel = "all";
    }
}
