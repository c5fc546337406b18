package nav.sdk;

public final class EventContentRequest extends AbstractSession
{

    public EventContentRequest(  )
    {
        addUserSource( (byte)0 );
    }


    @Override
    protected final String idKey(  )
    {
        return "event-content-id";
    }


    // removes every "event-type" entry
    public final void  removeEventTypes( )
    {

        // The empty body repeats while removeFilterByKey reports a removal, and stops at its first
        // false.
        do
        {
        }
        while (removeFilterByKey( "event-type" ));
    }
}
