/*
 * Answers the SDK's GPS and network binder calls from what Robolectric's LocationManager holds.
 * Each provider has a Source. A request with the provider off reports that Source's error code. A
 * one-shot request with a last known fix delivers that fix at once; any other request registers
 * for updates on the main looper, and updates stop after the first fix unless tracking was asked
 * for. Each delivery goes to every registered GPS listener and to the network listener, if one is
 * set, as a LocationFix built by writing a Parcel and reading it back through LocationFix.CREATOR.
 */
package com.telecomsys.nbi.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvatec.remote.location.GPSLocationServiceListener;
import com.alvatec.remote.location.IGPSLocationServiceProvider;
import com.alvatec.remote.location.INetworkLocationServiceProvider;
import com.alvatec.remote.location.LocationFix;
import com.alvatec.remote.location.NetworkLocationServiceListener;

import java.util.Vector;

import org.robolectric.Robolectric;

/**
 * STAND-IN for the location service application (package com.telecomsys.nbi.service), another app
 * that the SDK's remote location managers bind to. Not the real service: it answers from the fixes
 * Android's LocationManager is handed (Robolectric's ShadowLocationManager), GPS for
 * IGPSLocationServiceProvider and the network provider for INetworkLocationServiceProvider.
 * install() registers it with Robolectric for both bind actions.
 */
public class LocationServiceStandIn extends Service {
   public static final String GPS_ACTION = "com.alvatec.remote.location.IGPSLocationServiceProvider";
   public static final String NETWORK_ACTION = "com.alvatec.remote.location.INetworkLocationServiceProvider";
   /** Error codes sent when the provider is off (the SDK's LocationException codes). */
   public static final int GPS_OFF = 9033;
   public static final int LOCATION_SETTING_OFF = 9035;

   private Source gps;
   private Source network;

   public static LocationServiceStandIn install(Context context) {
      Application app = (Application)context.getApplicationContext();
      LocationServiceStandIn service = Robolectric.setupService(LocationServiceStandIn.class);
      ComponentName name = new ComponentName("com.telecomsys.nbi.service", LocationServiceStandIn.class.getName());
      shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
      for(String action : new String[] {GPS_ACTION, NETWORK_ACTION}) {
         shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(action));
         shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setPackage(name.getPackageName()), name, service.onBind(new Intent(action)));
      }
      return service;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.gps = new Source(LocationManager.GPS_PROVIDER, 1, GPS_OFF);
      this.network = new Source(LocationManager.NETWORK_PROVIDER, 2, LOCATION_SETTING_OFF);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return GPS_ACTION.equals(intent.getAction())?this.gpsBinder:this.networkBinder;
   }

   private final IGPSLocationServiceProvider.Stub gpsBinder = new IGPSLocationServiceProvider.Stub() {
      public void register(GPSLocationServiceListener listener) {
         if(!gps.gpsListeners.contains(listener)) {
            gps.gpsListeners.add(listener);
         }
      }

      public void unregister(GPSLocationServiceListener listener) {
         gps.gpsListeners.remove(listener);
      }

      public void getOneFix(long timeout) {
         gps.request(false);
      }

      public void requestLocationFix() {
         gps.request(true);
      }

      public boolean stopLocationFix() {
         return gps.stop();
      }

      public long getTimeSinceLastFix() {
         return gps.lastFix == null?-1L:System.currentTimeMillis() - gps.lastFix.getTime();
      }

      public boolean isEnabled() {
         return gps.manager().isProviderEnabled(LocationManager.GPS_PROVIDER);
      }

      public int getGpsStatus() {
         // The SDK reads it as its provider state: 5 (tracking by GPS) while GPS runs, else 0.
         return gps.pending || gps.tracking?5:0;
      }

      public boolean isGpsWarm() {
         return gps.lastFix != null;
      }
   };

   private final INetworkLocationServiceProvider.Stub networkBinder = new INetworkLocationServiceProvider.Stub() {
      public void init(NetworkLocationServiceListener listener, String clientKey) {
         network.networkListener = listener;
      }

      public boolean requestLocationFix() {
         network.request(false);
         return true;
      }

      public boolean isInProgress() {
         return network.pending;
      }

      public void cancel(NetworkLocationServiceListener listener) {
         network.stop();
      }
   };

   /** One Android location provider and the SDK listeners its fixes go to. */
   private final class Source implements LocationListener {
      final String provider;
      final int locationType;
      final int offError;
      final Vector<GPSLocationServiceListener> gpsListeners = new Vector<>();
      NetworkLocationServiceListener networkListener;
      Location lastFix;
      boolean pending;
      boolean tracking;

      Source(String provider, int locationType, int offError) {
         this.provider = provider;
         this.locationType = locationType;
         this.offError = offError;
      }

      LocationManager manager() {
         return (LocationManager)getSystemService(Context.LOCATION_SERVICE);
      }

      /** A one-shot request takes the last known fix when there is one, else waits for the next. */
      void request(boolean track) {
         if(!this.manager().isProviderEnabled(this.provider)) {
            this.deliver(null);
            return;
         }
         this.tracking |= track;
         Location last = this.manager().getLastKnownLocation(this.provider);
         if(!track && last != null) {
            this.deliver(last);
            return;
         }
         this.pending = true;
         this.manager().requestLocationUpdates(this.provider, 0L, 0f, this, Looper.getMainLooper());
      }

      boolean stop() {
         this.pending = this.tracking = false;
         this.manager().removeUpdates(this);
         return true;
      }

      public void onLocationChanged(Location location) {
         if(!this.tracking) {
            this.stop();
         }
         this.deliver(location);
      }

      /** A null location reports the provider off. */
      private void deliver(Location location) {
         LocationFix fix = location == null?null:this.toFix(location);
         this.lastFix = location != null?location:this.lastFix;
         try {
            for(GPSLocationServiceListener listener : new Vector<>(this.gpsListeners)) {
               if(fix != null) {
                  listener.onFixReceived(fix);
               } else {
                  listener.onLocationError(this.offError);
               }
            }
            if(this.networkListener != null) {
               if(fix != null) {
                  this.networkListener.onFixReceived(fix);
               } else {
                  this.networkListener.onLocationError(this.offError);
               }
            }
         } catch(RemoteException e) {
            e.printStackTrace();
         }
      }

      /** Writes the fix in LocationFix's parcel order, as the service's side of the binder does. */
      private LocationFix toFix(Location l) {
         Parcel p = Parcel.obtain();
         p.writeDouble(l.getAltitude());
         // GPS time: seconds since the GPS epoch, as the SDK reads it.
         p.writeLong(l.getTime() / 1000L - 315964800L);
         p.writeDouble(l.getBearing());
         p.writeDouble(l.getSpeed());
         p.writeDouble(l.getLatitude());
         p.writeDouble(l.getLongitude());
         int satellites = l.getExtras() != null?l.getExtras().getInt("satellites"):0;
         p.writeInt(satellites);
         p.writeInt(0);
         // Valid mask as com.alvatec.location.Location names it: lat, lon, altitude, heading,
         // velocity, satellites, accuracy.
         p.writeInt(0x3 | (l.hasAltitude()?0x4:0) | (l.hasBearing()?0x8:0) | (l.hasSpeed()?0x10:0)
               | (satellites > 0?0x40:0) | (l.hasAccuracy()?0x80:0));
         p.writeInt(Math.round(l.getAccuracy()));
         p.writeInt(this.locationType);
         p.writeInt(1);
         p.writeString(this.provider);
         p.setDataPosition(0);
         LocationFix fix = LocationFix.CREATOR.createFromParcel(p);
         p.recycle();
         return fix;
      }
   }
}
