/*
 * Receives network location callbacks in this process and passes each to one LocationCallback2,
 * unwrapping the GpsFix2 from its LocationFix first. NetworkLocationManager builds it with itself
 * as that callback.
 */
package com.alvatec.remote.location;

import android.os.RemoteException;

import nav.sdk.GpsFix2;
import nav.sdk.LocationCallback2;

public final class NetworkListener extends NetworkLocationServiceListener.NetworkListenerStub {
   private LocationCallback2 listener;

   NetworkListener(LocationCallback2 listener) {
      this.listener = listener;
   }

   public final void onFixReceived(LocationFix loc) throws RemoteException {
      GpsFix2 fix = loc.getFix();
      this.listener.onLocation(fix);
   }

   public final void providerStateChanged(int state) throws RemoteException {
      this.listener.providerStateChanged(state);
   }

   public final void onLocationError(int error) throws RemoteException {
      this.listener.onLocationError(error);
   }
}
