package com.alvatec.common;

/**
 * <p>
 * The NBIListener class is a callback interface used by the user application to
 * indicate request state changes.
 * </p>
 *
 * <p>
 * <b>Working scenario:</b><br/>
 * </p>
 *
 * <p>
 * <I>Scenario 1:</i><br/>
 * We should receive notification when the request status is changed.
 * NBIListener.onRequestStart(),onRequestProgress(),onRequestError(),
 * onRequestCancelled(),onRequestTimeOut,onRequestComplete will be called.<br/>
 * </p>
 */
public interface NBIListener {

	/**
	 * This method is called to indicate that the request has been initated.<br/>
	 * 
	 * @see NBIRequest
	 * 
	 * @param request.
	 */
	void onRequestStart(NBIRequest request);

	/**
	 * This method is called to indicate that the request has completed
	 * 
	 * @param request
	 */
	void onRequestComplete(NBIRequest request);

	/**
	 * This method is called to indicate that an error has occured during the
	 * course of request execution.
	 * 
	 * @param exception
	 *            The exception describing the error that occured.
	 * 
	 * @param request
	 *            The request in progress
	 * 
	 * 
	 */
	void onRequestError(NBIException exception, NBIRequest request);

	/**
	 * This method is called to indicate the progress in percentage of the
	 * request in progress.
	 * 
	 * @param progress
	 *            indicates the percentage of the request already completed
	 *            including parsing the response. The range is 0-100%.
	 */
	void onRequestProgress(int progress, NBIRequest request);


	/**
	 * This method is called to indicate that the request has timed out
	 * @param request
	 */
	void onRequestTimeOut(NBIRequest request);
	
	/**
	 * This method is called to indicate that the request was cancelled
	 * 
	 * @param request
	 */
	void onRequestCancelled(NBIRequest request);
}
