/*
 * Wraps a non-null Runnable so it can be registered with a queue type of 1 or 2. start and stop
 * check the type and then report this task to the listener as added or removed. execute runs the
 * task on the caller's thread. The listener defaults to a PressTracker and can be replaced within
 * the package.
 */
package nav.sdk;

public final class RunnableTask {
    private final Runnable task;
    private TileStateListener listener = new PressTracker();

    public RunnableTask(Runnable task) {
        if (task == null) {
            throw new IllegalArgumentException();
        }
        this.task = task;
    }

    public final void start(int queueType) {
        checkState(queueType);
        this.listener.onTileAdded(this, queueType);
    }

    public final void stop(int queueType) {
        checkState(queueType);
        this.listener.onTileRemoved(this, queueType);
    }

    final void setListener(TileStateListener listener) {
        this.listener = listener;
    }

    final void execute() {
        this.task.run();
    }

    /**
     * Any type other than 1 or 2 throws IllegalArgumentException before the listener sees the
     * call.
     */
    private static void checkState(int queueType) {
        if (queueType != 1 && queueType != 2) {
            throw new IllegalArgumentException();
        }
    }
}
