package nav.sdk;

/**
 * Represents an outstanding request that a query has made.
 */
public final class RequestHandle {
	private AbstractResponseHandler request;
	private SearchQuery owner;
	
	public RequestHandle(Object request, Object owner){
		// The casts throw ClassCastException unless given an AbstractResponseHandler and a
		// SearchQuery.
		this.request = (AbstractResponseHandler)request;
		this.owner = (SearchQuery)owner;
	}
	/**
	 * Returns the request that this RequestHandle represents.
	 * 
	 * @return The request object that is associated with this handle.
	 */
	public final Object getRequest(){
		return request;
	}
	
	/**
	 * Returns the Query that originated and owns the request.
	 * 
	 * @return The Query object that owns the request retrieved using getRequest().
	 */
	public final Object getOwner(){
		return owner;
	}
	
	/**
	 * Cancels the request that has been issued to the service.
	 */
	public final void cancelRequest(){
		// Both methods delegate to the wrapped request.
		request.cancelRequest();
	}
	
	/**
	 * Returns whether the request that this RequestHandle represents is still in progress.
	 */
	public final boolean isRequestInProgress(){
		return request.isRequestInProgress();
	}
	
	 
}
