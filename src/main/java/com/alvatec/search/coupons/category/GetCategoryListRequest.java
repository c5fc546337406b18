/*
 * Builds a category-list search around a region's centre and runs it through the navigation SDK.
 * The constructor validates its inputs and packs the query, category id and centre point into a
 * NamedRecord. It then wires the listener to an SDK request through a delivery object and a result
 * adapter. The record and request are kept in fields: startRequest hands the record to that
 * request, and cancel and progress queries go to the same request.
 */
package com.alvatec.search.coupons.category;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIObject;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.search.SearchRequest;

import nav.sdk.AppRuntime;
import nav.sdk.CategoryListDelivery;
import nav.sdk.CategoryResultAdapter;
import nav.sdk.GpsPoint;
import nav.sdk.NamedRecord;
import nav.sdk.ResponseCallback;
import nav.sdk.SearchFactory;

public class GetCategoryListRequest extends SearchRequest implements NBIObject {

    private NamedRecord apiParams;
    private ResponseCallback apiCall;

    public GetCategoryListRequest(NBIContext context, SearchRegion region, 
            String query, String categoryId, GetCategoryListListener listener) {
        // Null checks run in the order context, listener, region, centre, so when several are null
        // the first in that order names the exception.
        if (context == null || listener == null || 
                region == null || region.getCenter() == null) {
            if (context == null)
                throw new IllegalArgumentException("context is null");
            else if (listener == null)
                throw new IllegalArgumentException("listener is null");
            else if(region == null)
                throw new IllegalArgumentException("region is null");
            else
                throw new IllegalArgumentException("center of region is null");
        }

        // The query and categoryId are stored without checks, so either may be null here.
        apiParams = new NamedRecord();
        apiParams.setName(query);
        apiParams.setDescription(categoryId);
        GpsPoint center = new GpsPoint(region.getCenter().getLatitude(), region.getCenter().getLongitude());
        apiParams.setRoute(center);

        context.getInternalObject();
        CategoryListDelivery delivery = new CategoryListDelivery(this, listener);
        apiCall = SearchFactory.createPoiRequest(
                new CategoryResultAdapter(delivery), 
                AppRuntime.getDefault());
    }

    @Override
    public void startRequest() {
        apiCall.onResult(apiParams);
    }

    @Override
    public void cancelRequest() {
        apiCall.cancelRequest();
    }

    @Override
    public boolean isRequestInProgress() {
        return apiCall.isRequestInProgress();
    }

    @Override
    public Object getInternalObject() {
        return apiParams;
    }
}
