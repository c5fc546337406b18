/*
 * Opens the connection's socket over TLS for the host described by a HostInfo. connect builds a
 * TLS SSLContext and picks its trust managers from the host's TLSMODE property. It then stores a
 * socket from the context's factory, connected to the host name and port, in the inherited socket
 * field.
 */
package nav.sdk;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Socket connection over TLS.  The host property "TLSMODE" set to "INSECURE"
 * selects the platform's default certificate checks.
 * 
 */
public final class TlsSocketFactory extends SocketConnection
{
	public TlsSocketFactory(HostInfo interrogate, Context androidContext)
			throws IOException, SecurityException
	{
		super(interrogate, androidContext);
	}

	/*
	 * @see nav.sdk.SocketConnection#connect(nav.sdk.HostInfo)
	 */
	@Override
	protected final void connect(HostInfo hostnameProvider)
			throws IOException, SecurityException
	{
		SSLSocketFactory factory;
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			TrustManager[] tm = null;
			// Unless TLSMODE is exactly "INSECURE" (case-sensitive, and a missing property counts
			// as not), certificates are checked by a HostnameTrustManager built from the same host
			// info.
			if (!"INSECURE".equals(hostnameProvider.getProperty("TLSMODE"))) {
				tm = new TrustManager[1];
				tm[0] = (TrustManager) new HostnameTrustManager(hostnameProvider);
			}
			// A null trust manager array makes the context use the platform's default trust
			// managers. No key managers or random source are supplied.
			context.init(null, tm, null);
			factory = context.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown as SecurityException, so callers only ever see
			// IOException or SecurityException.
			throw new SecurityException("TLS not supported");
		} catch (KeyManagementException e) {
			throw new SecurityException("KME: " + e);
		}
		socket = factory.createSocket(hostnameProvider.getHostName(),
				hostnameProvider.getPort());
	}
}
