/*
 * Base of the requests queued until a provider binds: a type byte, 0 by default, that the queue
 * matches on, and execute, which replays the call.
 */
package com.alvatec.remote.location;

import android.os.RemoteException;

abstract class LocationRequest {
   private byte type = 0;

   public LocationRequest() {
   }

   public LocationRequest(byte type) {
      this.type = type;
   }

   public final byte getType() {
      return this.type;
   }

   public abstract void execute(IGPSLocationServiceProvider gpsProvider) throws RemoteException;
}
