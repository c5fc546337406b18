/*
 * Points a context at a local stub server that has no handlers registered, starts a category-list
 * request and waits for the error callback. The loop idles the main looper between sleeps so
 * callbacks posted to it can run, and stops as soon as an error is recorded. The finally block
 * destroys the context and stops the server even when an assertion fails.
 */
package com.alvatec.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvatec.map.data.Coordinates;
import com.alvatec.map.data.SearchRegion;
import com.alvatec.search.coupons.category.GetCategoryListInformation;
import com.alvatec.search.coupons.category.GetCategoryListListener;
import com.alvatec.search.coupons.category.GetCategoryListRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Job 16: a request the service refuses reaches the caller as an NBIException with the service's
 * error code.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorReplyTest {

    /**
     * Keeps only the last error; the other callbacks are left empty, so the test sees the refusal
     * and nothing else.
     */
    static final class Listener implements GetCategoryListListener {
        NBIException error;

        public void onGetCategoryList(GetCategoryListInformation information, GetCategoryListRequest request) {
        }

        public void onRequestError(NBIException exception, NBIRequest request) {
            error = exception;
        }

        public void onRequestStart(NBIRequest request) {
        }

        public void onRequestComplete(NBIRequest request) {
        }

        public void onRequestProgress(int progress, NBIRequest request) {
        }

        public void onRequestTimeOut(NBIRequest request) {
        }

        public void onRequestCancelled(NBIRequest request) {
        }
    }

    @Test
    public void refusedRequestReachesTheCallerWithItsCode() throws Exception {
        StubServer server = new StubServer(0);   // no handler registered: every request is refused
        server.start();
        // The server address is built from the port the stub server reports, so the request goes
        // to this server and no other.
        NBIContext context = new NBIContext(RuntimeEnvironment.getApplication(), "test-key", "en", "US",
                "127.0.0.1:" + server.getPort());
        try {
            Listener listener = new Listener();
            new GetCategoryListRequest(context, new SearchRegion(new Coordinates(33.68, -117.83)), null, null,
                    listener).startRequest();
            // At most 200 rounds of 50 ms, about 10 seconds, before assertNotNull decides; a
            // callback that comes earlier ends the wait at once.
            for (int i = 0; i < 200 && listener.error == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(listener.error);
            assertEquals(NBIException.NBI_SERVER_ERROR4010, listener.error.getErrorCode());
        } finally {
            // The context is destroyed before the server stops, and both happen even when an
            // assertion above fails.
            context.destroy();
            server.stop();
        }
    }
}
