/*
 * Defines the binder callback channel a network location service uses to report fixes, provider
 * state and errors to a client. The proxy writes the interface token, the arguments and a
 * transaction code of 1, 2 or 3 into a parcel and sends it one way. The stub checks the token in
 * onTransact, reads the arguments in the same order and calls the subclass's method. Both ends
 * must share the descriptor string, the codes and the argument order.
 */
package com.alvatec.remote.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface NetworkLocationServiceListener extends IInterface {
   void onFixReceived(LocationFix fix) throws RemoteException;

   void providerStateChanged(int state) throws RemoteException;

   void onLocationError(int error) throws RemoteException;

   /**
    * Subclasses supply the three callbacks; attaching under the descriptor lets a same-process
    * queryLocalInterface return this object without a proxy.
    */
   public abstract static class NetworkListenerStub extends Binder implements NetworkLocationServiceListener {
      public NetworkListenerStub() {
         this.attachInterface(this, "com.alvatec.remote.location.INetworkLocationServiceListener");
      }

      /**
       * A null binder gives null, a local object is returned as is, and a remote binder is wrapped
       * in a proxy.
       */
      public static NetworkLocationServiceListener asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.alvatec.remote.location.INetworkLocationServiceListener");
            return (NetworkLocationServiceListener)(iin != null && iin instanceof NetworkLocationServiceListener?(NetworkLocationServiceListener)iin:new NetworkLocationServiceListener.NetworkListenerStub.NetworkListenerProxy(obj));
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface("com.alvatec.remote.location.INetworkLocationServiceListener");
            LocationFix fix = null;
            // A 0 flag means a null fix was sent and no fix fields follow; otherwise the fields
            // are parsed through CREATOR.
            if(0 != data.readInt()) {
               fix = LocationFix.CREATOR.createFromParcel(data);
            }

            this.onFixReceived(fix);
            return true;
         case 2:
            data.enforceInterface("com.alvatec.remote.location.INetworkLocationServiceListener");
            int state = data.readInt();
            this.providerStateChanged(state);
            return true;
         case 3:
            data.enforceInterface("com.alvatec.remote.location.INetworkLocationServiceListener");
            int error = data.readInt();
            this.onLocationError(error);
            return true;
         // Answers a descriptor query with the interface name.
         case IBinder.INTERFACE_TRANSACTION:
            reply.writeString("com.alvatec.remote.location.INetworkLocationServiceListener");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Sends each callback as a one-way transaction, so the caller never waits for the receiver
       * to handle it.
       */
      private static final class NetworkListenerProxy implements NetworkLocationServiceListener {
         private IBinder binder;

         NetworkListenerProxy(IBinder obj) {
            this.binder = obj;
         }

         public final IBinder asBinder() {
            return this.binder;
         }

         public final void onFixReceived(LocationFix loc) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.INetworkLocationServiceListener");
               // Writes the same 1/0 presence flag that onTransact reads before deciding whether
               // to parse fields.
               if(loc != null) {
                  _data.writeInt(1);
                  loc.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               // No reply is awaited, so none is read.
               this.binder.transact(1, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               // Returns the parcel to the pool even if transact throws.
               _data.recycle();
            }

         }

         public final void providerStateChanged(int state) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.INetworkLocationServiceListener");
               _data.writeInt(state);
               this.binder.transact(2, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }

         public final void onLocationError(int error) throws RemoteException {
            Parcel _data = Parcel.obtain();

            try {
               _data.writeInterfaceToken("com.alvatec.remote.location.INetworkLocationServiceListener");
               _data.writeInt(error);
               // Code 3 must stay equal to the onLocationError case in onTransact.
               this.binder.transact(3, _data, (Parcel)null, IBinder.FLAG_ONEWAY);
            } finally {
               _data.recycle();
            }

         }
      }
   }
}
