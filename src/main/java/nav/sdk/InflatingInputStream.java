/*
 * Decompresses bytes read from a wrapped stream by passing them through an InflateEngine. The
 * engine and the stream share one ResultData: its data, offset and size fields describe the
 * compressed input in buf, and its extra, flags and status fields describe the caller's output
 * buffer, offset and remaining byte count. Each read refills buf from the wrapped stream whenever
 * the engine has used up its input, then inflates until output appears or the data ends.
 */
package nav.sdk;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class InflatingInputStream extends FilterInputStream {

    private int bufferSize = 512;
    private ResultData zstream = new ResultData();
    private byte[] buf = new byte[bufferSize];
    private byte[] singleByte = new byte[1];
    private boolean endOfInput = false;

    public InflatingInputStream(InputStream in, boolean nowrap) {
        super(in);
        this.in = in;
        zstream.header = new InflateEngine();
        zstream.header.init(zstream, nowrap ? -15 : 15);
        zstream.data = buf;
        zstream.offset = 0;
        zstream.size = 0;
    }

    @Override
    public int read() throws IOException {
        // The mask returns the byte as 0 to 255, so a byte of -1 comes back as 255 and -1 keeps
        // meaning end of stream.
        return read(singleByte, 0, 1) == -1 ? -1 : (singleByte[0] & 0xFF);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        if (len == 0)
            return 0;

        zstream.extra = buffer;
        zstream.flags = off;
        // status starts at len and counts down as the engine writes, so len minus status is the
        // number of bytes produced.
        zstream.status = len;

        while (true) {
            // buf is refilled only after the engine has consumed everything in it, and never again
            // once the source has ended.
            if ((zstream.size == 0) && (!endOfInput)) {
                zstream.offset = 0;
                zstream.size = in.read(buf, 0, bufferSize);
                if (zstream.size == -1) {
                    zstream.size = 0;
                    endOfInput = true;
                }
            }
            // -2: stream error, -5: buffer error, 0: ok, 1: stream end
            int inflateResult = (zstream.header == null) ? -2 : InflateEngine.inflate(zstream, 0);

            // Once input has ended, a buffer error means nothing more can be produced, so the read
            // reports end of stream.
            if (endOfInput && (inflateResult == -5)) {
                return -1;
            }

            if ((inflateResult != 0) && (inflateResult != 1)) {
                throw new StorageException("inflating: " + zstream.label);
            }

            if ((endOfInput || (inflateResult == 1))
                    && (zstream.status == len))
                return -1;

            // If nothing was produced and the engine returned 0, the loop goes round to fetch more
            // input.
            if ((zstream.status != len) || (inflateResult != 0))
                return len - zstream.status;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        // At most 512 bytes are skipped per call, and the result is what read returns, which may
        // be fewer than n or -1.
        int count = (n < 512 ? (int) n : 512);
        byte[] skipped = new byte[count];
        return read(skipped);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

}
