/*
 * Defines a connection that opens output and input byte streams and can be closed; each operation
 * may throw IOException.
 */
package nav.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface DataConnection {

    public abstract OutputStream openOutputStream() throws IOException;

    public abstract InputStream openInputStream() throws IOException;

    public abstract void close() throws IOException; // closes the connection
}
