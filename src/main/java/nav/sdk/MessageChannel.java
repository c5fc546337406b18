package nav.sdk;

public class MessageChannel
{

    public MessageChannel()
    {
        bus = new PairList("all");
    }

    public final void publish(String s, String s1)
    {
        bus.addFilter(new NameValuePair(s, s1));
    }

    public final FilterList getBus()
    {
        return bus;
    }

    private PairList bus;
}
