/*
 * Declares the calls for starting, stopping, requesting and cancelling location fixes, and hands
 * out one shared LocationProviderImpl. obtain builds it on the first call and registers it with
 * AppConfig as a listener. onDestroy, or a lifecycle signal of 1, clears it, so the next obtain
 * builds a fresh one.
 */
package nav.sdk;

public abstract class LocationProvider3 implements com.jalnetec.nb.LifecycleListener
{
    public static synchronized LocationProvider3 obtain(MapConfig mapconfig)
        throws ProtocolException
    {
        // The map configuration is used only when the instance is built; later calls ignore it.
        if(instance == null)
        {
            instance = new LocationProviderImpl(mapconfig);
            AppConfig.getInstance().addListener(instance);
        }
        return instance;
    }

    public void onDestroy()
    {
        instance = null;
    }

    public abstract void stopFixes(LocationCallback locationcallback)
        throws ProtocolException;

    public abstract void startFixes(LocationCallback locationcallback)
        throws ProtocolException;

    public abstract void requestFix(LocationCallback locationcallback, int i)
        throws ProtocolException;

    public abstract int getState();

    public abstract void cancel(LocationCallback locationcallback)
        throws ProtocolException;

    public final void onLifecycleEvent(short signal)
    {
        if(signal == 1)
            instance = null;
    }

    private static LocationProvider3 instance = null;

}
