/*
 * Serves reads from an in-memory byte array that is refilled from the wrapped reader's own
 * readChunk only once it has been drained, so many small reads share one larger underlying read.
 * The buffer size is fixed at construction, and close drops the buffer before closing the
 * delegate.
 */
package nav.sdk;

public final class BufferedSourceStream extends DelegatingStream {
    private byte[] buffer;
    private int available;
    private int bufferPos;

    public BufferedSourceStream(BinaryReader binaryReader, int size) {
        super(binaryReader);
        this.buffer = new byte[size];
        this.available = 0;
        this.bufferPos = 0;
    }

    @Override
    protected final int readChunk(byte[] target, int off, int len) throws ConfigException {
        return readBuffered(target, off, len);
    }

    private int readBuffered(byte[] target, int off, int len) throws ConfigException {
        while (true) {
            if (this.available > 0) {
                // A call returns only what is already buffered and never more than len. With an
                // 8-byte buffer and len 5, the first call fills 8 bytes and returns 5; the next
                // call returns the remaining 3 without touching the source.
                int count = Math.min(this.available, len);
                System.arraycopy(this.buffer, this.bufferPos, target, off, count);
                this.available -= count;
                this.bufferPos += count;
                return count;
            }
            if (this.available > 0) {
                throw new IllegalStateException("fill requires empty buffer");
            }
            // The refill always asks for the whole buffer and restarts at position 0, and the loop
            // then serves the read from it.
            this.available = super.readChunk(this.buffer, 0, this.buffer.length);
            this.bufferPos = 0;
        }
    }

    @Override
    public final void close() {
        this.buffer = null;
        super.close();
    }
}
