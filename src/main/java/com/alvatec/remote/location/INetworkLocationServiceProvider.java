/*
 * Defines the binder interface for a network location service. init hands over a callback listener
 * and a client key, requestLocationFix and isInProgress return booleans, and cancel passes a
 * listener back. Stub.onTransact maps codes 1 to 4 onto these methods. The Proxy routes every
 * method through call, which writes only the fields each code needs, waits for the reply and
 * returns any boolean result as an int.
 */
package com.alvatec.remote.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the remote network location service. Results come back through the
 * NetworkLocationServiceListener given to init.
 */
public interface INetworkLocationServiceProvider extends IInterface {
   void init(NetworkLocationServiceListener listener, String clientKey) throws RemoteException;

   boolean requestLocationFix() throws RemoteException;

   boolean isInProgress() throws RemoteException;

   void cancel(NetworkLocationServiceListener listener) throws RemoteException;

   /**
    * Receiving side, extended by the service. Codes 1 to 4 follow the method order and must match
    * the proxy below.
    */
   public abstract static class Stub extends Binder implements INetworkLocationServiceProvider {
      private static final String DESCRIPTOR = "com.alvatec.remote.location.INetworkLocationServiceProvider";

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            data.enforceInterface(DESCRIPTOR);
            // The binder is read before the key, in the order Proxy.call writes them.
            this.init(NetworkLocationServiceListener.NetworkListenerStub.asInterface(data.readStrongBinder()), data.readString());
            reply.writeNoException();
            return true;
         case 2:
            data.enforceInterface(DESCRIPTOR);
            boolean requested = this.requestLocationFix();
            reply.writeNoException();
            reply.writeInt(requested?1:0);
            return true;
         case 3:
            data.enforceInterface(DESCRIPTOR);
            boolean inProgress = this.isInProgress();
            reply.writeNoException();
            reply.writeInt(inProgress?1:0);
            return true;
         case 4:
            data.enforceInterface(DESCRIPTOR);
            this.cancel(NetworkLocationServiceListener.NetworkListenerStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         // Descriptor queries get the name with no status, unlike codes 1 to 4.
         case IBinder.INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Sending side, used when the service lives in another process. Each call waits for the
       * reply.
       */
      static final class Proxy implements INetworkLocationServiceProvider {
         private IBinder binder;

         Proxy(IBinder obj) {
            this.binder = obj;
         }

         public final IBinder asBinder() {
            return this.binder;
         }

         /**
          * The result is read here and both parcels are recycled in finally, so callers get a
          * plain int: the stub's 1 or 0 for codes 2 and 3, and always 0 for codes 1 and 4.
          */
         private int call(int code, NetworkLocationServiceListener listener, String clientKey) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken(DESCRIPTOR);
               if(code == 1 || code == 4) {
                  // Codes 1 and 4 always carry a binder slot, null when no listener is given,
                  // because the stub reads one for them.
                  _data.writeStrongBinder(listener != null?listener.asBinder():null);
               }

               // Only init sends the key, after the binder.
               if(code == 1) {
                  _data.writeString(clientKey);
               }

               this.binder.transact(code, _data, _reply, 0);
               _reply.readException();
               return code == 2 || code == 3?_reply.readInt():0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }
         }

         public final void init(NetworkLocationServiceListener listener, String clientKey) throws RemoteException {
            this.call(1, listener, clientKey);
         }

         public final boolean requestLocationFix() throws RemoteException {
            // Any nonzero reply int counts as true.
            return this.call(2, null, null) != 0;
         }

         public final boolean isInProgress() throws RemoteException {
            return this.call(3, null, null) != 0;
         }

         public final void cancel(NetworkLocationServiceListener listener) throws RemoteException {
            this.call(4, listener, null);
         }
      }
   }
}
