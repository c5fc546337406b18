package nav.sdk;

/**
 * Interface <code>ResultListener2</code> adds a result callback to the request callbacks.
 */
public interface ResultListener2 extends com.jalnetec.nb.RequestListener {

	/**
	 * Delivers a result set together with the request that produced it.
	 */
	public void onReply(ResultSet indata, AbstractNbListener req);


}
