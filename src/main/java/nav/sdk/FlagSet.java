/*
 * Tracks an int bit mask for a tile by setting added bits and clearing removed ones. A
 * PressTracker is used instead when ofFlags gets zero, or when the mask later becomes zero.
 */
package nav.sdk;

final class FlagSet implements TileStateListener {
	private int flags;

	public static TileStateListener ofFlags(int flags) {
		if (flags != 0) {
			FlagSet set = new FlagSet();
			set.flags = flags;
			return set;
		}
		return new PressTracker();
	}

	public final void onTileAdded(RunnableTask tile, int added) {
		flags |= added;
	}

	public final void onTileRemoved(RunnableTask tile, int removed) {
		flags &= ~removed;
		if (flags == 0) tile.setListener(new PressTracker());
	}

}
