/*
 * Specialises TcpNetwork so its session endpoint reports port 80 and a POST request type, then
 * drives the queue of pending transactions. triage sends every transaction not yet marked pending
 * through its own PostTransaction, removes any whose send throws, and then sweeps out timed-out
 * ones. triage runs under the object lock and runs again if triagePending becomes true during a
 * pass.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Network handler that sends its requests as POST on port 80.
 */
public abstract class RequestDispatcher extends TcpNetwork {

    protected RequestDispatcher(final ComponentFactory provider, final PreferenceStore store, final boolean debug) {
        super(provider, store, debug);
        // The anonymous endpoint overrides only the port and the request type; every other
        // property comes from the superclass lookup.
        this.session = new ServiceEndpoint(settings, debug) {
            @Override
            public final int getPort() {
                return 80;
            }

            @Override
            public final String getProperty(final String key) {
                if (key == "request.type") {
                    return "POST";
                }
                return super.getProperty(key);
            }
            
        };
    }
    
    @Override
    public final void onConnectionEnd(NBException ex) {
    }

    @Override
    public final void onComplete() {
    }

    
    @Override
    protected final synchronized void triage() {
        // Cleared at the start so that, if it is set again while this pass runs, the check at the
        // end runs one more pass.
        triagePending = false;
        if (pendingRequests.isEmpty()) {
            markIdle();
        }
        try {
            sendOutput();
        } catch (ConfigException e) {
        }
        checkTimeouts();
        if (triagePending) {
        	triage();
        }
    }
    
    @Override
    protected final void sendOutput() throws ConfigException {
        Transaction info;
        Enumeration worker = pendingRequests.elements();
        while (worker.hasMoreElements()) {
            // Only transactions not yet marked pending are sent, so each one is posted once even
            // though triage can run many times.
            if (!(info = (Transaction) worker.nextElement()).isPending()) {
                info.getTimeout();

                PostTransaction task = new PostTransaction(this);
                try {
                    info.send(task);
                    // markPending follows a successful send; if send throws, the transaction gets
                    // an internal-error callback, leaves the queue, and its task is never started.
                    info.markPending();
                } catch (Exception e) {
                    info.onInternalError(new NBException(NBException.NE_UNKNOWN_NETWORK_ERROR, e));
                    removeRequestLocked(info);
                    continue;
                }
                task.start();
            }
        }
    }
    
    @Override
    protected final void checkTimeouts() {
        // Swaps in a new Vector and re-adds only the transactions that have not timed out, so each
        // timed-out one gets its connection-error callback and leaves the queue.
        Vector transactions = pendingRequests;
        pendingRequests = new Vector();
        Transaction info;
        long time = 0L;
        Enumeration eum = transactions.elements();
        while (eum.hasMoreElements()) {
            info = (Transaction) eum.nextElement();
            if (info.isTimedOut(time)) {
                info.onConnectionError(new NBException(NBException.NE_REQUEST_TIMEDOUT));
            } else {
                pendingRequests.addElement(info);
            }
        }
    }

}
