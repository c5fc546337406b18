package com.alvatec.remote.location;

import android.os.RemoteException;

/**
 * Type 1: the queue keeps at most one pending tracking request.
 */
final class RequestLocationFixRequest extends LocationRequest {
   public RequestLocationFixRequest() {
      super((byte)1);
   }

   @Override
   public final void execute(IGPSLocationServiceProvider gpsProvider) throws RemoteException {
      gpsProvider.requestLocationFix();
   }
}
