/*
 * Repeating task: each reset calls onDone on every callback in the application's pending-request
 * vector, then schedules itself again on the main queue after its interval. create is the only way
 * to build one and always passes 1000, so every instance has interval 1000, all instances are
 * equal, and all share hash code 1527.
 */
package nav.sdk;

import java.util.Vector;

public final class ListenerNotifyTask extends TimedValue {
    private int interval;

    // The requested interval is ignored; a fixed interval of 1000 is used.
    public static ListenerNotifyTask create(int requestedInterval) {
        return new ListenerNotifyTask(1000);
    }

    private ListenerNotifyTask(int interval) {
        this.interval = interval;
    }

    @Override
    public final void reset() {
        Vector pendingRequests = AppConfig.getInstance().getPendingRequests();
        // A null vector skips the notifications, but the task is still rescheduled below.
        if (pendingRequests != null) {
            int size = pendingRequests.size();
            for (int i = 0; i < size; i++) {
                ((Callback) pendingRequests.elementAt(i)).onDone();
            }
        }
        AppConfig.getInstance().getMainQueue().enqueueDelayed(this, this.interval);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ListenerNotifyTask)) {
            return false;
        }
        return this.interval == ((ListenerNotifyTask) obj).interval;
    }

    @Override
    public final int hashCode() {
        return 527 + this.interval;
    }
}
