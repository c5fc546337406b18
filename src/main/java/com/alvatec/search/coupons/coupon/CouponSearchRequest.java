/*
 * Builds and runs a paged coupon search through the navigation SDK. Two constructors start a fresh
 * search from a region centre, a slice size and an optional filter. A third continues an earlier
 * search forward or backward from its last result. All three wire a CouponSearchHandler to an SDK
 * place request: startRequest sends the stored ContentHolder to that request, and
 * getInternalObject hands the holder out so that a later iteration request can reuse it.
 */
package com.alvatec.search.coupons.coupon;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.search.SearchRequest;

import nav.sdk.AppRuntime;
import nav.sdk.ContentHolder;
import nav.sdk.GpsPoint;
import nav.sdk.NameValuePair;
import nav.sdk.ResultCallback3;
import nav.sdk.SearchFactory;
import nav.sdk.SearchFilter2;
import nav.sdk.StoreCouponList;

public class CouponSearchRequest extends SearchRequest implements NBIObject {

    /** The parameter object */
    private ContentHolder apiParams;
    /** The completion object */
    private ResultCallback3 apiCall;

    /**
     * Valid slice sizes are -1 for the default, or 1 up to SLICE_RESULTS_MAX; 0 and values below
     * -1 are rejected. Checks run in the order context, region, centre, slice size, filter,
     * listener, so the first failure names the exception.
     */
    public CouponSearchRequest(NBIContext context, SearchRegion region, int sliceSize, 
            SearchFilter filter, CouponSearchListener listener) {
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

        this.configure(context, region, sliceSize, filter, listener);
    }

    /**
     * Same checks without the filter; the null filter passed on means configure publishes no
     * filter pairs.
     */
    public CouponSearchRequest(NBIContext context, SearchRegion region, int sliceSize, CouponSearchListener listener) {
        if (context == null || region == null || region.getCenter() == null || 
                sliceSize < -1 || sliceSize > SLICE_RESULTS_MAX || sliceSize == 0 || listener == null) {
            if (context == null)
                throw new IllegalArgumentException("context is null");
            else if(region == null)
                throw new IllegalArgumentException("region is null");
            else if(region.getCenter() == null)
                throw new IllegalArgumentException("center of region is null");
            else if (sliceSize < -1 || sliceSize == 0 || sliceSize > SLICE_RESULTS_MAX)
                throw new IllegalArgumentException("sliceSize is incorrect");
            else if(listener == null)
                throw new IllegalArgumentException("listener is null");
        }

        this.configure(context, region, sliceSize, null, listener);
    }

    /**
     * Continues a previous search: iteratorCommand must be ITERATION_NEXT or ITERATION_PREV, and
     * data must be a result of that search.
     */
    public CouponSearchRequest(NBIContext context, CouponSearchRequest originalRequest, 
            CouponSearchInformation data, byte iteratorCommand, CouponSearchListener listener) {
        if (context == null || originalRequest == null || data == null
                || !(iteratorCommand == ITERATION_NEXT || iteratorCommand == ITERATION_PREV)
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

        // data must be a CouponSearchInformationImpl, as built by CouponSearchHandler, or this
        // cast throws ClassCastException.
        StoreCouponList impl = (StoreCouponList)((CouponSearchInformationImpl)data).getInternalObject();
        // This is the original request's own ContentHolder, not a new one, so the mode and payload
        // set next also change the original request's parameters.
        this.apiParams = (ContentHolder)originalRequest.getInternalObject();
        this.apiParams.setMode(iteratorCommand);
        // Only the mode and the last result's payload change; filters, limit and centre stay as
        // the original search set them.
        this.apiParams.setData(impl.getPayload());
        context.getInternalObject();
        CouponSearchHandler handler = new CouponSearchHandler(this, listener);
        this.apiCall = SearchFactory.createPlaceRequest(
                new nav.sdk.CouponSearchListener(handler), AppRuntime.getDefault());
    }

    /**
     * Shared setup for the fresh-search constructors; callers have validated every argument, and
     * only filter may be null.
     */
    private void configure(NBIContext context, SearchRegion region, int sliceSize, 
            SearchFilter filter, CouponSearchListener listener) {
        // For example, -1 reaches setLimit as SLICE_RESULTS_DEFAULT, while a validated 10 passes
        // through unchanged.
        if (sliceSize == -1)
            sliceSize = SLICE_RESULTS_DEFAULT;

        this.apiParams = new ContentHolder();
        if (filter != null) {
            SearchFilter2 tempFilter = (SearchFilter2)filter.getInternalObject();
            int itemCount = tempFilter.getFilterCount();
            // Each name/value pair of the SDK filter behind the SearchFilter is published into the
            // parameters in order; an empty filter adds none.
            for (int i = 0; i < itemCount; i++) {
                NameValuePair item = tempFilter.getFilter(i);
                this.apiParams.publish(item.getKey(), item.getValue());
            }
        }
        this.apiParams.setLimit(sliceSize);
        GpsPoint center = new GpsPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude());
        this.apiParams.setContent(center);

        context.getInternalObject();
        CouponSearchHandler handler = new CouponSearchHandler(this, listener);
        this.apiCall = SearchFactory.createPlaceRequest(
                new nav.sdk.CouponSearchListener(handler), AppRuntime.getDefault());
    }

    /**
     * Sends the parameters as they stand at call time, including any mode and payload set by an
     * iteration request built from this one.
     */
    @Override
    public void startRequest() {
        this.apiCall.onResult(this.apiParams);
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
