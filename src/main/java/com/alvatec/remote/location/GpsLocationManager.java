/*
 * Lazily binds one process-wide client to a GPS location service and exposes its calls through
 * LocationFixer. Until onServiceConnected supplies the provider, fix requests are stored in a
 * PendingRequestQueue. On connection, a GpsListener is built around the current callback and
 * registered, and the queued requests are replayed in arrival order. Query methods such as status
 * or warm state answer with defaults while unbound. destroy and onServiceDisconnected tear the
 * link down and clear the singleton, so the next getInstance binds again.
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
import android.provider.Settings;

import java.util.List;

import nav.sdk.LocationCallback;
import nav.sdk.LocationFixer;
import nav.sdk.ServiceBinder;

public final class GpsLocationManager implements ServiceConnection, LocationFixer {
   private PendingRequestQueue requestQueue = null;
   private Context mContext;
   private LocationCallback listener;
   private long lastFixTime;
   private IGPSLocationServiceProvider gpsProvider;
   private GpsListener gpsListener;
   private boolean enabled;
   private static GpsLocationManager instance = null;

   /**
    * Returns null when no service answers the intent or the bind fails, so callers must check the
    * result; instance then stays null, and the next call tries again.
    */
   public static LocationFixer getInstance(Context appCxt) {
      if(instance == null) {
         GpsLocationManager gpsMgr = new GpsLocationManager(appCxt);
         PackageManager pm = gpsMgr.mContext.getPackageManager();
         List items = pm.queryIntentServices(new Intent("com.alvatec.remote.location.IGPSLocationServiceProvider"), 32);
         // Bind only when a provider service is installed.
         if(items != null && !items.isEmpty()) {
            if(ServiceBinder.getInstance().bindService("com.alvatec.remote.location.IGPSLocationServiceProvider", gpsMgr.mContext, gpsMgr)) {
               instance = gpsMgr;
            }
         }
      }

      return instance;
   }

   private GpsLocationManager(Context appCxt) {
      this.lastFixTime = -1L;
      this.enabled = false;
      this.mContext = appCxt.getApplicationContext();
   }

   /**
    * When bound, registers the listener before each request so the fix has a receiver. Otherwise
    * it queues a GetOneFixRequest, which the queue drops if one is already waiting.
    */
   public final void getOneFix(long interval) {
      if(this.gpsProvider != null) {
         try {
            this.gpsProvider.register(this.gpsListener);
            this.gpsProvider.getOneFix(interval);
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      } else {
         this.ensureQueue(true);
         this.requestQueue.enqueue(new GetOneFixRequest(interval));
      }

   }

   /**
    * The callback is read only when onServiceConnected builds the GpsListener, so it must be set
    * before the connection completes; a later call does not reach an existing listener.
    */
   public final boolean addFixListener(LocationCallback listener) {
      this.listener = listener;
      return true;
   }

   public final boolean requestLocationFix() {
      if(this.gpsProvider != null) {
         try {
            this.gpsProvider.register(this.gpsListener);
            this.gpsProvider.requestLocationFix();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      } else {
         this.ensureQueue(true);
         this.requestQueue.enqueue(new RequestLocationFixRequest());
      }

      return false;
   }

   /**
    * When unbound, this queues a stop request: the queue does not keep it, but removes a waiting
    * request-fix so that fix is never started. The provider's answer is returned only when bound
    * and the call succeeds.
    */
   public final boolean stopLocationFix() {
      if(this.gpsProvider != null) {
         try {
            this.gpsProvider.unregister(this.gpsListener);
            return this.gpsProvider.stopLocationFix();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      } else {
         this.ensureQueue(true);
         this.requestQueue.enqueue(new StopLocationFixRequest());
      }

      return false;
   }

   /**
    * Starts at -1 and keeps the last value read successfully, so an unbound or failing call
    * returns the previous reading.
    */
   public final long getTimeSinceLastFix() {
      if(this.gpsProvider != null) {
         try {
            this.lastFixTime = this.gpsProvider.getTimeSinceLastFix();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }

      return this.lastFixTime;
   }

   public final boolean isEnabled() {
      // Reset first so the result is false whenever the provider is missing or the call fails.
      this.enabled = false;
      if(this.gpsProvider != null) {
         try {
            this.enabled = this.gpsProvider.isEnabled();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }

      return this.enabled;
   }

   public final int getGpsStatus() {
      if(this.gpsProvider != null) {
         try {
            return this.gpsProvider.getGpsStatus();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }

      return 0;
   }

   public final boolean isGpsWarm() {
      if(this.gpsProvider != null) {
         try {
            return this.gpsProvider.isGpsWarm();
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      }

      return false;
   }

   /**
    * Unbinds and clears the singleton so the next getInstance binds again. Before a connection,
    * this only drops the queued requests.
    */
   public final void destroy() {
      if(this.gpsProvider != null) {
         try {
            // When the listener is already cleared, nothing is sent, so a second destroy after a
            // connection makes no remote calls.
            if(this.gpsListener != null) {
               this.gpsProvider.unregister(this.gpsListener);
               this.gpsProvider.stopLocationFix();
               this.gpsListener = null;
            }
         } catch (RemoteException e) {
            e.printStackTrace();
         }
      } else if(this.ensureQueue(false)) {
         this.requestQueue.destroy();
      }

      ServiceBinder.getInstance().unbindService(this);
      instance = null;
   }

   /**
    * With create false, this only reports whether a queue exists; with true, it creates one on
    * first use.
    */
   private boolean ensureQueue(boolean create) {
      if(this.requestQueue == null) {
         if(!create) {
            return false;
         }

         this.requestQueue = new PendingRequestQueue();
         if(this.requestQueue == null) {
            return false;
         }
      }

      return true;
   }

   public final boolean isReady() {
      return this.gpsProvider != null;
   }

   public final boolean isMockLocationEnabled() {
      return Settings.Secure.getInt(this.mContext.getContentResolver(), "mock_location", 0) == 1;
   }

   public final void onServiceConnected(ComponentName className, IBinder service) {
      this.gpsProvider = null;
      if(service != null) {
         // Uses the local object if the service runs in this process, and otherwise wraps the
         // binder in a proxy.
         IInterface iin = service.queryLocalInterface("com.alvatec.remote.location.IGPSLocationServiceProvider");
         if(iin != null && iin instanceof IGPSLocationServiceProvider) {
            this.gpsProvider = (IGPSLocationServiceProvider)iin;
         } else {
            this.gpsProvider = new IGPSLocationServiceProvider.Stub.Proxy(service);
         }
      }

      // A new listener is built on each connection and captures the callback set at this moment.
      this.gpsListener = new GpsListener(this.listener);

      try {
         // Replay the requests queued while the service was not yet bound.
         if(this.requestQueue != null && this.requestQueue.pendingCount() > 0) {
            this.gpsProvider.register(this.gpsListener);

            // pollRequest removes each request before execute runs, so if a RemoteException ends
            // the loop, the failing request is gone and the rest stay queued.
            while(this.requestQueue.pendingCount() > 0) {
               LocationRequest request = this.requestQueue.pollRequest();
               request.execute(this.gpsProvider);
            }
         }
      } catch (RemoteException e) {
         e.printStackTrace();
      }

   }

   public final void onServiceDisconnected(ComponentName className) {
      // destroy runs while gpsProvider is still set, so it tries to unregister and then unbinds; a
      // RemoteException from the lost service is caught inside it.
      this.destroy();
      this.gpsProvider = null;
      instance = null;
   }
}
