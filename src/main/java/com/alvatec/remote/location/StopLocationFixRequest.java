package com.alvatec.remote.location;

import android.os.RemoteException;

/**
 * Type 2: never queued; enqueuing it drops a pending RequestLocationFixRequest.
 */
final class StopLocationFixRequest extends LocationRequest {
   public StopLocationFixRequest() {
      super((byte)2);
   }

   @Override
   public final void execute(IGPSLocationServiceProvider gpsProvider) throws RemoteException {
      gpsProvider.stopLocationFix();
   }
}
