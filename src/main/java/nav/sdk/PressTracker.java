package nav.sdk;

/**
 * Tracks press flags and their timestamps and updates
 * the actor's listener accordingly.
 */
final class PressTracker implements TileStateListener {
    /**
     * Press timestamps for each event
     */
    private final long[] pressTimes = new long[]{-1, -1, -1};
    /**
     * Bitwise flags that are currently set
     */
    private int pressedMask = 0;

    /**
     * addedTile is used both as a bit OR'd into the mask and as an index into pressTimes. Only 0,
     * 1 and 2 are valid; other values throw.
     */
    public final void onTileAdded(RunnableTask actor, int addedTile) {
        // Add to the pressMask
        pressedMask |= addedTile;

        pressTimes[addedTile] = System.currentTimeMillis();

        // Flag 2 following flag 1 within 200 ms
        if (addedTile == 2) {
            long dif;
            // The -1 initial time fails the > 0 test, so 2 counts as following 1 only after a real
            // press of 1, within 0 to 200 ms.
            if (pressTimes[1] > 0 &&
                    (dif = pressTimes[2] - pressTimes[1]) >= 0 &&
                    dif <= 200) {
                actor.setListener(new FlagTracker());
            } else {
                actor.setListener(FlagSet.ofFlags(pressedMask));
            }
        }
    }

    public final void onTileRemoved(RunnableTask actor, int removedTile) {
        pressedMask &= ~removedTile;

        actor.setListener(FlagSet.ofFlags(pressedMask));

    }

}
