/*
 * Package-private callbacks for tile additions and removals, each reporting a RunnableTask and an
 * index.
 */
package nav.sdk;

interface TileStateListener {
	public void onTileRemoved(RunnableTask task, int index);
	public void onTileAdded(RunnableTask task, int index);
}
