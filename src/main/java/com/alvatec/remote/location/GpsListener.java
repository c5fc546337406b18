/*
 * Receives GPS service callbacks in this process and hands each one to a single LocationCallback,
 * unwrapping the GpsFix2 from its LocationFix first.
 */
package com.alvatec.remote.location;

import android.os.RemoteException;

import nav.sdk.GpsFix2;
import nav.sdk.LocationCallback;

public final class GpsListener extends GPSLocationServiceListener.GpsListenerStub {
   private LocationCallback listener;

   public GpsListener(LocationCallback listener) {
      this.listener = listener;
   }

   public final void onFixReceived(LocationFix loc) throws RemoteException {
      GpsFix2 fix = loc.getFix();
      this.listener.onLocationFound(fix);
   }

   public final void providerStateChanged(int drState) throws RemoteException {
      this.listener.providerStateChanged(drState);
   }

   public final void onLocationError(int error) throws RemoteException {
      this.listener.onLocationError(error);
   }

   public final void onFixStatus(int status) throws RemoteException {
      // Fix status codes reach the callback through onProviderDisabled, with the value passed on
      // unchanged.
      this.listener.onProviderDisabled(status);
   }
}
