/*
 * Multiplexes request transactions over a single connection, driven by a background triage thread.
 * addTransaction gives each request a one-byte id, queues it and wakes the thread. Each triage
 * pass opens a connection when work is queued, sends requests not yet sent, and checks timeouts.
 * When the queue stays empty it closes the idle connection and stops the thread. Incoming replies
 * are matched back to their request by transaction reference or by name plus id. Unmatched replies
 * are handled as identification replies. The `lock` object guards queue membership, while the
 * instance monitor guards triage and the thread's wait/notify.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public abstract class TcpNetwork
implements ResponseListener, Session, Listener
{
	/**
	 * Milliseconds the triage thread sleeps between passes, unless startTriage or stopTriage wakes
	 * it sooner.
	 */
	private static final int WAIT_TIMEOUT_MESSAGES = 5000;

	/**
	 * Retry delay in milliseconds used when retry_interval is missing, non-numeric or not
	 * positive.
	 */
	private static final int DEFAULT_RETRY_TIME = 10000;

	/**
	 * Holds the owner's monitor for its whole loop; wait() releases it between passes. The loop
	 * ends once the owner's triageThread field is null, which stopTriage or onReady sets.
	 * onFinished drops the owner reference.
	 */
	static final class TriageThread extends ProtectedThread
	{
		private TcpNetwork owner;

		TriageThread(TcpNetwork network)
		{
			super("Triage Thread");
			owner = network;
		}

		@Override
		public final void runTask()
		{
			if (FeatureFlags.DEBUG) {
				owner.log.info("periodic network triage enabled");
			}
			synchronized (owner) {
				while (owner.triageThread != null) {
					owner.triage();
					try {
						// InterruptedException is swallowed; the loop re-checks triageThread and
						// runs another pass.
						owner.wait(WAIT_TIMEOUT_MESSAGES);
					} catch (InterruptedException ex) {}
				}
			}
			if (FeatureFlags.DEBUG) {
				owner.log.info("periodic network triage disabled");
			}
		}

		@Override
		public final ResponseListener getCallback()
		{
			return owner;
		}

		@Override
		public final void onFinished()
		{
			owner = null;
		}
	}

	/**
	 * Registers with the resource cache so onStart, onStop and onError receive its events.
	 * lastAuthToken is snapshotted so getIdentity can detect a changed token.
	 */
	protected TcpNetwork(ComponentFactory kernel, PreferenceStore prefs,
			boolean debugConfig)
	{
		pendingRequests = new Vector();
		nextId = 0;
		idleSince = 0L;
		lastActivityTime = 0L;
		triagePending = false;
		lock = new Object();
		log = Log2.newChannel(0x4000000000000L);
		networkState = kernel;
		connectionParams = prefs;
		settings = prefs.getStore();
		session = new ServiceEndpoint(settings, debugConfig);
		lastAuthToken = settings.getAuthToken();
		AppConfig.getInstance().getResourceCache().addListener(this);
	}

	/**
	 * Starts from retry_interval (or 10000) and doubles it if either session is throttled, then
	 * halves it if either is connected. Example: retry_interval 4000 with one session throttled
	 * and one connected gives 4000<<1 = 8000, then 8000/2 = 4000. A missing property makes
	 * parseInt throw NumberFormatException, which falls back to the default.
	 */
	public final int nextRetryDelay()
	{
		int retryTime = -1;
		try {
			retryTime = Integer.parseInt(settings.getProperty("retry_interval"));
			if (retryTime <= 0) {
				retryTime = -1;
			}
		} catch (NumberFormatException nfex) {
			retryTime = -1;
		}
		if (retryTime == -1) {
			retryTime = DEFAULT_RETRY_TIME;
		}
		ComponentFactory network = networkState;

		LocationProvider n = network.getLocationProvider();
		ProviderSession hspa = n.openSession((byte) 1);
		ProviderSession cdma = n.openSession((byte) 0);
		if ((hspa.isThrottled()) || (cdma.isThrottled())) {
			retryTime <<= 1;
		}
		if ((hspa.isConnected()) || (cdma.isConnected())) {
			retryTime /= 2;
		}
		return retryTime;
	}

	public final void close()
	{
		// Only stamps lastActivityTime; the connection is left open.
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Converts conn_idle_timeout from seconds to milliseconds, e.g. 30 becomes 30000. A missing or
	 * non-numeric value throws NumberFormatException to the caller.
	 */
	public final int getTimeoutBase()
	{
		int timeout = 0;
		int seconds = Integer.parseInt(settings.getProperty("conn_idle_timeout"));
		timeout = seconds * 1000;
		return timeout;
	}

	/**
	 * Picks a size from the name prefix. "message-status" must be tested before "message", because
	 * the shorter prefix matches both. A null or unknown name gets 5120, and lowMemory caps the
	 * nav, map and fileset-download sizes at 5120.
	 */
	public final int getBufferSize(String name)
	{
		if (name == null) {
			return 5120;
		}
		if (name.startsWith("nav")) {
			return FeatureFlags.lowMemory ? 5120 : 23552;
		}
		if (name.startsWith("map")) {
			return FeatureFlags.lowMemory ? 5120 : 6144;
		}
		if (name.startsWith("vector-tile")) {
			return 20480;
		}
		if (name.startsWith("proxpoi")) {
			return 3072;
		}
		if (name.startsWith("sync-places-status")) {
			return 512;
		}
		if (name.startsWith("traffic-notify")) {
			return 5120;
		}
		if (name.startsWith("fileset-status")) {
			return 256;
		}
		if (name.startsWith("message-status")) {
			return 64;
		}
		if (name.startsWith("message")) {
			return 1024;
		}
		if (name.startsWith("fileset-download")) {
			return FeatureFlags.lowMemory ? 5120 : 10240;
		}
		return 5120;
	}

	/**
	 * Takes the instance monitor, then lock. The request gets a free id and a reference to the
	 * queue, which marks it as attached. Clearing idleSince restarts the idle clock from the next
	 * empty moment. startTriage runs after lock is released.
	 */
	public final synchronized void addTransaction(Transaction request)
	{
		synchronized (lock) {
			request.setId(allocateId(0));
			pendingRequests.addElement(request);
			request.setItems(pendingRequests);
			idleSince = 0L;
		}
		startTriage();
	}

	public final boolean removeTransaction(Transaction request)
	{
		synchronized (lock) {
			return removeRequestLocked(request);
		}
	}

	/**
	 * Callers must hold lock. Detaching with setItems(null) is how findRequest later recognises a
	 * request that was already removed. An emptied queue starts the idle clock.
	 */
	protected final boolean removeRequestLocked(Transaction request)
	{
		boolean found = pendingRequests.removeElement(request);
		request.setItems(null);
		if (pendingRequests.isEmpty()) {
			markIdle();
		}
		return found;
	}


	/**
	 * A response already bound to a transaction is used directly, unless that transaction was
	 * detached. Otherwise the queue is scanned for a request whose name equals the response bytes
	 * and whose id equals the response type. The match is cached on the response. Reentrant on
	 * lock when called from handleReply.
	 */
	private Transaction findRequest(Response response)
	{
		synchronized (lock) {
			if (response.getTransaction() != null) {
				if (response.getTransaction().getItems() == null) {
					return null;
				}
				return response.getTransaction();
			}
			Enumeration q = pendingRequests.elements();
			while (q.hasMoreElements()) {
				Transaction candidate = (Transaction)q.nextElement();
				if ((candidate.getName().equals(new String(response.getBytes()))) && 
						(candidate.getId() == response.getType())) {
					response.setTransaction(candidate);
					return candidate;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the matched request only when this call actually removed it, so a reply is delivered
	 * at most once. A reply that matches nothing is treated as an identification reply. Its error
	 * or client-guid becomes a ContentPayload event, and a guid is also stored in settings.
	 */
	private Transaction handleReply(Response response)
	{
		boolean removed = false;
		synchronized (lock) {
			Transaction request = null;
			request = findRequest(response);
			if (request != null) {
				removed = removeRequestLocked(request);
			} else {
				DataNode root = response.getReply();

				ContentPayload event = null;
				if (FeatureFlags.DEBUG) {
					String str = "iden=" + root;
					Log2.logAt(str, 0x2000000000000000L, (byte)8);
				}
				byte[] clientGuid = null;
				if (root.hasAttribute("client-guid")) {
					clientGuid = root.getAttribute("client-guid");
				} else {
					clientGuid = null;
				}
				DataNode error;
				if ((error = AnimationController.getOnlyChild(root, "error")) != null) {
					int errorCode = NBException.getReplyErrorCode(error);
					// Maximum-users, maximum-request and authorization errors fail every queued
					// request with that code. onReady then tears down the connection and triage.
					if ((errorCode == NBException.NE_IDEN_MAX_USERS_ERROR) || (errorCode == NBException.NE_IDEN_MAX_REQUEST_REACHED_ERROR) || (errorCode == NBException.NE_IDEN_AUTHORIZATION_ERROR)) {
						// Always takes element 0, and removeRequestLocked removes it, so the queue
						// shrinks each iteration and the loop ends.
						while (pendingRequests.size() != 0) {
							Transaction pending = (Transaction)pendingRequests.elementAt(0);
							if (removed = removeRequestLocked(pending)) {
								pending.onInternalError(new NBException(errorCode));
							}
						}
						onReady();
					}
					// A missing fileset ends the whole connection as a failed request.
					if (errorCode == NBException.NE_IDEN_FILESET_IS_MISSING) {
						reportError(new NBException(NBException.NE_REQUEST_FAILED));
					}
					String code = ParamUtil.getStringOrEmpty(error, "code");
					String description = ParamUtil.getStringOrEmpty(error, "description");
					event = new ContentPayload(code, description);

					if (FeatureFlags.qaLogging) {
						EventLog.logEvent("iden", response.getType(), 5, errorCode);
					}
				} else {
					if (clientGuid != null) {
						event = new ContentPayload(clientGuid);
						settings.setClientGuid(clientGuid);
					}
					if (FeatureFlags.qaLogging) {
						int endpoint = 1;


						EventLog.logTiming("iden", response.getType(), response.getSize(), endpoint);
					}
				}
				if (event != null) {
					AppConfig.getInstance().notifyEvent(event);
				}
			}
			return removed ? request : null;
		}
	}

	/**
	 * onConnectionEnd clears connection in its finally block. The check after it throws if an
	 * override of onConnectionEnd left the field set.
	 */
	private void endConnection(NBException reason)
	{
		if (connection != null) {
			connection.closeWithError(reason);
			onConnectionEnd(reason);
		}
		if (connection != null) {
			throw new IllegalStateException("connEnd didn't close conn");
		}
	}

	private void reportError(NBException reason)
	{
		endConnection(reason);
		if (FeatureFlags.DEBUG) {
			if (reason.hasInnerException()) {
				Throwable wrapped = reason.getInnerException();
				String message = "Connection error: " + wrapped;
				log.debug(message);
			} else {
				log.debug("Connection error: " + reason);
			}
		}
	}

	/**
	 * A null reason means a normal close: queued requests are marked unsent so the next pass
	 * resends them. Any other reason fails the requests already sent. The finally block clears
	 * connection and notifies completion even when those callbacks throw.
	 */
	public void onConnectionEnd(NBException reason)
	{
		if (FeatureFlags.DEBUG) {
			log.info("connection ending, " + reason);
		}
		try {
			if (reason == null) {
				onComplete();
				if (FeatureFlags.qaLogging) {
					EventLog.logNamedEvent("finished", "onConnectionEnd", "TCPNetwork.java", 333);
				}
			} else {
				failAll(reason);
				if (FeatureFlags.qaLogging) {
					String name = "failed (errorCode=" + reason.getErrorCode() + ")";
					EventLog.logNamedEvent(name, "onConnectionEnd", "TCPNetwork.java", 338);
				}
			}
		} finally {
			connection = null;
			AppConfig.getInstance().notifyComplete();
		}
	}

	/**
	 * Clearing the pending flag makes sendOutput send the request again on the next connection.
	 */
	public void onComplete()
	{
		if (!pendingRequests.isEmpty()) {
			for (int index = 0; index < pendingRequests.size(); index++) {
				Transaction request = (Transaction)pendingRequests.elementAt(index);
				if (request.isPending()) {
					request.clearPending();
				}
			}
		}
	}

	/**
	 * Replaces the queue with a fresh Vector. Requests already sent get onConnectionError and are
	 * dropped, while unsent ones are carried over into the new queue.
	 */
	public final void failAll(NBException reason)
	{
		Vector items = pendingRequests;
		pendingRequests = new Vector();
		Enumeration q = items.elements();
		while (q.hasMoreElements()) {
			Transaction request = (Transaction)q.nextElement();
			if (request.isPending()) {
				request.clearPending();
				request.onConnectionError(reason);
			} else {
				pendingRequests.addElement(request);
			}
		}
	}

	/**
	 * Matching and removal happen under lock, but delivery runs outside it. Refreshing
	 * lastActivityTime pushes back the timeout check for the remaining requests.
	 */
	public final void dispatchReply(Response response)
	{
		if (FeatureFlags.DEBUG) {
			assertUnlocked(false);
		}
		Transaction request;
		if ((request = handleReply(response)) != null) {
			request.receiveResponse(response);

		}
		lastActivityTime = System.currentTimeMillis();
	}

	/**
	 * Unlike dispatchReply, the request is only looked up, not removed, so it stays queued and can
	 * receive further responses.
	 */
	public final void dispatchOutgoing(Response context)
	{
		if (FeatureFlags.DEBUG) {
			assertUnlocked(false);
		}
		Transaction request;
		synchronized (this) {
			lastActivityTime = System.currentTimeMillis();
			request = findRequest(context);
		}
		if (request != null) {
			request.dispatchResponse(context);
		}
	}

	protected synchronized void triage()
	{
		try {
			// Cleared at the start of the pass. If a reentrant startTriage sets it again during
			// the pass, the pass repeats at the end.
			triagePending = false;
			if (pendingRequests.isEmpty()) {
				if (connection != null) {
					markIdle();
					// Example: idle since 1000 with a 30000 ms base, a pass at 31001 sees 30001 >
					// 30000 and closes the connection normally with a null reason.
					if (System.currentTimeMillis() - idleSince > getTimeoutBase()) {
						endConnection(null);
					}
				} else if (isTriageRunning()) {
					// With no work and no connection, nulling triageThread lets the thread's loop
					// exit after this pass.
					stopTriage();
				}
			} else {
				if (connection == null) {
					if (connection != null) {
						throw new IllegalStateException("connection already open");
					}
					connection = new Connection(this);
					connection.setListener(this);
				}
				try {
					sendOutput();
				} catch (ConfigException ex) {
					reportError(new NBException(NBException.NE_UNKNOWN_NETWORK_ERROR, ex));
				}
				// Runs after sending, so requests sent in this pass are checked against the same
				// lastActivityTime.
				checkTimeouts();
			}
			if (triagePending) {
				triage();
			}
		} catch (Exception e) {
			reportError(new NBException(NBException.NE_UNKNOWN_NETWORK_ERROR, e));
			if (FeatureFlags.qaLogging) {
				EventLog.logNamedEvent("Exception caught: " + e.getMessage(), "triage()", "TCPNetwork.java", 452);
			}
		}
	}

	/**
	 * Sends each queued request that is not yet pending and marks it pending only after send
	 * returns. A request whose send throws gets an internal error and is removed. index-- then
	 * revisits the slot the next request shifted into: failing at index 2 moves the next request
	 * to 2, and the loop's ++ lands back on 2.
	 */
	protected void sendOutput()
	throws ConfigException
	{
		synchronized (lock) {
		for (int index = 0; index < pendingRequests.size(); index++) {
			Transaction request = (Transaction)pendingRequests.elementAt(index);
			if (!request.isPending()) {
				try {
					request.send(connection);
					request.markPending();
				} catch (Exception ex) {
					request.onInternalError(new NBException(NBException.NE_UNKNOWN_NETWORK_ERROR, ex));
					if (removeRequestLocked(request)) {
						index--;
					}
				}
				if (FeatureFlags.qaLogging) {
					String message = "sent: " + request.getName();
					EventLog.logNamedEvent(message, "triageOutput", "TCPNetwork.java", 371);
				}
			}
		}
		}
	}

	/**
	 * A single timed-out request closes the whole connection. That fails every sent request, not
	 * just the one that timed out.
	 */
	protected void checkTimeouts()
	{
		boolean hasTimeout = false;
		for (int index = 0; index < pendingRequests.size(); index++) {
			Transaction request = (Transaction)pendingRequests.elementAt(index);
			if (request.isTimedOut(lastActivityTime)) {
				hasTimeout = true;
				break;
			}
		}
		if (hasTimeout) {
			reportError(new NBException(NBException.NE_REQUEST_TIMEDOUT));
		}
	}

	protected final void markIdle()
	{
		// Keeps the first idle timestamp, so repeated calls while idle do not extend the idle
		// period.
		if (idleSince == 0L) {
			idleSince = System.currentTimeMillis();
		}
		lastActivityTime = 0L;
	}

	/**
	 * Starts a new thread if none is running; otherwise notify() wakes the waiting one early.
	 * Either way, triagePending makes a pass already in progress repeat.
	 */
	private synchronized void startTriage()
	{
		triagePending = true;
		if (!isTriageRunning()) {
			triageThread = new TriageThread(this);
			triageThread.start();
			AppConfig.getInstance().touchListeners();
		} else {
			notify();
		}
	}

	/**
	 * Callers must hold the instance monitor for notify(). Both triage and onError's synchronized
	 * block do.
	 */
	private void stopTriage()
	{
		triageThread = null;
		notify();
	}

	private boolean isTriageRunning()
	{
		if (triageThread != null) {
			return true;
		}
		return false;
	}

	public final SessionConfig getProperties()
	{
		return settings;
	}

	public final ApnResolver getConnectorFactory()
	{
		return networkState.getApnResolver();
	}

	public final InputStream getInputStream()
	{
		return connectionParams.openStream();
	}

	public final HostInfo getUrl()
	{
		return session;
	}

	/**
	 * Loaded from the preference stream on first use and cached for later calls.
	 */
	public final PropertyTable getEncoder()
	{
		if (templateLibrary == null) {
			templateLibrary = SpeedLimitRegion.SpeedZoneReader.readTemplateLibrary(getInputStream());
		}
		return templateLibrary;
	}

	/**
	 * Builds the identification bytes: the encoder's data followed by a serialized identification
	 * request. When the stored auth token has changed since the last call, the endpoint is updated
	 * first. IOException is rethrown unchecked.
	 */
	public final byte[] getIdentity()
	{
		byte[] identBytes;
		ByteArrayOutputStream stream = null;
		try {
			stream = new ByteArrayOutputStream();
			stream.write(getEncoder().getData());
			PropertyTable props = getEncoder();
			String authToken = settings.getAuthToken();
			if (!lastAuthToken.equals(authToken)) {
				lastAuthToken = settings.getAuthToken();
				session.setEndpoint(settings);
			}
			DataNode iden = ServiceEndpoint.createIdentRequest(connectionParams, settings);
			if (FeatureFlags.DEBUG) {
				String str = "iden=" + iden;
				Log2.logAt(str, 0x2000000000000000L, (byte)8);
			}
			byte[] bytes = MuxWriter.serialize(props, iden);
			stream.write(bytes);
			identBytes = stream.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("ByteArrayOutputStream IOException: " + e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			}
		}
		return identBytes;
	}

	/**
	 * Starting from nextId, it tries up to 256 candidates when called with 0 and returns the first
	 * one no queued request matches. If all are taken it throws.
	 */
	private byte allocateId(int retries)
	{
		while (retries <= 255) {
			boolean free = true;
			Enumeration q = pendingRequests.elements();
			while (q.hasMoreElements()) {
				Transaction tracker = (Transaction)q.nextElement();
				if (tracker.matchesId(nextId)) {
					free = false;
					break;
				}
			}
			if (!free) {
				advanceId();
				retries++;
			} else {
				byte id = nextId;
				advanceId();
				return id;
			}
		}
		throw new IllegalStateException("all IDs are in use");
	}

	private void advanceId()
	{
		// Viewed as unsigned, ids run 0..254 and then wrap. 127+1 becomes byte -128, meaning
		// unsigned 128. From -2 (unsigned 254), the sum -1 is replaced by 0, so unsigned 255 is
		// never issued and 255 distinct ids cycle.
		nextId = ((byte)((nextId + 1) % 255));
		if (nextId == -1) {
			nextId = 0;
		}
	}

	/**
	 * notify() throws IllegalMonitorStateException when the calling thread does not own this
	 * monitor, which is the expected case. Owning it reaches the throw below.
	 */
	private void assertUnlocked(boolean unlocked)
	{
		if (!FeatureFlags.DEBUG) {
			throw new IllegalStateException("assert in non-debug build");
		}
		try {
			notify();
		} catch (IllegalMonitorStateException ex) {
			return;
		}
		throw new IllegalMonitorStateException("want network unlocked");
	}

	/**
	 * Removes every queued request without any callback and drops the thread reference so its loop
	 * exits. It then closes and forgets the connection.
	 */
	public final void onReady()
	{
		while (pendingRequests.size() != 0) {
			Transaction tracker = (Transaction)pendingRequests.elementAt(0);
			removeTransaction(tracker);
		}
		triageThread = null;
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/**
	 * On a network status change, an open socket is dropped. Triage restarts only if work is
	 * queued and at least one provider session reports connected.
	 */
	public final void onStart()
	{
		if (FeatureFlags.DEBUG) {
			log.info("Network Status changed.");
		}
		if ((connection != null) && (connection.isSocketOpen())) {
			connection.close();
			connection = null;
		}

		if (!pendingRequests.isEmpty()) {
			ComponentFactory network = networkState;
			LocationProvider n = network.getLocationProvider();
			ProviderSession hspa = n.openSession((byte) 1);
			ProviderSession cdma = n.openSession((byte) 0);
			if ((hspa.isConnected()) || (cdma.isConnected())) {
				startTriage();
			}
		}
	}

	public final void onStop()
	{}

	public final void onError(Throwable error)
	{
		// The error message, not the Throwable itself, goes into the NBException. Stopping triage
		// afterwards needs the monitor held for notify().
		reportError(new NBException(NBException.NE_UNKNOWN_NETWORK_ERROR, error.getMessage()));
		synchronized (this) {
			stopTriage();
		}
		AppConfig.getInstance().notifyError(error);
	}

	public final void onMessage(String message)
	{}

	public final void onResult(ContentPayload event)
	{}

	private TcpNetwork()
	{}

	private PropertyTable templateLibrary;
	/**
	 * Requests still waiting for a reply, in submission order. failAll replaces the Vector itself,
	 * not just its contents.
	 */
	protected Vector pendingRequests;
	private Connection connection;
	private byte nextId;
	private Thread triageThread;
	/**
	 * 0 means not idle. markIdle sets it once, and addTransaction clears it.
	 */
	private long idleSince;
	/**
	 * Reference time passed to each request's timeout check; 0 while idle.
	 */
	private long lastActivityTime;
	protected boolean triagePending;
	private PreferenceStore connectionParams;
	protected SessionConfig settings;
	private ComponentFactory networkState;
	protected ServiceEndpoint session;
	private String lastAuthToken;
	/**
	 * Guards queue membership, separately from the instance monitor that triage holds.
	 */
	private Object lock;

	protected LogUtil log;

	public static boolean isValidMode(int input) {
		// Only 0, 2 and 4 are accepted.
		return (input == 4) || (input == 2) || (input == 0);
	}

	public static boolean isValidFilter(String input) {
		// Case-sensitive exact match; null is rejected because equals is called on the literal.
		return ("All".equals(input)) || ("KidFriendly".equals(input));
	}


	public static boolean isValidIndex(int size, int index)
	{
		return (index >= 0) && (index < size);
	}
}
