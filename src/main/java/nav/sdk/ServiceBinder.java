/*
 * Keeps a shared list of Android service bindings, each wrapping a caller's ServiceConnection in a
 * ManagedConnection that can rebind after the service drops. bindService resolves the intent
 * action to a package and binds with auto-create, reusing an existing wrapper that has the same
 * action and the same delegate. When a connected wrapper sees a disconnect, it unbinds every
 * binding, checks that each action still resolves to a service, and rebinds them one at a time. A
 * failed rebind posts error 10001 to the listener on the main thread and tears down all bindings.
 * destroy clears the singleton.
 */
package nav.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.alvatec.remote.ServiceStateListener;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ServiceBinder {

    private static ServiceBinder instance = null;
    private ServiceStateListener listener = null;
    private Vector<ManagedConnection> connections = new Vector<ManagedConnection>();

    /**
     * Holds the caller's connection with the action string and context it was bound with.
     * connected turns true only after the delegate has been told of the connection, and it gates
     * the disconnect handling below.
     */
    private final class ManagedConnection implements ServiceConnection {
    	ServiceConnection delegate = null;
    	String servicePackage = null;
    	Context mContext = null;
    	boolean connected = false;
    	
    	public ManagedConnection(ServiceConnection connection, String className, Context context) {
    		delegate = connection;
    		servicePackage = className;
    		mContext = context;
    	}
    	
    	/**
    	 * Copy used for rebinding; connected starts false, so the copy reacts to a disconnect only
    	 * after its own new connection is made.
    	 */
    	public ManagedConnection(ManagedConnection copy) {
    		delegate = copy.delegate;
    		servicePackage = copy.servicePackage;
    		mContext = copy.mContext;
    	}
    	
    	public final void onServiceDisconnected(ComponentName className) {
    		// Ignores a disconnect unless this wrapper is marked connected; the deliberate unbind
    		// paths clear the flag.
    		if (!connected) {
    			return;
    		}
    		connected = false;
    		// Every binding, not only the one for this component, is unbound and comes back as a
    		// fresh copy for rebinding; each delegate is told of the disconnect first.
    		Vector<ManagedConnection> retries = ServiceBinder.this.unbindAll(className);
    		
    		for (ManagedConnection managedConnection : retries) {
				Context ctx = managedConnection.mContext;
    			PackageManager pm = ctx.getPackageManager();
				List<ResolveInfo> services = pm
						.queryIntentServices(new Intent(managedConnection.servicePackage),
								PackageManager.GET_RESOLVED_FILTER);
				// If any saved action no longer resolves to a service, rebinding is abandoned: the
				// bindings stay unbound and no error is reported.
				if (services == null || services.isEmpty()) {
					return;
				}
			}
    		
    		ManagedConnection managed = null;

    		while (!retries.isEmpty()) {
    			managed = retries.remove(0);

    			if (!ServiceBinder.bind(managed)) {
    				// report the failed rebind
					if (ServiceBinder.this.listener != null) {
        				// The listener is checked again when the runnable runs on the main looper,
        				// because it may have been cleared in the meantime, for example by
        				// destroy.
        				Runnable r = new Runnable() {
        					public void run() {
        						if (ServiceBinder.this.listener != null) {
        							ServiceBinder.this.listener.onServiceError(10001);
        						}
        					}
        				};
        				Handler hdle = new Handler(Looper.getMainLooper());
        				hdle.post(r);
    				}
    				retries.removeAllElements();
    				for (Iterator<ManagedConnection> iterator = ServiceBinder.this.connections.iterator(); iterator.hasNext();) {
    					ManagedConnection remaining = iterator.next();
						remaining.delegate.onServiceDisconnected(className);
						remaining.mContext.unbindService(remaining);
					}
    				ServiceBinder.this.connections.removeAllElements();
    				return;
    			}
    			// Each successful rebind goes back into the shared list, so a later failure in
    			// this loop also unbinds it.
    			ServiceBinder.this.connections.add(managed);
    		}
    	}

    	public final void onServiceConnected(ComponentName className, IBinder service) {
    		delegate.onServiceConnected(className, service);
    		connected = true;
    	}
    }
	
    public static ServiceBinder getInstance() {
        if (instance == null) {
            instance = new ServiceBinder();
        }
        return instance;
    }
	
    private ServiceBinder() {
    }

    public final void setServiceListener(ServiceStateListener sclistener) {
    	listener = sclistener;
    }
	
    public final boolean bindService(String servicePackage, Context context, ServiceConnection connection) {
    	boolean keepAlive = false;
    	ManagedConnection conn = null;
    	
    	// Matches on an equal action string and the same delegate object (identity). A match is
    	// bound again instead of being added as a duplicate.
    	for (ManagedConnection managedConnection : connections) {
			if (managedConnection.servicePackage.equals(servicePackage)
					&& managedConnection.delegate == connection) {
				conn = managedConnection;
				keepAlive = true;
				break;
			}
		}
    	if (!keepAlive) {
    		conn = new ManagedConnection(connection, servicePackage, context);
    	}
    	if (bind(conn)) {
    		if (!keepAlive) {
    	    	connections.add(conn);
    		}
    		return true;
    	}
    	// An existing wrapper that fails to rebind is removed; a new wrapper was never added, so
    	// there is nothing to remove.
    	if (keepAlive) {
    		connections.remove(conn);
    	}
    	return false;
    }

	/**
	 * Unbinds the connections made for this delegate. Each is marked disconnected first, so the
	 * unbind is not taken for a lost service.
	 */
	public final void unbindService(ServiceConnection connection) {
		for (Iterator<ManagedConnection> iterator = connections.iterator(); iterator.hasNext();) {
			ManagedConnection managed = iterator.next();
			if (managed.delegate == connection) {
				iterator.remove();
				managed.connected = false;
				managed.mContext.unbindService(managed);
			}
		}
	}

	private static boolean bind(ManagedConnection managedConnection) {
		boolean connected = false;
		Intent i = new Intent(managedConnection.servicePackage);
		// Services bind by explicit intent only (Android 5 on): name the package that serves the action.
		List<ResolveInfo> found = managedConnection.mContext.getPackageManager().queryIntentServices(i, 0);
		// When nothing resolves, the intent keeps no package and the bind is still attempted.
		if (found != null && !found.isEmpty()) {
			i.setPackage(found.get(0).serviceInfo.packageName);
		}
		connected = managedConnection.mContext.bindService(i, managedConnection,
				Context.BIND_AUTO_CREATE);
		// Android expects unbindService even after bindService returns false.
		if (!connected) {
			managedConnection.mContext.unbindService(managedConnection);
		}
		return connected;
	}
	
	/**
	 * Empties the shared list in order, notifying and unbinding each entry. It returns unconnected
	 * copies for the caller to rebind; the originals are marked disconnected only after their
	 * unbind.
	 */
	public final Vector<ManagedConnection> unbindAll(ComponentName className) {
		Vector<ManagedConnection> retries = new Vector<ManagedConnection>();
    	ManagedConnection managedConnection = null;
    	
		while (!this.connections.isEmpty()) {
			managedConnection = this.connections.remove(0);
			managedConnection.delegate.onServiceDisconnected(className);
    		managedConnection.mContext.unbindService(managedConnection);
    		retries.add(new ManagedConnection(managedConnection));
    		managedConnection.connected = false;
    	}
    	return retries;
    }
	
    /**
     * Afterwards the connections list is null, so this instance must not be used again; the next
     * getInstance creates a new one.
     */
    public final void destroy() {
    	instance = null;
    	listener = null;
    	if (connections != null) {
    		for (ManagedConnection managed : connections) {
    			managed.connected = false;
    			managed.mContext.unbindService(managed);
    		}
    	}
    	connections = null;
    }
}
