package com.alvatec.common;

/**
 * <p>
 * The NBIRequest class represents a request from client to server.
 * </p>
 *
 * <p>
 * <b>Working scenario:</b><br/>
 * </p>
 *
 * <p>
 * <I>Scenario 1:</i><br/>
 * Use startRequest() to start a request.<br/>
 * </p>
 *
 * <p>
 * <i>Scenario 2:</i><br/>
 * Use cancelRequest() to stop the current request in progress.<br/>
 * </p>
 */

public interface NBIRequest {
    /**
     * Iteration codes for paging through results: first slice, next slice, previous slice.
     */
    public static final byte ITERATION_START = 0x01;
    public static final byte ITERATION_NEXT = 0x02;
    public static final byte ITERATION_PREV = 0x03;
    /**
     * Slice sizes: 10 results per slice by default, at most 20.
     */
    public static final int SLICE_RESULTS_DEFAULT = 10;
    public static final int SLICE_RESULTS_MAX = 20;

    /**
     * Executes the request
     */
    void startRequest();

    /**
     * Returns whether the request is in progress or not
     *
     * @return <i>True</i> if the request is in progress <i>False</i> otherwise
     */
    boolean isRequestInProgress();

    /**
     * This method is used to cancel a request which was initiated.
     *
     */
    void cancelRequest();
}
