/*
 * Connects to a remote tile service through ServiceBinder and forwards putTile, getTile and reset
 * to it over its AIDL interface. getInstance builds the single client only when the package
 * manager finds a service for the intent action and the bind succeeds. Otherwise it returns null
 * and the next call tries again. The binder arrives later in onServiceConnected, so until then,
 * and after a disconnect, putTile and reset do nothing and getTile returns null; open, close and
 * evict do nothing.
 */
package nav.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.alvatec.remote.ITileService;

import java.util.List;

public final class TileServiceClient
    implements ServiceConnection, TileStore2
{

    public static TileStore2 getInstance(Context context)
    {
        boolean flag;
        if(instance == null)
        {
            TileServiceClient tileserviceclient = new TileServiceClient(context);
            Object candidate = tileserviceclient;
            Intent intent = new Intent("com.alvatec.remote.ITileService");
            PackageManager packagemanager = tileserviceclient.mContext.getPackageManager();
            List list = packagemanager.queryIntentServices(intent, 32);
            flag = list != null && !list.isEmpty();
            if(!flag || !ServiceBinder.getInstance().bindService("com.alvatec.remote.ITileService", tileserviceclient.mContext, ((android.content.ServiceConnection) (candidate))))
                candidate = null;
            instance = (TileServiceClient) candidate;
        }
        return instance;
    }

    private TileServiceClient(Context context)
    {
        // Keeps the application context, so the static instance does not hold the caller's
        // context, such as an Activity.
        mContext = context.getApplicationContext();
    }

    public final void open()
        throws NavException
    {
    }

    public final void close()
        throws NavException
    {
    }

    public final void putTile(String s, byte data[])
        throws NavException
    {
        if(tileService != null)
        {
            try
            {
                tileService.putTile(s, data);
            }
            catch(RemoteException remoteexception)
            {
                // A RemoteException is printed and not rethrown, and the call simply returns.
                remoteexception.printStackTrace();
            }
            return;
        } else
        {
            return;
        }
    }

    public final byte[] getTile(String s)
        throws NavException
    {
        byte data[] = null;
        if(tileService != null)
        {
            try
            {
                data = tileService.getTile(s);
            }
            catch(RemoteException remoteexception)
            {
                // After a RemoteException data stays null, the same result as having no service.
                remoteexception.printStackTrace();
            }
        }
        return data;
    }

    public final void evict(int i)
        throws NavException
    {
    }

    public final void reset()
    {
        if(tileService != null)
            try
            {
                tileService.reset();
            }
            catch(RemoteException remoteexception)
            {
                remoteexception.printStackTrace();
            }
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        tileService = ITileService.Stub.asInterface(ibinder);
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Clearing instance makes the next getInstance bind anew.
        tileService = null;
        instance = null;
    }

    private static TileServiceClient instance = null;
    private Context mContext;
    private ITileService tileService;

}
