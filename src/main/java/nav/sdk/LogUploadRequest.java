/*
 * Sends one chunk of a QA log as the "qalog-upload" command, with the log id, this chunk's index,
 * the chunk count and the chunk bytes. A server answer drops the chunk bytes and gives the
 * returned log-id to the uploader. Each transaction callback first runs the base handling and then
 * notifies the listener, passing the uploader.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

public final class LogUploadRequest extends BaseRequest {
    private String logId;
    private int current;
    private int total;
    private byte[] data;
    private QaLogUploader uploader;
    private UploadListener listener;

    LogUploadRequest(Session session, String logId, int current, int total, byte[] data, QaLogUploader uploader, UploadListener listener) {
        super(session);
        this.logId = logId;
        this.current = current;
        this.total = total;
        this.data = data;
        this.uploader = uploader;
        this.listener = listener;
    }

    @Override
    public final boolean complete() {
        // Completion removes this request from the session's transactions and returns that call's
        // result.
        return this.session.removeTransaction(this);
    }

    @Override
    protected final String getCommandName() {
        return "qalog-upload";
    }

    @Override
    public final void writeRequest(XmlElement node) {
        ParamUtil.addStringParam(node, "log-id", this.logId);
        TileKey2.writeIntAttribute(node, "current", this.current);
        TileKey2.writeIntAttribute(node, "total", this.total);
        node.putBytes("data", this.data);
    }

    public final void onResult(Transaction transaction, DataNode response) {
        // The chunk bytes are released once the server has answered.
        this.data = null;
        this.uploader.onChunkUploaded(ParamUtil.getStringOrEmpty(response, "log-id"));
    }

    @Override
    public final void onStart(Transaction transaction) {
        super.onStart(transaction);
        this.listener.onRequestCancelled(this.uploader);
    }

    @Override
    public final void onError(Transaction transaction, NBException error) {
        super.onError(transaction, error);
        this.listener.onRequestError(error, this.uploader);
    }

    @Override
    public final void onProgress(Transaction transaction, int progress) {
        super.onProgress(transaction, progress);
        int percent;
        // Combines finished chunks and this chunk's progress into an overall percentage: current
        // 2, total 5 and progress 50 give (200 + 50) / 5 = 50. Results above 100 are clamped, and
        // total must be nonzero or the division throws.
        if ((percent = (this.current * 100 + progress) / this.total) > 100) {
            percent = 100;
        }

        this.listener.onRequestProgress(percent, this.uploader);
    }

    @Override
    public final void onComplete(Transaction transaction) {
        super.onComplete(transaction);
        this.listener.onRequestTimedOut(this.uploader);
    }
}
