package nav.sdk;

/**
 * ResponseHeaders is a connection that exposes its HTTP response headers.
 */

public interface ResponseHeaders extends StreamConnection {
    /**
     * Returns the value of a HTTP response header as a string.
     *
     * @param name the name of the requested HTTP field.
     * @return the value of the requested HTTP field, or
     *         <code>null</code> if there is no such field.
     */
    public String getHeaderField(String name);
}
