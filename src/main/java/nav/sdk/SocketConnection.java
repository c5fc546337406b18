/*
 * Base for socket-backed StreamConnection types: the constructor calls the abstract connect, which
 * must set socket, and the open methods wrap the socket's streams in proxies that delegate every
 * call. connect runs inside this constructor, before a subclass's own field initializers and
 * constructor body, so it cannot rely on them.
 */
package nav.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

abstract class SocketConnection implements StreamConnection {

    /**
     * Final overrides forward each call to the socket stream, so callers see only this wrapper
     * type; closing it closes the socket's input stream, which for java.net.Socket also closes the
     * socket.
     */
    protected static final class ProxyInputStream extends InputStream {
        private InputStream is;

        public ProxyInputStream(InputStream is) {
            this.is = is;
        }

        @Override
        public final int available() throws IOException {
            return is.available();
        }

        @Override
        public final void close() throws IOException {
            is.close();
        }

        @Override
        public final int read() throws IOException {
            return is.read();
        }

        @Override
        public final void mark(int readlimit) {
            is.mark(readlimit);
        }

        @Override
        public final boolean markSupported() {
            return is.markSupported();
        }

        @Override
        public final int read(byte[] buffer) throws IOException {
            return is.read(buffer);
        }

        @Override
        public final int read(byte[] buffer, int offset, int count)
                throws IOException {
            return is.read(buffer, offset, count);
        }

        @Override
        public final synchronized void reset() throws IOException {
            is.reset();
        }

        @Override
        public final long skip(long n) throws IOException {
            return is.skip(n);
        }

    }

    /**
     * Same pattern for output; close here also closes the socket.
     */
    protected static final class ProxyOutputStream extends OutputStream {
        private OutputStream os;

        public ProxyOutputStream(OutputStream os) {
            this.os = os;
        }

        @Override
        public final void write(int oneByte) throws IOException {
            os.write(oneByte);
        }

        @Override
        public final void close() throws IOException {
            os.close();
        }

        @Override
        public final void flush() throws IOException {
            os.flush();
        }

        @Override
        public final void write(byte[] buffer) throws IOException {
            os.write(buffer);
        }

        @Override
        public final void write(byte[] buffer, int offset, int count)
                throws IOException {
            os.write(buffer, offset, count);
        }

    }

    /**
     * Must be assigned by connect; if it stays null, the open methods and close throw
     * NullPointerException.
     */
    protected Socket socket;

    public SocketConnection(HostInfo info, Context context)
            throws IOException, SecurityException {
        connect(info);
    }

    protected abstract void connect(HostInfo info) throws IOException,
            SecurityException;

    public InputStream openInputStream() throws IOException {
        // Each call makes a new proxy around the socket's stream.
        return new ProxyInputStream(socket.getInputStream());
    }

    public OutputStream openOutputStream() throws IOException {
        return new ProxyOutputStream(socket.getOutputStream());
    }

    public void close() {
        try {
            // An IOException while closing is printed and swallowed, so close never throws it.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
