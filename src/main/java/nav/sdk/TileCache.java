/*
 * Store of tile bytes by string key, with a limit on the number of tiles.
 */
package nav.sdk;

public interface TileCache extends BlobStore {
	void put(final String key, final byte[] data) throws NavException;
	
	byte[] load(final String key);
	
	void setMaxTiles(final int maxTiles);
}
