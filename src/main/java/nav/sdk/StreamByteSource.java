package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of {@link BinaryReader} backed by an input stream.
 *
 */
public final class StreamByteSource extends BinaryReader {
    private InputStream input;

    /**
     * Create a new StreamByteSource from an InputStream.
     * The input stream is used as input
     * @param input The underlying input stream.
     */
    public StreamByteSource(InputStream input) {
        this.input = input;
    }

    /**
     * Create a new StreamByteSource from a byte array.
     * The byte array is wrapped in an ByteArrayInputStream object,
     * that is used as input to this StreamByteSource
     * @param data The data to read.
     */
    public StreamByteSource(byte[] data) {
        this(new ByteArrayInputStream(data));
    }

    // Abstract methods ------------------------------------------------------

    @Override
    protected final int readChunk(byte[] buffer, int offset, int maxLength)
    throws ConfigException {
        int count;

        try {
            count = input.read(buffer, offset, maxLength);
        } catch (IOException ex) {
            throw new NbIoException(ex);
        }

        if (count == -1) {
            throw new EndOfStreamException();
        }

        return count;
    }

    @Override
    public final void close() {
        try {
            if (input != null) {
                input.close();
                input = null;
            }
        } catch (IOException ex) {
            /* This should be okay */
        }
    }
}
