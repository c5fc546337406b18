/*
 * A queued one-fix request of type 0 that keeps its timeout until replay, then passes it to the
 * provider's getOneFix.
 */
package com.alvatec.remote.location;

import android.os.RemoteException;

final class GetOneFixRequest extends LocationRequest {
   private long timeout;

   public GetOneFixRequest(long timeout) {
      super((byte)0);
      this.timeout = timeout;
   }

   @Override
   public final void execute(IGPSLocationServiceProvider gpsProvider) throws RemoteException {
      gpsProvider.getOneFix(this.timeout);
   }
}
