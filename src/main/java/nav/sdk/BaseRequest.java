package nav.sdk;

import com.jalnetec.nb.NBException;

/**
 * A request sent to the server as one transaction. Subclasses name the request element
 * (getCommandName), fill it (writeRequest) and hear the outcome through the TransactionListener
 * callbacks, with this request as the transaction: onResult with the reply, onError with the error
 * of a failed request, onStart when it is cancelled and onComplete when it timed out.
 */
public abstract class BaseRequest extends Transaction implements TransactionListener {

    protected BaseRequest() {
        this(AppConfig.getInstance().getRequestController());
    }

    protected BaseRequest(Session session) {
        super(session);
    }

    protected abstract String getCommandName();

    public abstract void writeRequest(XmlElement request);

    /**
     * Queues the request on its session, which sends it.
     */
    public void start() {
        session.addTransaction(this);
    }

    /**
     * Takes the request off its session. False when it was no longer there.
     */
    public boolean complete() {
        return session.removeTransaction(this);
    }

    /**
     * A request still waiting is taken off and told of the cancel through onStart.
     */
    public final boolean cancel() {
        boolean cancelled = complete();
        if (cancelled) {
            onStart(this);
        }
        return cancelled;
    }

    @Override
    protected final String getName() {
        return getCommandName();
    }

    @Override
    protected final XmlElement buildQuery() {
        XmlElement request = new XmlElement(getCommandName());
        writeRequest(request);
        return request;
    }

    /**
     * The req_timeout setting, in seconds.
     */
    @Override
    protected int getTimeout() {
        return Integer.parseInt(session.getProperties().getProperty("req_timeout")) * 1000;
    }

    /**
     * The session has taken this request off its list: the reply is handled at once.
     */
    @Override
    public void receiveResponse(Response response) {
        super.receiveResponse(response);
        dispatchResponse(response);
    }

    @Override
    protected void onReply(DataNode reply) {
        super.onReply(reply);
        onResult(this, reply);
    }

    @Override
    protected void onTimeout() {
        super.onTimeout();
        onComplete(this);
    }

    @Override
    protected void onServerError(NBException error) {
        super.onServerError(error);
        onError(this, error);
    }

    @Override
    protected void onStreamError(NBException error) {
        super.onStreamError(error);
        onError(this, error);
    }

    @Override
    protected void onInternalError(NBException error) {
        super.onInternalError(error);
        onError(this, error);
    }

    @Override
    protected void onConnectionError(NBException error) {
        super.onConnectionError(error);
        if (error != null) {
            onError(this, error);
        }
    }

    public void onStart(Transaction transaction) {
    }

    public void onError(Transaction transaction, NBException error) {
    }

    public void onProgress(Transaction transaction, int progress) {
    }

    public void onResult(Transaction transaction, DataNode reply) {
    }

    public void onComplete(Transaction transaction) {
    }
}
