package nav.sdk;

public abstract class LocationProvider3 implements com.jalnetec.nb.SignalListener
{
    public static synchronized LocationProvider3 obtain(MapConfig mapconfig)
        throws ProtocolException
    {
        if(instance == null)
        {
            instance = new LocationProviderImpl(mapconfig);
            SdkCore.getInstance().addListener(instance);
        }
        return instance;
    }

    public void onDestroy()
    {
        instance = null;
    }

    public abstract void start(LocationCallback locationcallback)
        throws ProtocolException;

    public abstract void stop(LocationCallback locationcallback)
        throws ProtocolException;

    public abstract void setState(LocationCallback locationcallback, int i)
        throws ProtocolException;

    public abstract int getState();

    public abstract void cancel(LocationCallback locationcallback)
        throws ProtocolException;

    public final void onSignal(short signal)
    {
        if(signal == 1)
            instance = null;
    }

    private static LocationProvider3 instance = null;

}
