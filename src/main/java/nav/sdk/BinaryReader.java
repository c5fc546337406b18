/*
 * Abstract byte source whose subclasses supply readChunk and close, with every read method going
 * through read, which turns a zero-length chunk into EndOfStreamException. readAll gathers
 * everything up to that exception in 500-byte pieces. readFully loops until a buffer is full, and
 * readByte, readString and readInt build on it. readByte and readString share the one-byte scratch
 * field, so a single instance holds read state between calls.
 */
package nav.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class BinaryReader {
    private byte[] scratch = new byte[1];

    protected abstract int readChunk(byte[] data, int offset, int length)
            throws ConfigException;

    public abstract void close();

    public final int read(byte[] data, int offset, int length)
            throws ConfigException {
        int bytesRead = readChunk(data, offset, length);
        // A zero count marks end of stream, and readAll and drain rely on this exception, not on a
        // count, to stop.
        if (bytesRead == 0) {
            throw new EndOfStreamException();
        }
        return bytesRead;
    }

    public final byte[] readAll() throws ConfigException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[500];
        boolean done = false;
        int bytesRead = 0;
        while (!done) {
            try {
                bytesRead = read(buffer, 0, buffer.length);
            } catch (EndOfStreamException e) {
                done = true;
            }
            if (!done) {
                // bytesRead is only written when read returned normally, so a stale count from the
                // previous pass is never written out.
                baos.write(buffer, 0, bytesRead);
            }
        }
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException ioex) {
        }
        return result;
    }

    public final byte readByte() throws ConfigException {
        readFully(scratch);
        return scratch[0];
    }

    private void readFully(byte[] data) throws ConfigException {
        int pos = 0;
        while (pos < data.length) {
            // Each read returns at least one byte or throws, so pos always advances; a stream that
            // ends part way through the buffer surfaces as EndOfStreamException and the partial
            // data is dropped.
            pos += read(data, pos, data.length - pos);
        }
    }

    public final byte[] readBytes(int count) throws ConfigException {
        byte[] data = new byte[count];
        readFully(data);
        return data;
    }

    /**
     * Discards bytes one at a time until end of stream; the swallowed exception is the normal
     * exit.
     */
    public final void drain() throws ConfigException {
        try {
            while (true) {
                readByte();
            }
        } catch (EndOfStreamException eof) {
        }
    }

    public final String readString() throws ConfigException {
        StringBuffer sb = new StringBuffer();

        while (true) {
            readFully(scratch);
            // The zero terminator is consumed but not appended. Each other byte is cast straight
            // to char, so a byte with the high bit set sign-extends, e.g. 0xE9 becomes U+FFE9.
            if (scratch[0] == 0) {
                break;
            }
            sb.append((char) scratch[0]);
        }

        return sb.toString();
    }

    /**
     * Reads exactly four bytes and hands them to Packer.unpackBigEndian for the value.
     */
    public final long readInt(int options) throws ConfigException {
        byte[] bytes = readBytes(4);
        return Packer.unpackBigEndian(bytes);
    }
}
