/*
 * Implements one Binder interface on both sides of a process boundary, where each of the five
 * methods travels as its own transaction code. Proxy packs the interface token and any callback
 * binder into a Parcel and waits for the reply. Stub checks the token, runs the matching method
 * and writes a reply of the same shape for every code: a no-exception marker, then one int. Only
 * registerCallback carries an argument, and only the two query methods return a value that
 * matters.
 */
package nav.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the QA log upload service. Results come back through the
 * QALogUploadListener given to registerCallback. Codes 1 to 5 follow the method order.
 */
public interface QALogHandler extends IInterface {
    void registerCallback(QALogUploadListener callback) throws RemoteException;

    void startRequest() throws RemoteException;

    void cancelRequest() throws RemoteException;

    boolean isRequestInProgress() throws RemoteException;

    boolean isUploadEnabled() throws RemoteException;

    public static abstract class Stub extends Binder implements QALogHandler {
        private static final String DESCRIPTOR = "com.alvatec.remote.qalog.IQALogUploadHandler";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface with that
            // descriptor return it directly within the same process, without going through
            // Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's interface query is answered with the descriptor alone, before any
            // token check.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code < 1 || code > 5) {
                // Codes outside 1 to 5 get Binder's default handling, so the switch below only
                // ever sees codes 1 to 5.
                return super.onTransact(code, data, reply, flags);
            }
            // Checks the token that Proxy.call writes first; a caller that wrote another
            // descriptor is stopped here before any method runs.
            data.enforceInterface(DESCRIPTOR);
            boolean result = false;
            switch (code) {
            case 1:
                IBinder binder = data.readStrongBinder();
                // A listener in the same process is used as is; a binder from another process is
                // wrapped in a listener Proxy, and a null binder registers null.
                IInterface local = binder == null ? null : binder.queryLocalInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                registerCallback(local instanceof QALogUploadListener ? (QALogUploadListener) local
                        : binder == null ? null : new QALogUploadListener.Stub.Proxy(binder));
                break;
            case 2:
                startRequest();
                break;
            case 3:
                cancelRequest();
                break;
            case 4:
                result = isRequestInProgress();
                break;
            case 5:
                result = isUploadEnabled();
                break;
            }
            // Void calls leave result false and write 0, so Proxy.call can always read exactly one
            // int after the exception marker.
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        /**
         * Sending side; each call waits for the reply.
         */
        static final class Proxy implements QALogHandler {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return remote;
            }

            /**
             * Shared by all five methods, so the token, the reply layout and the Parcel cleanup
             * live in one place; callback is read only for code 1.
             */
            private boolean call(int code, QALogUploadListener callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (code == 1) {
                        _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    // Flags 0 make this a blocking two-way call, so the reply Parcel is filled
                    // before transact returns.
                    remote.transact(code, _data, _reply, 0);
                    // Must come before readInt, matching the Stub's write order of exception
                    // marker, then int.
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    // Runs even when transact or readException throws, so both pooled Parcels
                    // always go back to the pool.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void registerCallback(QALogUploadListener callback) throws RemoteException {
                call(1, callback);
            }

            public final void startRequest() throws RemoteException {
                call(2, null);
            }

            public final void cancelRequest() throws RemoteException {
                call(3, null);
            }

            public final boolean isRequestInProgress() throws RemoteException {
                return call(4, null);
            }

            public final boolean isUploadEnabled() throws RemoteException {
                return call(5, null);
            }
        }
    }
}
