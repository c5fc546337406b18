package nav.sdk;

/**  
 * Callback interface for request results.
 * 
 * To receive notification of request events the developer should implement
 * the specific request callback interface.
 * 
 */
public interface ResultCallback2 extends com.jalnetec.nb.RequestListener
{
	/**
	 * The result has been received.
	 * @param data The result data.
	 * @param status The status object associated with the result.
	 */
	public abstract void onResult(ResultSet2 data, AbstractResponseListener status);
}
