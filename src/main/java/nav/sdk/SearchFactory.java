package nav.sdk;

import com.jalnetec.nb.NavEngine;

/**
 * Creates the requests behind the public category, coupon, store and image searches. Results are
 * posted through LocationEngineFactory, as RequestExecutor does for stores, so that the given
 * callback gets them (code 88 categories, 89 coupons, 90 stores, 97 images) on the main thread.
 */
public final class SearchFactory {

    private SearchFactory() {
    }

    public static ResponseCallback createPoiRequest(ResultCallback4 callback, NavEngine engine) {
        return new MapRequestTask(new ResultPoster(callback), engine);
    }

    public static ResultCallback3 createPlaceRequest(ResultCallback4 callback, NavEngine engine) {
        return new CouponDataRequest(new ResultPoster(callback), engine);
    }

    public static ResponseListener2 createRoadRequest(ResultCallback4 callback, NavEngine engine) {
        return new StoreDataRequest(new RequestExecutor(callback), engine);
    }

    public static ElementListener createImageRequest(ResultCallback4 callback, NavEngine engine) {
        return new ProximityRequest(new PlaceSearchRequest(callback), engine);
    }

    private static final class ResultPoster extends RequestBase implements SearchResultListener, ResultListener {

        ResultPoster(ResultCallback4 callback) {
            super(callback);
        }

        public final void onResult(SearchResponse response, ResponseCallback request) {
            LocationEngineFactory.getInstance().onData(request, this, 88, response);
        }

        public final void onResult(StoreCouponList results, ResultCallback3 request) {
            LocationEngineFactory.getInstance().onData(request, this, 89, results);
        }
    }
}
