/*
 * Read-only view of a host's name, port, path, client id and named properties.
 */
package nav.sdk;

public interface HostInfo {
    String getHostName();

    int getPort();

    String getProperty(String name);

    String getPath();

    Object getAttribute(String name);

    String getClientId();
}
