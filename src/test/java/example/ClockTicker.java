package example;

import java.time.Duration;

import org.robolectric.shadows.ShadowSystemClock;

/**
 * Robolectric's clock stands still unless a test moves it, so the delayed messages that the SDK's
 * background threads post (a store's batch commit, say) would never run. This moves the clock
 * along with real time while a test or the example runs.
 */
public final class ClockTicker {

    private static Thread ticker;

    private ClockTicker() {
    }

    public static synchronized void start() {
        if (ticker != null) {
            return;
        }
        ticker = new Thread("clock-ticker") {
            public void run() {
                while (!isInterrupted()) {
                    ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        ticker.setDaemon(true);
        ticker.start();
    }

    public static synchronized void stop() {
        if (ticker != null) {
            ticker.interrupt();
            ticker = null;
        }
    }
}
