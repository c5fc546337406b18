/*
 * Runs coupon-area requests against a StubServer that has a CouponService registered. Each test
 * gets a new server on a free port and an NBIContext aimed at it. Results r is passed to each
 * request as its listener, and it also holds what comes back. After r.run, the test reads
 * r.categories, r.coupons, r.stores, r.image or r.error. A page request is built from the first
 * request, the last result and an iteration direction.
 */
package com.alvatec.search.coupons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.NBIContext;
import com.alvatec.common.NBIRequest;
import com.alvatec.coupons.data.SearchFilter;
import com.alvatec.search.coupons.category.GetCategoryListRequest;
import com.alvatec.search.coupons.coupon.CouponSearchRequest;
import com.alvatec.search.coupons.store.StoreSearchRequest;
import com.alvatec.search.image.LoadImageRequest;

import example.SearchExample;
import example.SearchExample.Results;

import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.CouponService;
import stubs.server.StubServer;

/** Jobs 12 to 14 against the coupon service stand-in (stubs/data/coupons.txt). */
@RunWith(RobolectricTestRunner.class)
public class CouponSearchTest {

    private StubServer server;
    private NBIContext context;
    private final Results r = new Results();

    @Before
    public void start() throws Exception {
        // Port 0 lets the server choose a free port; getPort then gives the port it bound, so the
        // context's address matches.
        server = new StubServer(0);
        server.register("coupon", new CouponService());
        server.start();
        context = new NBIContext(RuntimeEnvironment.getApplication(), "test-key", "en", "US", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() throws Exception {
        // The context is destroyed before the server it talks to stops.
        context.destroy();
        server.stop();
    }

    @Test
    public void categoriesOfARegion() throws Exception {
        // Asking with Dining as the broad category returns that one broad category and its two
        // categories, in the server's order: Pizza, then Coffee.
        r.run(new GetCategoryListRequest(context, SearchExample.irvine(), "Dining", null, r));
        assertArrayEquals(new String[] {"Dining"}, r.categories.getBroadCategoryList());
        assertArrayEquals(new String[] {"Pizza", "Coffee"}, r.categories.getCategoryList());
    }

    @Test
    public void couponSearchPagesForwardAndBack() throws Exception {
        // With 2 as the count, two store-coupon entries come back and more remain. The first
        // entry's store has coupon code BOOK20.
        CouponSearchRequest first = new CouponSearchRequest(context, SearchExample.irvine(), 2, r);
        r.run(first);
        assertEquals(2, r.coupons.getStoreCouponCount());
        assertEquals("Corner Books", r.coupons.getStoreCoupons(0).getStore().getRetailerName());
        assertEquals("BOOK20", r.coupons.getStoreCoupons(0).getCoupon(0).getCouponCode());
        assertTrue(r.coupons.hasMoreResult());
        // Each page request reuses the first request and the current r.coupons, which each run
        // replaces. So NEXT then PREV lands back on the first page.
        r.run(new CouponSearchRequest(context, first, r.coupons, NBIRequest.ITERATION_NEXT, r));
        assertEquals("Gadget Hub", r.coupons.getStoreCoupons(0).getStore().getRetailerName());
        r.run(new CouponSearchRequest(context, first, r.coupons, NBIRequest.ITERATION_PREV, r));
        assertEquals("Corner Books", r.coupons.getStoreCoupons(0).getStore().getRetailerName());
    }

    @Test
    public void cancelledSearchIsNoLongerInProgress() {
        // startRequest is called without r.run, so the request is still in flight when checked.
        CouponSearchRequest search = new CouponSearchRequest(context, SearchExample.irvine(), 5, r);
        search.startRequest();
        assertTrue(search.isRequestInProgress());
        search.cancelRequest();
        assertFalse(search.isRequestInProgress());
        // A later request on the same context still completes. With no broad category given, all 4
        // broad categories come back.
        r.run(new GetCategoryListRequest(context, SearchExample.irvine(), null, null, r));
        assertEquals(4, r.categories.getBroadCategoryList().length);
    }

    @Test
    public void storeSearchFiltersAndPages() throws Exception {
        SearchFilter dining = new SearchFilter();
        dining.addKeyValuePair("broad_category", "Dining");
        // A count of 1 with the Dining filter gives one store per page. The first page holds a
        // store with 2 coupons and more to come; the next page holds the last store.
        StoreSearchRequest first = new StoreSearchRequest(context, SearchExample.irvine(), 1, dining, r);
        r.run(first);
        assertEquals("Pizza Plaza", r.stores.getStore(0).getRetailerName());
        assertEquals(2, r.stores.getStore(0).getCouponCount());
        assertTrue(r.stores.hasMoreResult());
        r.run(new StoreSearchRequest(context, first, r.stores, NBIRequest.ITERATION_NEXT, r));
        assertEquals("Bean There Cafe", r.stores.getStore(0).getRetailerName());
        assertFalse(r.stores.hasMoreResult());
    }

    @Test
    public void emptyAndRefusedSearches() throws Exception {
        SearchFilter none = new SearchFilter();
        none.addKeyValuePair("category", "Submarines");
        // A count of -1 with a category that matches nothing gives an empty result and no error.
        // An unknown filter key, such as color, gets error code 5 instead.
        r.run(new CouponSearchRequest(context, SearchExample.irvine(), -1, none, r));
        assertEquals(0, r.coupons.getStoreCouponCount());
        assertNull(r.error);
        SearchFilter unknown = new SearchFilter();
        unknown.addKeyValuePair("color", "blue");
        r.run(new StoreSearchRequest(context, SearchExample.irvine(), -1, unknown, r));
        assertEquals(5, r.error.getErrorCode());
    }

    @Test
    public void couponImageLoads() throws Exception {
        // The loaded bytes are decoded with ImageIO to show that a real PNG 40 pixels wide came
        // back. A URL the server has no image for gives error code 4.
        r.run(new LoadImageRequest(context, "http://localhost/images/c1_small.png", r));
        byte[] png = r.image.getImage().getData();
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        r.run(new LoadImageRequest(context, "http://localhost/images/none.png", r));
        assertEquals(4, r.error.getErrorCode());
    }
}
