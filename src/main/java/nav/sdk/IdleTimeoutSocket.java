/*
 * Opens a plain TCP socket to the configured host and port. When an idle_timeout property is
 * present, it is applied as the socket's read timeout in milliseconds.
 */
package nav.sdk;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

public final class IdleTimeoutSocket  extends SocketConnection {

    public IdleTimeoutSocket(HostInfo settings, Context context) throws IOException, SecurityException {
        super(settings, context);
    }

    @Override
    protected final void connect(HostInfo settings) throws IOException, SecurityException  {
        socket = new Socket(settings.getHostName(), settings.getPort());

        String value = settings.getProperty("idle_timeout");//$NON-NLS-1$
        if ((value != null) && (value.length() != 0)) {
            // A non-numeric value makes connect throw NumberFormatException.
            int timeout = Integer.parseInt(value);
            if (socket.getSoTimeout() != timeout) {
                socket.setSoTimeout(timeout);
            }
        }
    }
}
