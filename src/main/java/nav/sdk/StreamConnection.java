package nav.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open two-way byte stream to the server.
 */
public interface StreamConnection {
    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    void close() throws IOException;
}
