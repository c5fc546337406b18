package nav.sdk;

// Notifies the runtime's listener of a lost connection when the state is 1
final class ConnectionLostTask implements Runnable {
    private AppRuntime owner;

    ConnectionLostTask(AppRuntime owner) {
        this.owner = owner;
    }

    public final void run() {
        // The owner's lock is held while checking and calling, so the listener runs under that
        // lock.
        synchronized (owner) {
            if (owner.connectionListener != null && owner.connectionState == 1) {
                owner.connectionListener.onConnectionLost();
            }
        }
    }
}
