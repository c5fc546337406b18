/*
 * Binds to a remote upload-handler service and relays its events to a RequestCallback. bind
 * resolves the service package and starts binding. When onServiceConnected runs, it gets a
 * QALogHandler, either local or through a proxy, registers the callback stub, and only then stores
 * the handler in uploadHandler; onServiceDisconnected clears it. The stub forwards each event
 * straight to listener. startRequest, cancelRequest, isRequestInProgress and isNetworkEnabled
 * throw IllegalStateException while no handler is stored, while isLocationEnabled and
 * isServiceAvailable return false.
 */
package nav.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.alvatec.remote.UploadResult;

import java.util.List;

public final class QALogClient extends AbstractRequestStarter implements LocationServiceStatus
{
    private Context mContext;
    /**
     * Receives every forwarded event without a null check, so it must be non-null before the
     * service sends any.
     */
    RequestCallback listener;
    /**
     * Non-null only between a successful callback registration and a disconnect; every request and
     * status method tests it.
     */
    QALogHandler uploadHandler;
    QALogUploadListener callback = new QALogUploadListener.Stub()
    {
        public final void onRequestStart() throws RemoteException
        {
            listener.onRequestStart();
        }

        public final void onRequestComplete() throws RemoteException
        {
            listener.onRequestComplete();
        }

        public final void onUploadResult(UploadResult error) throws RemoteException
        {
            // Each UploadResult is passed on as onRequestError with the code of its error object.
            listener.onRequestError(error.getError().getErrorCode());
        }

        public final void onRequestTimedOut() throws RemoteException
        {
            listener.onRequestTimedOut();
        }

        public final void onRequestProgress(int i) throws RemoteException
        {
            listener.onRequestProgress(i);
        }

        public final void onRequestCancelled() throws RemoteException
        {
            listener.onRequestCancelled();
        }

        public final void uploadComplete(String s, int i) throws RemoteException
        {
            listener.uploadComplete(s, i);
        }
    };
    private ServiceConnection connection = new ServiceConnection()
    {
        public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
        {
            IInterface iinterface;
            QALogHandler iqalogmessagehandler;
            if (ibinder == null) {
                iqalogmessagehandler = null;
            }
            else if ((iinterface = ibinder.queryLocalInterface("com.alvatec.remote.qalog.IQALogUploadHandler")) != null && (iinterface instanceof QALogHandler)) {
                // In the same process the binder hands back the handler itself; otherwise the
                // proxy in the else branch carries the calls across processes.
                iqalogmessagehandler = (QALogHandler) iinterface;
            }
            else {
                iqalogmessagehandler = new QALogHandler.Stub.Proxy(ibinder);
            }
            // The handler is stored only after registration succeeds. If registration fails, the
            // failure is printed and the handler stays unset.
            try {
                iqalogmessagehandler.registerCallback(callback);
                uploadHandler = iqalogmessagehandler;
            }
            catch (RemoteException remoteexception) {
                remoteexception.printStackTrace();
            }
        }

        public final void onServiceDisconnected(ComponentName componentname)
        {
            // After this, the request methods throw again until a new connection registers.
            uploadHandler = null;
        }

    };

    /**
     * Private, so bind is the only way to get a client.
     */
    private QALogClient(RequestCallback listener, Context context)
    {
        this.listener = listener;
        mContext = context;
    }

    /**
     * Returns null when no service handles the action or bindService fails. A non-null client
     * stays unconnected until onServiceConnected runs.
     */
    public static QALogClient bind(RequestCallback listener, Context context)
    {
        QALogClient qalogclient = new QALogClient(listener, context);
        // The intent action is the handler interface's class name. Services bind by explicit intent
        // only (Android 5 on): name the package that serves the action, as ServiceBinder does.
        Intent intent = new Intent(QALogHandler.class.getName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        // Bind only when a service is installed, as the remote location managers do.
        if (found == null || found.isEmpty()) {
            return null;
        }
        // When several services answer the action, the first one returned is chosen.
        intent.setPackage(found.get(0).serviceInfo.packageName);
        // Binding completes asynchronously; BIND_AUTO_CREATE starts the service if it is not
        // already running.
        boolean flag = qalogclient.mContext.bindService(intent, qalogclient.connection, Context.BIND_AUTO_CREATE);
        if (flag) {
            return qalogclient;
        }
        else {
            return null;
        }
    }

    /**
     * Always throws; the return false after each call to it only satisfies the compiler.
     */
    private static void throwNotConnected()
    {
        throw new IllegalStateException("QALog service connection has not been established");
    }

    public final void cancelRequest()
    {
        if (uploadHandler != null) {
            try {
                uploadHandler.cancelRequest();
            }
            catch (RemoteException remoteexception) {
                // RemoteException is checked, so it is rethrown wrapped in an unchecked
                // RuntimeException.
                throw new RuntimeException(remoteexception);
            }
        }
        else {
            throwNotConnected();
        }
    }

    public final boolean isRequestInProgress()
    {
        if (uploadHandler != null) {
            try {
                return uploadHandler.isRequestInProgress();
            }
            catch (RemoteException remoteexception) {
                throw new RuntimeException(remoteexception);
            }
        }
        else {
            throwNotConnected();
            return false;
        }
    }

    @Override
    public final void startRequest() throws IllegalStateException
    {
        if (uploadHandler != null) {
            try {
                uploadHandler.startRequest();
            }
            catch (RemoteException remoteexception) {
                throw new RuntimeException(remoteexception);
            }
        }
        else {
            throwNotConnected();
        }
    }

    public final boolean isNetworkEnabled()
    {
        // The device's active network, as NetworkMonitor reads it.
        if (uploadHandler != null) {
            // Reads the device's connectivity locally; the handler only decides whether the call
            // is allowed, and a missing active network gives false.
            NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        else {
            throwNotConnected();
            return false;
        }
    }

    /**
     * Returns the handler's isUploadEnabled result, or false when unbound or when the call throws,
     * in which case the stack trace is printed.
     */
    public final boolean isLocationEnabled()
    {
        boolean locationEnabled = false;
        if (uploadHandler != null) {
            try {
                locationEnabled = uploadHandler.isUploadEnabled();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return locationEnabled;
    }

    public final boolean isServiceAvailable()
    {
        if (uploadHandler != null) {
            return true;
        }
        else {
            return false;
        }
    }
}
