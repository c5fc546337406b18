/*
 * Fans out start and stop events from a location provider to listeners held through weak
 * references. The constructor registers the registry itself with the provider through setOptions.
 * The provider's onStart and onStop calls are queued on the main queue and later dispatched, under
 * the registry's lock, to each listener still alive. Collected listeners are pruned before every
 * add, remove and dispatch, and registration does not keep a listener from being collected.
 * reasonName turns reason codes into text labels.
 */
package nav.sdk;

public class ListenerRegistry implements Listener
{
    private LocationProvider provider;
    /**
     * Holds one WeakReference per listener, with no two entries equal by equals.
     */
    private java.util.Vector listeners;

    public ListenerRegistry(LocationProvider realProvider)
    {
        this.listeners = null;

        LocationProvider _provider = realProvider;
        this.provider = _provider;
        this.provider.setOptions(this);
        this.listeners = new java.util.Vector();
    }


    public final synchronized void addListener(Listener listener)
    {
        this.purgeDead();
        // indexOf compares by equals, so adding an equal listener twice keeps a single entry.
        if (this.indexOf(listener) == -1)
        {
            this.listeners.addElement(new java.lang.ref.WeakReference(listener));
        }
    }


    public final synchronized void  removeListener( Listener listener )
    {
        this.purgeDead(  );
        int i = this.indexOf( listener );

        if (i != -1)
        {
            this.listeners.removeElementAt( i );
        }
    }


    public final ProviderSession obtain( byte flag )
    {

        // Opens the provider session with the value 1; the flag argument is not read.
        return this.provider.openSession( (byte)1 );
    }


    public final void  destroy( )
    {

        this.provider.destroy(  );
        // The list is cleared after the provider is destroyed, so later dispatches reach no
        // listener.
        this.listeners.removeAllElements(  );
    }


    public final void  onStart(  )
    {

        // The listeners run when the main queue processes this task, not inside this call.
        AppConfig.getInstance(  ).getMainQueue().enqueue( new TimedValue(  )
        {
            @Override
            public final void reset(  )
            {

                ListenerRegistry.this.dispatchStart(  );
            }
        }
         );
    }


    public final void  onStop(  )
    {

        AppConfig.getInstance(  ).getMainQueue().enqueue( new TimedValue(  )
        {
            @Override
            public final void reset(  )
            {

                ListenerRegistry.this.dispatchStop(  );
            }
        }
         );
    }


    private synchronized void dispatchStart(  )
    {
        purgeDead(  );

        for (int i = 0; i < listeners.size(  ); i ++ )
        {
            // A listener collected after purgeDead still yields null here and is skipped.
            Listener l = (Listener)((java.lang.ref.WeakReference)listeners.elementAt( i )).get(  );

            if (l != null)
            {
                l.onStart(  );
            }
        }
    }


    private synchronized void dispatchStop(  )
    {
        this.purgeDead(  );

        for (int i = 0; i < this.listeners.size(  ); i ++ )
        {
            Listener l =
                (Listener)((java.lang.ref.WeakReference)this.listeners.elementAt( i )).get(  );

            if (l != null)
            {
                l.onStop(  );
            }
        }
    }


    private void purgeDead(  )
    {
        // Walks backward so that removing an element does not shift the ones still to be checked.
        for (int i = this.listeners.size(  ) - 1; i >= 0; i -- )
        {
            java.lang.ref.WeakReference wr =
                (java.lang.ref.WeakReference)this.listeners.elementAt( i );

            if (wr.get(  ) == null)
            {
                this.listeners.removeElementAt( i );
            }
        }
    }


    private int indexOf( Listener listener )
    {
        for (int i = 0; i < this.listeners.size(  ); i ++ )
        {
            Listener l = (Listener)((java.lang.ref.WeakReference)this.listeners.elementAt( i )).get(  );

            if (l == null || !l.equals( listener ))
            {
                continue;
            }

            return  i;
        }

        return  -1;
    }


    public ListenerRegistry()
    {
    }


    public static String  reasonName( int reason )
    {

    	String name = "";

        // Codes 3 and 8 share "reload"; 2 and any unlisted code give the empty string.
        switch (reason)
        {
            case 8 :
            case 3 :
                name = "reload";

                break;

            case 6 :
                name = "user";

                break;

            case 4 :
                name = "off-route";

                break;

            case 7 :
                name = "detour";

                break;

            case 5 :
                name = "wrong-way";

                break;

            case 1 :
                name = "initial";

                break;

            default:
                break;
        }

        return  name;
    }
}
