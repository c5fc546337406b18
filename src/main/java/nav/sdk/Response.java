package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * Response is an internal data structure read from the network. 
 */
public abstract class Response {
	
	public Response() {
		
	}

	/**
	 * False for a normal reply; true for a timeout or error response.
	 */
	public abstract boolean isReply();
	
	/**
	 * The reply was not received in time.
	 */
	public abstract boolean isTimeout();
	
	/**
	 * An internal error occured processing the message.
	 */
   public abstract boolean isInternalError();
   
   /**
    * A stream error occured.
    *
    */
   public abstract boolean isStreamError();
   
   /**
    * A server error occured.
    *
    */
   public abstract boolean isServerError();
   
   /**
    * Get the XML node for this response.
    */
	public abstract DataNode getReply();
	
	/**
	 * Get the exception from Internal error.
	 */
	public abstract NBException getInternalError();
	
	/**
	 * Get the exception from Stream error.
	 */
	public abstract NBException getStreamError();
	
	/**
	 * Get the exception from Server error.
	 */
	public abstract NBException getServerError();
	
	public abstract byte getType();

	/**
	 * A float, matching the parameter of Transaction.touch.
	 */
	public abstract float getTransactionId();
	public abstract Transaction getTransaction();
	/**
	 * Links the response to the transaction that owns it.
	 */
	public abstract void setTransaction(Transaction t);
	
	/**
	 * Read the body from the stream.
	 *
	 */
	protected abstract void readBody(LimitedInputStream inputStream) throws ConfigException;
	
	/**
	 * For debug.
	 */
	public abstract int getSize();
	public abstract byte[] getBytes();
	
}
