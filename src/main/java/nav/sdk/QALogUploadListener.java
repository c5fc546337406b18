/*
 * Defines a remote callback for upload progress, with a Binder stub that unpacks incoming
 * transactions into the callback methods and a proxy that packs calls into one-way transactions.
 * Both sides share one fixed transaction code per method, 1 through 7, and each parcel starts with
 * the same interface descriptor token. An implementer subclasses Stub, and a client in this
 * package wraps a remote IBinder in Proxy.
 */
package nav.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alvatec.remote.UploadResult;

public interface QALogUploadListener extends IInterface {

    public void onRequestCancelled() throws RemoteException;

    public void onRequestComplete() throws RemoteException;

    public void onRequestProgress(int progress) throws RemoteException;

    public void onRequestStart() throws RemoteException;

    public void onRequestTimedOut() throws RemoteException;

    public void onUploadResult(UploadResult result) throws RemoteException;

    public void uploadComplete(String file_name, int http_status) throws RemoteException;

    /**
     * Extends Binder so the subclass itself is the binder object; the constructor registers it
     * under the descriptor, so a local lookup by that descriptor returns this object.
     */
    public static abstract class Stub extends Binder implements QALogUploadListener {

        public Stub() {
            attachInterface(this, "com.alvatec.remote.qalog.IQALogUploadListener");
        }

        /**
         * The stub is its own binder, so asBinder returns this.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each branch first checks the descriptor token
         * written by the proxy, which throws SecurityException on a mismatch, then reads arguments
         * in the order the proxy wrote them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            // onRequestStart
            if (code == 1) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                onRequestStart();
                return true;
            }

            // onRequestComplete
            if (code == 2) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                onRequestComplete();
                return true;
            }

            // onUploadResult
            if (code == 3) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");

                UploadResult result = null;
                // A leading int flags whether a result follows: 0 means null, and any other value
                // means an UploadResult is read from the parcel through its CREATOR.
                if (0 != data.readInt()) {
                    result = (UploadResult) UploadResult.CREATOR.createFromParcel(data);
                }
                onUploadResult(result);
                return true;
            }

            // onRequestTimedOut
            if (code == 4) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                onRequestTimedOut();
                return true;
            }

            // onRequestProgress
            if (code == 5) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                int progress = data.readInt();
                onRequestProgress(progress);
                return true;

            }

            // onRequestCancelled
            if (code == 6) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                onRequestCancelled();
                return true;
            }

            // uploadComplete
            if (code == 7) {
                data.enforceInterface("com.alvatec.remote.qalog.IQALogUploadListener");
                // The file name is read before the HTTP status, matching the proxy's write order;
                // reading them in another order would misread the parcel.
                String fileName = data.readString();
                int httpStatus = data.readInt();
                uploadComplete(fileName, httpStatus);
                return true;
            }

            // The reply carries the descriptor so a caller can identify the interface.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.alvatec.remote.qalog.IQALogUploadListener");
                return true;
            }

            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half: wraps the remote binder and turns each call into a parcel; no reply
         * parcel is read, so no method returns data.
         */
        static final class Proxy implements QALogUploadListener {

            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder rather than this proxy, so callers get the underlying
             * transport.
             */
            public final IBinder asBinder() {
                return remote;
            }

            public final void onRequestStart() throws RemoteException {
                // The parcel comes from the pool and is recycled in finally, so it is released
                // even when transact throws RemoteException.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    // A one-way call does not wait for the remote side, and no reply parcel is
                    // passed.
                    remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public final void onRequestComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    remote.transact(2, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public final void onUploadResult(UploadResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    if (result != null) {
                        // Writes 1 and then the result, or 0 alone for null, which is the flag the
                        // stub checks before reading.
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(3, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public final void onRequestTimedOut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    remote.transact(4, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public final void onRequestProgress(int progress) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    // Progress is written as one int after the token, matching the stub's single
                    // readInt for code 5.
                    _data.writeInt(progress);
                    remote.transact(5, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public final void onRequestCancelled() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    remote.transact(6, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public final void uploadComplete(String fileName, int httpStatus)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.alvatec.remote.qalog.IQALogUploadListener");
                    _data.writeString(fileName);
                    _data.writeInt(httpStatus);
                    remote.transact(7, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
    }
}
