/*
 * Runs coupon-category, coupon, image and store searches around one fixed point and prints what
 * they return. A single Results object is both the listener and the driver for every request: its
 * run starts a request and pumps the main looper until that request ends, leaving the answer in
 * its fields for the next step to read. Paging requests are built from the previous request and
 * its result, so the order of calls matters. The last request is cancelled right after it starts,
 * and the looper is idled once so the listener receives those events.
 */
package example;

import android.os.Looper;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIException;
import com.alvatec.common.NBIRequest;
import com.alvatec.coupons.data.Coupon;
import com.alvatec.coupons.data.CouponAvailability;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.coupons.data.Store;
import com.alvatec.coupons.data.StoreCoupons;
import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.search.coupons.category.GetCategoryListInformation;
import com.alvatec.search.coupons.category.GetCategoryListListener;
import com.alvatec.search.coupons.category.GetCategoryListRequest;
import com.alvatec.search.coupons.coupon.CouponSearchInformation;
import com.alvatec.search.coupons.coupon.CouponSearchListener;
import com.alvatec.search.coupons.coupon.CouponSearchRequest;
import com.alvatec.search.coupons.store.StoreSearchInformation;
import com.alvatec.search.coupons.store.StoreSearchListener;
import com.alvatec.search.coupons.store.StoreSearchRequest;
import com.alvatec.search.image.LoadImageInformation;
import com.alvatec.search.image.LoadImageListener;
import com.alvatec.search.image.LoadImageRequest;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 12 to 14: coupon categories, coupon search (and a coupon's image) and store search around
 * Irvine, CA, with the next and previous pages, a search that finds nothing and one the service
 * refuses.
 */
public final class SearchExample {

    /** Collects what the searches hand back; the SDK calls it on the main thread. */
    public static final class Results implements GetCategoryListListener, CouponSearchListener, StoreSearchListener,
            LoadImageListener {
        public GetCategoryListInformation categories;
        public CouponSearchInformation coupons;
        public CouponSearchRequest couponRequest;
        public StoreSearchInformation stores;
        public StoreSearchRequest storeRequest;
        public LoadImageInformation image;
        public NBIException error;
        public boolean done;
        /**
         * The request run waits for. End events from any other request are ignored, so a late
         * event from an earlier search cannot end the current wait.
         */
        private NBIRequest current;

        /**
         * Result callbacks store what they get and never touch done; only the lifecycle callbacks
         * below end a wait.
         */
        public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListRequest request) {
            categories = information;
        }

        public void onStoreCoupon(CouponSearchInformation information, CouponSearchRequest request) {
            coupons = information;
            couponRequest = request;
        }

        public void onStore(StoreSearchInformation information, StoreSearchRequest request) {
            stores = information;
            storeRequest = request;
        }

        public void onLoadImage(LoadImageInformation information, LoadImageRequest request) {
            image = information;
        }

        /**
         * Only an error for the current request is recorded, and it also ends the wait.
         */
        public void onRequestError(NBIException exception, NBIRequest request) {
            if (request == current) {
                error = exception;
                done = true;
            }
        }

        public void onRequestComplete(NBIRequest request) {
            done |= request == current;
        }

        public void onRequestStart(NBIRequest request) {
        }

        public void onRequestProgress(int progress, NBIRequest request) {
        }

        public void onRequestTimeOut(NBIRequest request) {
            done |= request == current;
        }

        public void onRequestCancelled(NBIRequest request) {
            done |= request == current;
        }

        /** Starts the request and runs the main looper until the SDK reports its end. */
        public Results run(NBIRequest request) {
            done = false;
            error = null;
            current = request;
            request.startRequest();
            // Waits at most 15 s of wall-clock time. Each pass runs the main looper's queued
            // tasks, then sleeps 10 ms so network threads can post more. An interrupt ends the
            // wait early, and run returns with done possibly still false.
            for (long end = System.currentTimeMillis() + 15000; !done && System.currentTimeMillis() < end;) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            return this;
        }
    }

    /**
     * Builds a new SearchRegion on each call, centred on the same Irvine coordinates.
     */
    public static SearchRegion irvine() {
        return new SearchRegion(new Coordinates(33.6846, -117.8265));
    }

    static void run(ExampleActivity activity, NBIContext context) {
        Results r = new Results();
        r.run(new GetCategoryListRequest(context, irvine(), null, null, r));
        System.out.println("categories: " + Arrays.toString(r.categories.getBroadCategoryList()) + " "
                + Arrays.toString(r.categories.getCategoryList()) + " " + Arrays.toString(r.categories.getSubCategoryList()));

        SearchFilter local = new SearchFilter();
        local.addKeyValuePair(CouponAvailability.COUPON_AVAILABILITY_KEY, CouponAvailability.COUPON_AVAILABILITY_LOCAL);
        CouponSearchRequest search = new CouponSearchRequest(context, irvine(), 2, local, r);
        r.run(search);
        printCoupons("coupons, first page", r);
        // The next page is built from the request and the result of the page just fetched. The
        // previous-page call then starts from that next page, so it should come back to the first
        // one.
        r.run(new CouponSearchRequest(context, r.couponRequest, r.coupons, NBIRequest.ITERATION_NEXT, r));
        printCoupons("coupons, next page", r);
        r.run(new CouponSearchRequest(context, r.couponRequest, r.coupons, NBIRequest.ITERATION_PREV, r));
        printCoupons("coupons, previous page", r);
        // Takes the first coupon of the first store on the page just printed. This relies on that
        // page having at least one store with one coupon.
        String url = r.coupons.getStoreCoupons(0).getCoupon(0).getImageUrls().getSmallThumbUrl();
        r.run(new LoadImageRequest(context, url, r));
        System.out.println("image " + r.image.getImage().getUrl() + ": " + r.image.getImage().getData().length + " bytes");

        SearchFilter dining = new SearchFilter();
        dining.addKeyValuePair("broad_category", "Dining");
        r.run(new StoreSearchRequest(context, irvine(), 1, dining, r));
        printStores("stores, first page", r);
        r.run(new StoreSearchRequest(context, r.storeRequest, r.stores, NBIRequest.ITERATION_NEXT, r));
        printStores("stores, next page", r);

        SearchFilter none = new SearchFilter();
        none.addKeyValuePair("category", "Submarines");
        // The category has no sellers, so a zero count is expected. The count comes from
        // r.coupons, which a failed request would leave at the previous page.
        r.run(new CouponSearchRequest(context, irvine(), -1, none, r));
        System.out.println("coupons of a category nobody sells: " + r.coupons.getStoreCouponCount());
        SearchFilter unknown = new SearchFilter();
        unknown.addKeyValuePair("color", "blue");
        r.run(new StoreSearchRequest(context, irvine(), -1, unknown, r));
        // Relies on the service refusing the filter. If it answered instead, r.error would stay
        // null and this line would throw a NullPointerException.
        System.out.println("store search with a filter the service doesn't know: error " + r.error.getErrorCode());

        // Built without a filter and never passed to run. It is started, checked, cancelled and
        // checked again directly on this thread.
        CouponSearchRequest cancelled = new CouponSearchRequest(context, irvine(), 5, r);
        cancelled.startRequest();
        System.out.print("in progress " + cancelled.isRequestInProgress());
        cancelled.cancelRequest();
        System.out.println(", after cancelRequest " + cancelled.isRequestInProgress());
        shadowOf(Looper.getMainLooper()).idle(); // hands its start and cancel events to the listener
    }

    private static void printCoupons(String title, Results r) {
        System.out.println(title + " (more: " + r.coupons.hasMoreResult() + ")");
        // Walks each store of the page and then each coupon of that store, printing one line per
        // coupon under its retailer.
        for (int i = 0; i < r.coupons.getStoreCouponCount(); i++) {
            StoreCoupons sc = r.coupons.getStoreCoupons(i);
            System.out.println("  " + sc.getStore().getRetailerName() + ":");
            for (int j = 0; j < sc.getCouponCount(); j++) {
                Coupon c = sc.getCoupon(j);
                System.out.println("    " + c.getTitle() + " [" + c.getCouponCode() + "] " + c.getDealUrl());
            }
        }
    }

    private static void printStores(String title, Results r) {
        System.out.println(title + " (more: " + r.stores.hasMoreResult() + ")");
        // Prints one line per store: retailer, categories and how many coupons it has.
        for (int i = 0; i < r.stores.getStoreCount(); i++) {
            Store s = r.stores.getStore(i);
            System.out.println("  " + s.getRetailerName() + " " + Arrays.toString(s.getCategories()) + ", "
                    + s.getCouponCount() + " coupons");
        }
    }
}
