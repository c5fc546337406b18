/*
 * Filter list labelled "all" that adds user source 0 when built.
 */
package nav.sdk;

public final class AllRequest extends FilterList
{
    public AllRequest()
    {
        this.sourceLabel = "all";
        this.addUserSource((byte)0);
    }
}
