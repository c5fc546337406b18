package nav.sdk;

/**
 * DelegatingStream passes reads and close on to another BinaryReader.
 */
public class DelegatingStream extends BinaryReader {
    private BinaryReader wrapped;

    public DelegatingStream(BinaryReader w) {
        wrapped = w;
    }

    @Override
    protected int readChunk(byte[] buf, int offset, int len) throws ConfigException {
        // Reads pass straight through with no buffering, so end of input and errors are those of
        // the wrapped reader.
        return wrapped.readChunk(buf, offset, len);
    }

    @Override
    public void close() {
        wrapped.close();
    }
}
