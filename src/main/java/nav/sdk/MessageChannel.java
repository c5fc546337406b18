/*
 * Collects published key/value pairs as NameValuePair filters in a PairList named "all", which
 * getBus returns as a FilterList.
 */
package nav.sdk;

public class MessageChannel
{

    public MessageChannel()
    {
        bus = new PairList("all");
    }

    public final void publish(String key, String value)
    {
        bus.addFilter(new NameValuePair(key, value));
    }

    public final FilterList getBus()
    {
        return bus;
    }

    private PairList bus;
}
