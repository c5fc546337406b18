/*
 * Defines the binder interface for a GPS service: register and unregister a callback listener, ask
 * for one fix or for continuous fixes, stop them, and query the fix age, enablement, status and
 * warmth. Stub.onTransact maps codes 1 to 9 onto these methods. The Proxy sends them all through
 * one helper, call, which writes the token, an optional listener binder and an optional timeout.
 * It then waits for the reply and hands it back for the caller to read and recycle.
 */
package com.alvatec.remote.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the remote GPS provider service. Results come back through the
 * GPSLocationServiceListener given to register.
 */
public interface IGPSLocationServiceProvider extends IInterface {
   void register(GPSLocationServiceListener listener) throws RemoteException;

   void unregister(GPSLocationServiceListener listener) throws RemoteException;

   void getOneFix(long timeout) throws RemoteException;

   void requestLocationFix() throws RemoteException;

   boolean stopLocationFix() throws RemoteException;

   long getTimeSinceLastFix() throws RemoteException;

   boolean isEnabled() throws RemoteException;

   int getGpsStatus() throws RemoteException;

   boolean isGpsWarm() throws RemoteException;

   /**
    * Receiving side, extended by the service. Codes 1 to 9 follow the method order and must match
    * the proxy below.
    */
   public abstract static class Stub extends Binder implements IGPSLocationServiceProvider {
      private static final String DESCRIPTOR = "com.alvatec.remote.location.IGPSLocationServiceProvider";

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Answers the descriptor query before the range check, since that code lies outside 1 to
         // 9.
         if(code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
         } else if(code < 1 || code > 9) {
            return super.onTransact(code, data, reply, flags);
         }

         data.enforceInterface(DESCRIPTOR);
         switch(code) {
         case 1:
            // The listener arrives as a binder and is wrapped by GpsListenerStub.asInterface; a
            // null binder written by the proxy arrives as null.
            this.register(GPSLocationServiceListener.GpsListenerStub.asInterface(data.readStrongBinder()));
            break;
         case 2:
            this.unregister(GPSLocationServiceListener.GpsListenerStub.asInterface(data.readStrongBinder()));
            break;
         case 3:
            this.getOneFix(data.readLong());
            break;
         case 4:
            this.requestLocationFix();
            break;
         // Codes 5 to 9 write their result right after the status and return. Codes 1 to 4 break
         // out and get only the status below.
         case 5:
            reply.writeNoException();
            reply.writeInt(this.stopLocationFix()?1:0);
            return true;
         case 6:
            reply.writeNoException();
            reply.writeLong(this.getTimeSinceLastFix());
            return true;
         case 7:
            reply.writeNoException();
            reply.writeInt(this.isEnabled()?1:0);
            return true;
         case 8:
            reply.writeNoException();
            reply.writeInt(this.getGpsStatus());
            return true;
         case 9:
            reply.writeNoException();
            reply.writeInt(this.isGpsWarm()?1:0);
            return true;
         }

         reply.writeNoException();
         return true;
      }

      /**
       * Sending side, used when the service lives in another process. Each call waits for the
       * reply.
       */
      static final class Proxy implements IGPSLocationServiceProvider {
         private IBinder binder;

         Proxy(IBinder obj) {
            this.binder = obj;
         }

         public final IBinder asBinder() {
            return this.binder;
         }

         /**
          * Sends one call and returns the reply unread, and the caller must recycle it. done stays
          * false if transact or readException throws, so finally recycles the reply in that case
          * and the request parcel in every case.
          */
         private Parcel call(int code, GPSLocationServiceListener listener, Long timeout) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean done = false;

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               if(listener != null) {
                  _data.writeStrongBinder(listener.asBinder());
               } else if(code <= 2) {
                  _data.writeStrongBinder((IBinder)null);
               }

               // Only getOneFix passes a timeout, written after the token as the stub's readLong
               // expects.
               if(timeout != null) {
                  _data.writeLong(timeout.longValue());
               }

               this.binder.transact(code, _data, _reply, 0);
               _reply.readException();
               done = true;
               return _reply;
            } finally {
               _data.recycle();
               if(!done) {
                  _reply.recycle();
               }
            }
         }

         public final void register(GPSLocationServiceListener listener) throws RemoteException {
            // The reply holds only the status, so it is recycled at once.
            this.call(1, listener, null).recycle();
         }

         public final void unregister(GPSLocationServiceListener listener) throws RemoteException {
            this.call(2, listener, null).recycle();
         }

         public final void getOneFix(long timeout) throws RemoteException {
            this.call(3, null, Long.valueOf(timeout)).recycle();
         }

         public final void requestLocationFix() throws RemoteException {
            this.call(4, null, null).recycle();
         }

         public final boolean stopLocationFix() throws RemoteException {
            Parcel _reply = this.call(5, null, null);
            // Booleans travel as ints, 1 for true, and any nonzero value reads as true.
            boolean result = _reply.readInt() != 0;
            _reply.recycle();
            return result;
         }

         public final long getTimeSinceLastFix() throws RemoteException {
            Parcel _reply = this.call(6, null, null);
            long result = _reply.readLong();
            _reply.recycle();
            return result;
         }

         public final boolean isEnabled() throws RemoteException {
            Parcel _reply = this.call(7, null, null);
            boolean result = _reply.readInt() != 0;
            _reply.recycle();
            return result;
         }

         public final int getGpsStatus() throws RemoteException {
            Parcel _reply = this.call(8, null, null);
            int result = _reply.readInt();
            _reply.recycle();
            return result;
         }

         public final boolean isGpsWarm() throws RemoteException {
            Parcel _reply = this.call(9, null, null);
            boolean result = _reply.readInt() != 0;
            _reply.recycle();
            return result;
         }
      }
   }
}
