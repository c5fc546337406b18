/*
 * Abstracts path-based storage: read a whole file, delete one, list entries.
 */
package nav.sdk;

public interface FileStore {
    byte[] readFile(final String path);

    void deleteFile(final String path);

    String[] listFiles(final String path);
}
