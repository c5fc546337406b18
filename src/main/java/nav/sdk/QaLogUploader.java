/*
 * Uploads the QA event log in chunks of up to 10240 bytes, one request per chunk. startRequest
 * sizes the log, opens its stream, builds the first chunk's request and starts it. Each call to
 * onChunkUploaded stores the reply and either builds and starts the next chunk or reports
 * completion. Each chunk's request carries the previous chunk's reply, which is empty for the
 * first.
 */
package nav.sdk;

import com.jalnetec.nb.NBException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class QaLogUploader extends AbstractRequestStarter {
    private Session uploadRequest;
    private String lastResponse;
    private byte[] chunkData;
    private LogUploadRequest currentRequest;
    private UploadListener callback;
    private int totalSize;
    private InputStream dataStream;
    private boolean inProgress = false;
    private int chunkCount;
    private int chunkIndex;

    public QaLogUploader(PreferenceStore cfg, UploadListener notifyTo) {
        this.callback = notifyTo;
        this.uploadRequest = new RouteSession(AppConfig.getInstance().getDataSource(), cfg, true);
    }

    public final void cancelRequest() {
        if (this.inProgress && this.currentRequest != null) {
            this.currentRequest.cancel();
        }
        closeDataStream();
        this.inProgress = false;
    }

    private void closeDataStream() {
        if (this.dataStream != null) {
            try {
                this.dataStream.close();
            } catch (IOException ex) {
                Log2.logThrowable(ex, 1048576L, (byte) 8);
            }
        }
    }

    public final boolean isRequestInProgress() {
        return this.inProgress;
    }

    @Override
    public final void startRequest() throws IllegalStateException {
        if (this.inProgress) {
            throw new IllegalStateException("Request is in progress");
        }
        this.totalSize = EventLog.getSize();
        // An empty log is reported as error 66 and the uploader stays idle; onRequestStart is not
        // called.
        if (this.totalSize == 0) {
            this.callback.onRequestError(new NBException(66, "No QA Log Data"), this);
            return;
        }
        closeDataStream();
        this.dataStream = EventLog.getInputStream();
        this.chunkIndex = 0;
        // the log is sent in chunks of 10240 bytes
        this.chunkCount = this.totalSize / 10240;
        if (this.totalSize % 10240 != 0) {
            this.chunkCount++;
        }
        if (FeatureFlags.DEBUG) {
            Log2.logAt("Uploading QA Log", 1048576L, (byte) 8);
            Log2.logAt("Total Size " + this.totalSize, 1048576L, (byte) 8);
            Log2.logAt("Total Chunks " + this.chunkCount, 1048576L, (byte) 8);
        }
        this.lastResponse = "";
        this.inProgress = true;
        // The first chunk's request is built before onRequestStart is called and started after it.
        uploadChunk();
        this.callback.onRequestStart(this);
        this.currentRequest.start();
    }

    /**
     * Once the last chunk is answered, that reply is passed to uploadComplete with the total size,
     * and the chunk buffer and request are released.
     */
    final void onChunkUploaded(String response) {
        this.lastResponse = response;
        this.chunkIndex++;
        if (this.chunkIndex < this.chunkCount) {
            uploadChunk();
            this.currentRequest.start();
            return;
        }
        this.callback.uploadComplete(response, this.totalSize, this);
        this.callback.onRequestComplete(this);
        this.chunkData = null;
        this.inProgress = false;
        this.currentRequest = null;
    }

    private void uploadChunk() {
        int s = 10240;
        // Only the last chunk is shorter; in the 25000-byte example, chunk 2 is 25000 - 20480 =
        // 4520 bytes.
        if ((this.chunkIndex * 10240) + 10240 > this.totalSize) {
            s = this.totalSize - (this.chunkIndex * 10240);
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(s);
            byte[] buff = new byte[512];
            int total = 0;
            // Reads in 512-byte steps until the chunk is full; an early end of stream leaves a
            // shorter chunk.
            while (total < s) {
                int count = this.dataStream.read(buff, 0, buff.length);
                if (count == -1) {
                    break;
                }
                baos.write(buff, 0, count);
                total += count;
            }
            baos.flush();
            this.chunkData = baos.toByteArray();
        } catch (Exception ex) {
            Log2.logThrowable(ex, 1048576L, (byte) 8);
        }
        // The stream is closed as soon as the last chunk has been read, before that chunk is sent.
        if (this.chunkIndex + 1 >= this.chunkCount) {
            closeDataStream();
        }
        this.currentRequest = new LogUploadRequest(this.uploadRequest, this.lastResponse, this.chunkIndex, this.chunkCount, this.chunkData, this, this.callback);
        if (FeatureFlags.DEBUG) {
            Log2.logAt("Uploading Chunk " + this.chunkIndex, 1048576L, (byte) 8);
        }
    }
}
