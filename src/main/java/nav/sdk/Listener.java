package nav.sdk;

/**
 * Told when the data network becomes available (onStart) and when it goes away (onStop).
 */
public interface Listener {
    void onStart();

    void onStop();
}
