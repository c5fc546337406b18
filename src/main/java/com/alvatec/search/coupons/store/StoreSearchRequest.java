/*
 * Builds and runs a paged store search through the navigation SDK. One constructor starts a search
 * from a region centre, a slice size and a filter. The other continues an earlier search forward
 * or backward from its last result. Both wire a StoreSearchHandler to an SDK road request:
 * startRequest sends the stored RouteHolder to that request, and cancel and progress queries go to
 * the same request.
 */
package com.alvatec.search.coupons.store;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.search.SearchRequest;

import nav.sdk.AppRuntime;
import nav.sdk.GpsPoint;
import nav.sdk.NameValuePair;
import nav.sdk.ResponseListener2;
import nav.sdk.RouteHolder;
import nav.sdk.SearchFactory;
import nav.sdk.SearchFilter2;
import nav.sdk.StoreProvider;
import nav.sdk.StoreRequestListener;

public class StoreSearchRequest extends SearchRequest implements NBIObject {

    /** The parameter object */
    private RouteHolder apiParams;
    /** The completion object */
    private ResponseListener2 apiCall;

    /**
     * The filter is required here. Valid slice sizes are -1 for the default, or 1 up to
     * SLICE_RESULTS_MAX. Checks run in the order context, region, centre, slice size, filter,
     * listener, so the first failure names the exception.
     */
    public StoreSearchRequest(NBIContext context, SearchRegion region, int sliceSize, 
            SearchFilter filter, StoreSearchListener listener) {
        if (context == null || region == null || region.getCenter() == null ||
                sliceSize < -1 || sliceSize > SLICE_RESULTS_MAX || sliceSize == 0 || filter == null || listener == null) {
            if (context == null)
                throw new IllegalArgumentException("context is null");
            else if(region == null)
                throw new IllegalArgumentException("region is null");
            else if(region.getCenter() == null)
                throw new IllegalArgumentException("center of region is null");
            else if (sliceSize < -1 || sliceSize == 0 || sliceSize > SLICE_RESULTS_MAX)
                throw new IllegalArgumentException("sliceSize is incorrect");
            else if (filter == null)
                throw new IllegalArgumentException("filter is null");
            else if(listener == null)
                throw new IllegalArgumentException("listener is null");
        }

        // So -1 reaches setLimit as SLICE_RESULTS_DEFAULT, while a validated 20 is passed as is.
        if (sliceSize == -1)
            sliceSize = SLICE_RESULTS_DEFAULT;

        this.apiParams = new RouteHolder();
        if (filter != null) {
            SearchFilter2 tempFilter = (SearchFilter2)filter.getInternalObject();
            int itemCount = tempFilter.getFilterCount();
            // Each filter name/value pair is published into the parameters in filter order.
            for (int i = 0; i < itemCount; i++) {
                NameValuePair item = tempFilter.getFilter(i);
                this.apiParams.publish(item.getKey(), item.getValue());
            }
        }
        this.apiParams.setLimit(sliceSize);
        GpsPoint center = new GpsPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude());
        // Only the centre's latitude and longitude feed the search.
        this.apiParams.setRouteInfo(center);

        context.getInternalObject();
        StoreSearchHandler handler = new StoreSearchHandler(this, listener);
        this.apiCall = SearchFactory.createRoadRequest(
                new StoreRequestListener(handler), AppRuntime.getDefault());
    }

    /**
     * iteratorCommand must be ITERATION_NEXT or ITERATION_PREV, and data must be a result of the
     * earlier search; otherwise the constructor throws IllegalArgumentException.
     */
    public StoreSearchRequest(NBIContext context, StoreSearchRequest originalRequest, 
            StoreSearchInformation data, byte iteratorCommand, StoreSearchListener listener) {
        if (context == null || originalRequest == null || data == null
                || !(iteratorCommand == ITERATION_NEXT
                || iteratorCommand == ITERATION_PREV)
                || listener == null) {
            if (context == null)
                throw new IllegalArgumentException("context is null");
            else if(originalRequest == null)
                throw new IllegalArgumentException("request is null");
            else if(data == null)
                throw new IllegalArgumentException("data is null");
            else if (!(iteratorCommand == ITERATION_NEXT || iteratorCommand == ITERATION_PREV))
                throw new IllegalArgumentException("invalid iteratorCommand");
            else if(listener == null)
                throw new IllegalArgumentException("listener is null");
        }

        // data must be a StoreSearchInformationImpl, as built by StoreSearchHandler, or the cast
        // throws ClassCastException.
        StoreProvider impl = (StoreProvider)((StoreSearchInformationImpl)data).getInternalObject();
        // This is the original request's own RouteHolder, so setting the mode and payload also
        // changes it for the original request; filters, limit and centre carry over.
        this.apiParams = (RouteHolder)originalRequest.getInternalObject();
        this.apiParams.setMode(iteratorCommand);
        this.apiParams.setData(impl.getPayload());
        context.getInternalObject();
        StoreSearchHandler handler = new StoreSearchHandler(this, listener);
        this.apiCall = SearchFactory.createRoadRequest(
                new StoreRequestListener(handler), AppRuntime.getDefault());
    }

    /**
     * Sends the holder as it stands, including any mode and payload set by an iteration request
     * built from this one.
     */
    @Override
    public void startRequest() {
        this.apiCall.onRoute(this.apiParams);
    }

    @Override
    public void cancelRequest() {
        this.apiCall.cancelRequest();
    }

    @Override
    public boolean isRequestInProgress() {
        return this.apiCall.isRequestInProgress();
    }

    @Override
    public Object getInternalObject() {
        return apiParams;
    }
}
