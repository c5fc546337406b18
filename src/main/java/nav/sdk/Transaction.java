package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Vector;

/**
 * A Transaction is a request sent to the server through a
 * <code>Session</code>.  It is notified of the replies and errors
 * related to the requests it submitted.
 */
public abstract class Transaction {
	
	protected Session session;
	protected int id;

	/**
	 * The time the transaction request was sent.
	 */
	private long lastSent;
	private byte flags;
	
	// extra public members
	private Vector items;
	
 	/**
	 * The channel the request was sent on while a reply is pending (or null).
	 */
 	private OutputChannel pending;
 	private LogUtil logger;
	
	/**
	 * The last time a response was received.
	 */
	private long lastActivity;
 	
	public Vector getItems() {	
		return items;
	}

	
	public void setItems(Vector items) {
		this.items = items;
	}
	
	/**
	 * Build a new transaction.
	 */
	public Transaction() {
		// intentionally blank
	}

	/**
	 * Record activity for the response's transaction id.
	 * 
	 * @param	response 	A response provided for potential processing.
	 */
	public void receiveResponse(Response response) {
		touch(response.getTransactionId());
	}
	
	/**
	 * Mark that activity has occured.
	 * 
	 * @param	id		The id of the transaction that had activity.
	 */
	public void touch(float id) {
		// The id is not used. Any response refreshes lastActivity, which isTimedOut measures from.
		lastActivity = System.currentTimeMillis();
	}
	
	/**
	 * Hand the response to <code>processResponse</code>.
	 * 
	 * @param response		The response ready to be processed
	 */
	public void dispatchResponse(Response response) {
		processResponse(response);
	}
	
	///
	/// callbacks
	///
	
	/**
	 * Handle a response from the networking code. Routes parsed responses to 
	 * the appropriate handlers.  Never throws.
	 * 
	 * @param	response	The response received from the networking code.
	 */
	public void processResponse(Response response) {
		
		// Cleared before dispatch, so it holds even if a handler throws.
		pending = null;
		lastActivity = System.currentTimeMillis();
		
		try {
			// reply or error
			if (!response.isReply()) {
				DataNode reply = response.getReply();
				onReply(reply);
				if(FeatureFlags.lowMemory){
					// clear XML DOM
					reply.clear();
					// Frees the reply DOM once handled and asks for a GC when free memory is under
					// 512000 bytes.
					if(Runtime.getRuntime().freeMemory()<512*1000){
						System.gc();
					}
				}
				
			} else if (response.isTimeout()) {
				// time out
				onTimeout();
			} else if (response.isInternalError()) {
				// internal error
				onInternalError(response.getInternalError());
			} else if (response.isStreamError()) {
				// stream error
				onStreamError(response.getStreamError());
			} else if (response.isServerError()) {
				// server error
				onServerError(response.getServerError());
			}
		} catch (Exception e) {
			
			// Handler exceptions never leave this method; they are only logged under DEBUG.
			if (FeatureFlags.DEBUG) {
				Log2.logThrowable(
						e, 
						1152921504606846976L, 
						(byte) 1
					);
			}
			// ignored
			
		}
		
	}
	
	/**
	 * Set the id of the transaction.
	 */
	protected void setId(byte id) {
		this.id = id;
	}
	
	///
	/// query construction
	///
	
	/**
	 * @return the timeout in milliseconds
	 */
	protected abstract int getTimeout();
	
	/**
	 * @return	the name of the frame the request is written under
	 */
	protected abstract String getName();
	
	/**
	 * Builds the query element sent to the server.
	 */
	protected abstract XmlElement buildQuery();
	
	protected byte getId() {
		// -1 marks an unset id, so a real id of -1 cannot be used. matchesId has the same rule.
		if (id == -1) throw new IllegalStateException("ID required before being set");
		return (byte)id;
	}
	
	
	/*
	 * Pending operations
	 */

	/**
	 * Called by the session when a connection error occurs.
	 * 
	 * @param	error	the connection error, may be null
	 */
	protected void onConnectionError(NBException error) {

		if (FeatureFlags.DEBUG)	logger.info("" + this + ".onConnectionError");
		
		if (error != null) {
			switch (error.getErrorCode()) {
			case 2002:
				if (pending != null) {
					// drop the pending channel
					pending = null;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Indicate that the transaction is waiting on a response with the
	 * expectation that it might never come.
	 * 
	 * @see	#markPending()
	 * @see	#clearPending()
	 * @see #isTimedOut(long)
	 * 
	 */
	protected boolean isPending() {
		// lastSent is 0 when not pending. markPending sets it, and clearPending and onReply reset
		// it.
		if (lastSent > 0) return true;
		return false;
	}
	
	/**
	 * Mark the transaction as no longer pending.
	 */
	protected void clearPending() {
		lastSent = 0;
		lastActivity = 0;
	}
	
	/**
	 * True iff the pending transaction timed out, measured from the given
	 * send time if positive, else from the last activity, else from the
	 * last send.
	 */
	protected boolean isTimedOut(long timedoutLastSend) {
		
		if (!isPending()) return false;
		
		long currentTime = System.currentTimeMillis();
		long timeout = getTimeout();
		
		
		// The comparisons are strict. With a 30000 ms timeout and lastActivity 100000, a time of
		// 130000 is not timed out but 131000 is.
		if( timedoutLastSend >0){
			
			// case: we think last send timed out 
			if ((currentTime - timedoutLastSend) > timeout) {
				return true;
			}
			return false;
				  
		 }
		if(lastActivity>0){
			
			// case: we think the last activity (response) timed out 
			if ((currentTime - lastActivity) > timeout) {
				return true;
			}
			return false;
			
			
		}
		
		if ((currentTime - lastSent) > timeout) {
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Mark the transaction as pending (so we remember when it went out).
	 */
	protected void markPending() {
		// A second markPending before a reply or clearPending throws.
		if (isPending()) throw new IllegalStateException("request already pending");
		lastSent = System.currentTimeMillis();
	}
	
	///
	/// support for children
	///

	/**
	 * Send the transaction to the channel.
	 */
	protected void send(OutputChannel channel) throws ConfigException {
		// Recorded before writing, so it stays set even if write2 throws.
		pending = channel;
		int size = channel.write2(getName(), buildRequest());
		if (FeatureFlags.qaLogging) {
			EventLog.logCount(getName(), id, size , 0);
		}
	}

	/**
	 * Notification of a server error.  
	 */
	protected void onServerError(NBException error) {

		if (FeatureFlags.DEBUG)	logger.info("" + this + ".onServerError");
	}

	/**
	 * Notification of a stream error.
	 */
	protected void onStreamError(NBException error) {

		if (FeatureFlags.DEBUG)	logger.info("" + this + ".onStreamError");
	}
	
	/**
	 * The reply was not received in time.
	 */
	protected void onTimeout() {
		pending = null;
		if (FeatureFlags.DEBUG)	logger.info("" + this + ".onTimedout");
	}
	
	/**
	 * Notification of an internal error.
	 */
	protected void onInternalError(NBException error) {

		if (FeatureFlags.DEBUG)	logger.info("" + this + ".onInternalError");
		
		if (FeatureFlags.DEBUG)	{
			Log2.logThrowable(
					error, 
					1152921504606846976L,
					(byte) 1
				);
		}

	}

	protected boolean matchesId(byte id) {
		if (this.id != -1 && (byte)this.id == id) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Create a transaction for the given session, with no id set.
	 * 
	 * @param session 
	 */
	public Transaction(Session session) {
		this();
		// Only this constructor marks the id unset and creates the logger.
		id = -1;
		logger  = Log2.newChannel(1152921504606846976L);
		this.session = session;
		pending = null;
		// Secure sessions set bit 0 of the flags byte sent in each request.
		if(session.getProperties().isSecure()) setFlag();
		
	}
	
	/**
	 * Encodes the request: a flags byte, the id byte and the encoded query.
	 */
	protected byte[] buildRequest() {
		if (FeatureFlags.lowMemory){
			if(Runtime.getRuntime().freeMemory()<512*1000){
				System.gc();
			}
		}
		MessageEncoder tulkas = new MessageEncoder(session.getEncoder());
		try {
			XmlElement query = new XmlElement("query");
			query.addChild(buildQuery());
			
			if (FeatureFlags.DEBUG && Log2.isEnabled(1152921504606846976L)) {
				logger.info(query.toString());
			}
			
			// write query out to tulkas
			tulkas.write(query);
			
			// Layout: byte 0 flags, byte 1 id, then the encoded query. getId throws here if no id
			// was set.
			byte[] rbuf = new byte[2 + tulkas.getEncodedSize()];
			rbuf[0] = getFlags();
			rbuf[1] = getId();
			tulkas.encode(rbuf, 2);
			return rbuf;
		} finally {
			// Reset even when encoding fails, so the encoder holds no leftover state.
			tulkas.reset();
		}
	}

	
	protected byte getFlags() {
		return flags;
	}

	/**
	 * A reply was received, process it.
	 */
	protected void onReply(DataNode reply) {
		
		// for debugging purpose, list the parsed reply
		if (FeatureFlags.DEBUG && Log2.isEnabled(1152921504606846976L)) {
			logger.info("" + this + ".onReply");
			logger.info(reply.toString());
		}
		
		// reset send status
		lastSent = 0;
	}
	
	
	public void setFlag() {
		flags |= 1;
	}
	
}
