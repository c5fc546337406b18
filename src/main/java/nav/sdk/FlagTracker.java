/*
 * Tracks two bit flags set and cleared by tile events; each change republishes the flags as a
 * FlagSet listener, and clearing both quickly runs the task instead.
 */
package nav.sdk;

final class FlagTracker implements TileStateListener {

    /**
     * For example, with flags 1, adding 2 gives 3, and the task gets a FlagSet built from 3.
     */
    public final void onTileAdded(RunnableTask runnabletask, int i) {
        flags |= i;
        runnabletask.setListener(FlagSet.ofFlags(flags));
    }

    /**
     * i is both a bit mask and an index into timestamps, so it must be 0 to 2 or the array access
     * throws.
     */
    public final void onTileRemoved(RunnableTask runnabletask, int i) {
        flags &= ~i;
        timestamps[i] = System.currentTimeMillis();
        // The 200 ms is measured from construction, not from the previous event; example: removing
        // 1 then 2 within 200 ms takes flags 3 to 2 to 0, runs the task and installs a
        // PressTracker.
        if (timestamps[i] - startTime > 200L) {
            runnabletask.setListener(FlagSet.ofFlags(flags));
        } else if (flags == 0) {
            runnabletask.execute();
            runnabletask.setListener(new PressTracker());
        }
    }

    FlagTracker() {
        flags = 3;
        startTime = System.currentTimeMillis();
        timestamps = (new long[] {
            -1L, -1L, -1L
        });
    }

    private int flags;
    private final long startTime;
    private final long timestamps[];
}
