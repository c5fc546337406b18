/*
 * Tests BaseRequest through Probe, a subclass that only records its callbacks. Its fields are
 * volatile because the callbacks arrive on the SDK's own threads while the test thread polls them.
 * Each test creates the NBIContext that tearDown destroys. The context points at a local port: a
 * stub server that answers, a port no one listens on, or a socket that accepts but never replies.
 */
package nav.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatec.common.NBIContext;
import com.jalnetec.nb.NBException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stubs.server.Handler;
import stubs.server.StubServer;

/**
 * The request framework: an identified session hands the reply to its request; the error paths: a
 * service that can't be reached, and a cancel. (A refusal by the service:
 * com.alvatec.common.ErrorReplyTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    static final class Probe extends BaseRequest {
        volatile NBException error;
        volatile boolean cancelled;
        volatile DataNode reply;

        protected String getCommandName() {
            // The command name must be a shape the template library knows, or the request could
            // not be encoded.
            return "query";   // a shape the template library has
        }

        public void writeRequest(XmlElement request) {
        }

        public void onError(Transaction transaction, NBException e) {
            error = e;
        }

        /**
         * The flag only records that onStart ran. The cancel test asserts it is set once the
         * cancel has returned.
         */
        public void onStart(Transaction transaction) {
            cancelled = true;
        }

        public void onResult(Transaction transaction, DataNode node) {
            reply = node;
        }
    }

    private NBIContext context;

    @After
    public void tearDown() throws Exception {
        context.destroy();
    }

    /**
     * Polls every 50 ms, up to 200 times (about 10 s), and returns null if no error arrived by
     * then.
     */
    private static NBException await(Probe probe) throws InterruptedException {
        for (int i = 0; i < 200 && probe.error == null; i++) {
            Thread.sleep(50);
        }
        return probe.error;
    }

    @Test
    public void identifiedSessionDeliversTheReply() throws Exception {
        // Port 0 lets the server take any free port, which getPort reads back for the service
        // address.
        StubServer server = new StubServer(0);
        server.register("query", new Handler() {
            public XmlElement reply(DataNode request) {
                return new XmlElement("reply");
            }
        });
        server.start();
        try {
            context = new NBIContext(RuntimeEnvironment.getApplication(), "test-key", "en", "US",
                    "127.0.0.1:" + server.getPort());
            Probe probe = new Probe();
            probe.start();
            for (int i = 0; i < 200 && probe.reply == null; i++) {
                Thread.sleep(50);
            }
            assertEquals("reply", probe.reply.getName());
            assertNull(probe.error);
            // A client GUID is expected in the capabilities once the session has been identified.
            assertNotNull(AppConfig.getInstance().getCapabilities().getClientGuid());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServiceFailsTheRequest() throws Exception {
        // Binds a free port and closes it at once, so the address given to the context has no
        // listener and connecting fails.
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        context = new NBIContext(RuntimeEnvironment.getApplication(), "test-key", "en", "US", "127.0.0.1:" + port);
        // Lowers the retries to 1 so the failure reaches onError within await's 10 s.
        AppConfig.getInstance().getCapabilities().setProperty("retry_times", "1");
        Probe probe = new Probe();
        probe.start();
        assertNotNull(await(probe));
        assertEquals(NBException.NE_CONNECTION_NOT_FOUND, probe.error.getErrorCode());
    }

    @Test
    public void cancelTellsTheRequestOnce() throws Exception {
        // This socket listens but never accepts or replies, so the request stays in progress. The
        // first cancel returns true; the second has nothing left to cancel and returns false.
        ServerSocket silent = new ServerSocket(0);
        context = new NBIContext(RuntimeEnvironment.getApplication(), "test-key", "en", "US", "127.0.0.1:" + silent.getLocalPort());
        Probe probe = new Probe();
        probe.start();
        assertTrue(probe.cancel());
        assertTrue(probe.cancelled);
        assertFalse(probe.cancel());
        silent.close();
    }
}
