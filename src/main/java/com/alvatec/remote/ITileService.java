/*
 * Defines a binder interface that stores and fetches tile bytes by string key and clears the
 * store, with both ends of the call. A caller turns a service binder into an ITileService with
 * Stub.asInterface. In another process that yields a Proxy, which writes the interface token, the
 * key and any bytes into a Parcel and sends it. The service's Stub.onTransact reads them back in
 * the same order and calls the matching method. Reply parcels carry the exception status first,
 * then any result.
 */
package com.alvatec.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the tile service application, which keeps map tiles for every app on the
 * device: put a tile, get a tile, empty the store.
 */
public interface ITileService extends IInterface {
    void putTile(String key, byte[] data) throws RemoteException;

    byte[] getTile(String key) throws RemoteException;

    void reset() throws RemoteException;

    /**
     * The service side; asInterface gives the caller side of a binder.
     */
    public static abstract class Stub extends Binder implements ITileService {
        private static final String DESCRIPTOR = "com.alvatec.remote.ITileService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and Stub and Proxy must agree on them, so
         * reordering them breaks calls across processes.
         */
        static final int TRANSACTION_putTile = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getTile = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 2;

        /**
         * Registering this object under DESCRIPTOR lets asInterface in the same process find it
         * and skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITileService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Returns this Stub itself when it lives in the caller's process, otherwise a Proxy
            // over the binder.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITileService) {
                return (ITileService) local;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_putTile:
                    // Rejects a parcel whose token, written by Proxy.call, is not this interface's
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    putTile(data.readString(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTile:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] tile = getTile(data.readString());
                    // The status goes before the array because Proxy.call reads the exception
                    // before getTile reads the bytes.
                    reply.writeNoException();
                    reply.writeByteArray(tile);
                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static final class Proxy implements ITileService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Builds and sends one transaction. The caller owns the returned reply and must
             * recycle it. On failure the reply is recycled here, and the request parcel is
             * recycled in every case.
             */
            private Parcel call(int code, String key, byte[] bytes, boolean withBytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // reset sends only the token, which matches the stub, since it reads nothing
                    // for that code.
                    if (code != TRANSACTION_reset) {
                        data.writeString(key);
                    }
                    if (withBytes) {
                        data.writeByteArray(bytes);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            public void putTile(String key, byte[] data) throws RemoteException {
                call(TRANSACTION_putTile, key, data, true).recycle();
            }

            public byte[] getTile(String key) throws RemoteException {
                Parcel reply = call(TRANSACTION_getTile, key, null, false);
                try {
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                }
            }

            public void reset() throws RemoteException {
                call(TRANSACTION_reset, null, null, false).recycle();
            }
        }
    }
}
