/*
 * Callbacks for low memory, linger timers, context teardown and cache clearing.
 */
package nav.sdk;

public interface LifecycleListener {
    void onLowMemory();

    void onStartLingerTimer();

    void onCancelLingerTimer();

    void onContextDestroy();

    void onClearCache();
}
