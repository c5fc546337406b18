/*
 * Declares a tile store whose operations, except reset, may throw NavException.
 */
package nav.sdk;

public interface TileStore2 {

    void open() throws NavException;

    void putTile(String buf, byte[] index) throws NavException;

    byte[] getTile(String c) throws NavException;

    void evict(int start) throws NavException;

    void reset();

    void close() throws NavException;
}
