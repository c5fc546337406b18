/*
 * Stream over a BinaryReader that reads each chunk through the parent stream, then passes the
 * buffer and the count read to EncodedPayload.xorBytes before returning that count.
 */
package nav.sdk;

// Stream that decodes every chunk it reads
public final class DecodingStream extends DelegatingStream {
    public DecodingStream(BinaryReader reader) {
        super(reader);
    }
    @Override
    protected final int readChunk(byte[] buf, int offset, int count) throws ConfigException {
        final int n = super.readChunk(buf, offset, count);
        EncodedPayload.xorBytes(buf, n);
        return n;
    }
}
