/*
 * Opens or removes named tiles; both can throw NavException.
 */
package nav.sdk;

public abstract interface TileSource
{
  public abstract BlobStore openTile(String name, boolean create)
    throws NavException;

  public abstract void removeTile(String name)
    throws NavException;
}
