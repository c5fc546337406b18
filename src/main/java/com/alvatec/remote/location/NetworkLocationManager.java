/*
 * Lazily binds one process-wide client to a network location service. It serves both as the
 * provider callers use and as the callback the service reports to. Callers add one-shot listeners
 * through onFix; the internal NetworkListener stub forwards every service event to this object,
 * which fans it out to all listeners and then clears the list. A fix requested before the service
 * is bound and initialized is remembered in fixPending and sent once init succeeds in
 * onServiceConnected.
 */
package com.alvatec.remote.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nav.sdk.GpsFix2;
import nav.sdk.LocationCallback2;
import nav.sdk.LocationProvider2;
import nav.sdk.ServiceBinder;

public final class NetworkLocationManager implements ServiceConnection, LocationCallback2, LocationProvider2 {
   private INetworkLocationServiceProvider provider;
   private Context mContext;
   /**
    * The key from the most recent onFix, sent to the service by init; a key given after the
    * connection is made is not sent.
    */
   private String clientKey;
   private boolean fixPending;
   private boolean initialized;
   /**
    * Listeners are one-shot: each location, error or state change goes to all of them and then the
    * list is emptied, so a caller must call onFix again to hear the next event.
    */
   private Vector<LocationCallback2> listeners;
   private NetworkListener listenerStub;
   private static NetworkLocationManager instance = null;

   /**
    * Returns null when no service matches or the bind fails; instance then stays null, so the next
    * call retries.
    */
   public static LocationProvider2 getInstance(Context appCxt) {
      if(instance == null) {
         NetworkLocationManager netMgr = new NetworkLocationManager(appCxt);
         PackageManager pm = netMgr.mContext.getPackageManager();
         List items = pm.queryIntentServices(new Intent("com.alvatec.remote.location.INetworkLocationServiceProvider"), 32);
         // Bind only when a provider service is installed.
         if(items != null && !items.isEmpty()) {
            if(ServiceBinder.getInstance().bindService("com.alvatec.remote.location.INetworkLocationServiceProvider", netMgr.mContext, netMgr)) {
               instance = netMgr;
            }
         }
      }

      return instance;
   }

   private NetworkLocationManager(Context appCxt) {
      this.clientKey = null;
      this.fixPending = false;
      this.initialized = false;
      this.mContext = appCxt.getApplicationContext();
      this.listeners = new Vector<>();
      // Passing this makes the stub deliver service callbacks to this manager, which fans them out
      // to the listeners.
      this.listenerStub = new NetworkListener(this);
   }

   public final void onFix(LocationCallback2 listener, String clientKey) {
      this.clientKey = clientKey;
      this.listeners.add(listener);
   }

   /**
    * Before init completes, only one pending request is remembered however many calls arrive. A
    * RemoteException is also reported as true.
    */
   public final boolean requestLocationFix() {
      if(this.provider != null && this.initialized) {
         try {
            return this.provider.requestLocationFix();
         } catch (RemoteException e) {
            e.printStackTrace();
            return true;
         }
      } else {
         this.fixPending = true;
         return true;
      }
   }

   public final boolean isInProgress() {
      if(this.provider != null && this.initialized) {
         try {
            return this.provider.isInProgress();
         } catch (RemoteException e) {
            e.printStackTrace();
            return false;
         }
      } else {
         return false;
      }
   }

   public final void cancel() {
      // Clears a request still waiting for the connection, as well as asking a bound service to
      // cancel.
      this.fixPending = false;
      if(this.provider != null) {
         try {
            this.provider.cancel(this.listenerStub);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

      }
   }

   public final void onLocationError(int error) {
      Iterator<LocationCallback2> i = this.listeners.iterator();

      while(i.hasNext()) {
         LocationCallback2 callback = i.next();
         callback.onLocationError(error);
      }

      this.listeners.clear();
   }

   public final void onLocation(GpsFix2 fix) {
      // Locking the Vector makes a concurrent onFix add wait until delivery and clearing finish,
      // because Vector.add synchronizes on the same object.
      synchronized(this.listeners) {
         Iterator<LocationCallback2> i = this.listeners.iterator();

         while(i.hasNext()) {
            LocationCallback2 callback = i.next();
            callback.onLocation(fix);
         }

         this.listeners.clear();
      }
   }

   public final void providerStateChanged(int state) {
      Iterator<LocationCallback2> i = this.listeners.iterator();

      while(i.hasNext()) {
         LocationCallback2 callback = i.next();
         callback.providerStateChanged(state);
      }

      this.listeners.clear();
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.provider = null;
      if(service != null) {
         IInterface iin = service.queryLocalInterface("com.alvatec.remote.location.INetworkLocationServiceProvider");
         if(iin != null && iin instanceof INetworkLocationServiceProvider) {
            this.provider = (INetworkLocationServiceProvider)iin;
         } else {
            this.provider = new INetworkLocationServiceProvider.Stub.Proxy(service);
         }
      }

      try {
         // initialized is set only after init returns; if init throws, later requests keep being
         // held as pending.
         this.provider.init(this.listenerStub, this.clientKey);
         this.initialized = true;
         if(this.fixPending) {
            this.fixPending = false;
            this.provider.requestLocationFix();
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }

   }

   /**
    * Drops the provider and the singleton so the next getInstance binds a fresh manager; calls on
    * this object then take the unbound paths.
    */
   public final void onServiceDisconnected(ComponentName className) {
      this.provider = null;
      instance = null;
   }
}
