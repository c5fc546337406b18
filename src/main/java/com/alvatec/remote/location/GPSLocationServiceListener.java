/*
 * Defines a binder callback channel through which a GPS location service reports fixes, provider
 * state, errors and fix status to a client. On the sending side, the proxy writes the interface
 * token, the arguments and a transaction code from 1 to 4 into a parcel and sends it one way. On
 * the receiving side, the stub checks the token in onTransact, reads the arguments back in the
 * same order and calls the matching abstract method on its subclass. Both ends must agree on the
 * descriptor string, the codes and the argument layout, or a call is rejected or misread.
 */
package com.alvatec.remote.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GPSLocationServiceListener extends IInterface {
   void onFixReceived(LocationFix fix) throws RemoteException;

   void providerStateChanged(int state) throws RemoteException;

   void onLocationError(int error) throws RemoteException;

   void onFixStatus(int status) throws RemoteException;

   /**
    * Subclasses supply the four callbacks; the constructor registers this object under the
    * descriptor, so a queryLocalInterface in the same process finds it directly.
    */
   public abstract static class GpsListenerStub extends Binder implements GPSLocationServiceListener {
      public GpsListenerStub() {
         this.attachInterface(this, "com.alvatec.remote.location.IGPSLocationServiceListener");
      }

      /**
       * Returns null for a null binder, the object itself when it lives in this process, and
       * otherwise a proxy that forwards each call across processes.
       */
      public static GPSLocationServiceListener asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.alvatec.remote.location.IGPSLocationServiceListener");
            return (GPSLocationServiceListener)(iin != null && iin instanceof GPSLocationServiceListener?(GPSLocationServiceListener)iin:new GPSLocationServiceListener.GpsListenerStub.GpsListenerProxy(obj));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Each case first checks that the caller wrote the same interface token, then reads the
       * arguments in the order the proxy wrote them; unknown codes go to Binder's default
       * handling.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.alvatec.remote.location.IGPSLocationServiceListener");
            // A leading int of 0 means the sender passed a null fix, so the callback receives
            // null; any other value means the fix fields follow.
            LocationFix fix = null;
            if(0 != data.readInt()) {
               fix = LocationFix.CREATOR.createFromParcel(data);
            }

            this.onFixReceived(fix);
            return true;
         case 2:
            data.enforceInterface("com.alvatec.remote.location.IGPSLocationServiceListener");
            int state = data.readInt();
            this.providerStateChanged(state);
            return true;
         case 3:
            data.enforceInterface("com.alvatec.remote.location.IGPSLocationServiceListener");
            int error = data.readInt();
            this.onLocationError(error);
            return true;
         case 4:
            data.enforceInterface("com.alvatec.remote.location.IGPSLocationServiceListener");
            int status = data.readInt();
            this.onFixStatus(status);
            return true;
         // A descriptor query is answered with the interface name.
         case IBinder.INTERFACE_TRANSACTION:
            reply.writeString("com.alvatec.remote.location.IGPSLocationServiceListener");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Wraps the remote binder and sends every callback with FLAG_ONEWAY, so the caller never
       * blocks on the receiver.
       */
      private static final class GpsListenerProxy implements GPSLocationServiceListener {
         private IBinder binder;

         GpsListenerProxy(IBinder obj) {
            this.binder = obj;
         }

         public final IBinder asBinder() {
            return this.binder;
         }

         public final void onFixReceived(LocationFix loc) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.IGPSLocationServiceListener");
               // The 1/0 presence flag is what lets a null fix be sent; onTransact reads it before
               // deciding whether to parse fields.
               if(loc != null) {
                  _data.writeInt(1);
                  loc.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               // The call does not wait, so no reply parcel is passed, and exceptions thrown by the
               // receiver do not come back here.
               this.binder.transact(1, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               // Recycling in finally returns the parcel to the pool even when transact throws.
               _data.recycle();
            }

         }

         public final void providerStateChanged(int state) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.IGPSLocationServiceListener");
               _data.writeInt(state);
               // Code 2 must match the providerStateChanged case in onTransact; changing a code on
               // one side only would deliver the call to the wrong handler.
               this.binder.transact(2, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public final void onLocationError(int error) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.IGPSLocationServiceListener");
               _data.writeInt(error);
               this.binder.transact(3, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public final void onFixStatus(int status) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.IGPSLocationServiceListener");
               _data.writeInt(status);
               this.binder.transact(4, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }
      }
   }
}
