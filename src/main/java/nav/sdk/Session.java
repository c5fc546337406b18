/*
 * Gives connections and transactions what they need: the identity and encoder for outgoing frames,
 * retry delay and timeout for connecting, and hooks that take replies and the end of a connection.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.io.InputStream;

public interface Session
{
	void addTransaction(Transaction txn);

	boolean removeTransaction(Transaction txn);

	PropertyTable getEncoder();
	
	byte[] getIdentity();
	
	int nextRetryDelay();

	int getTimeoutBase();

	void close();
	
	int getBufferSize(String id);
	
	void onConnectionEnd(NBException exception);

	void dispatchReply(Response response);

	void dispatchOutgoing(Response response);

	SessionConfig getProperties();

	HostInfo getUrl();
	
	ApnResolver getConnectorFactory();
	
	InputStream getInputStream();

	void onReady();
}
