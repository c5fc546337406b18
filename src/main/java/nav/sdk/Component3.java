package nav.sdk;

/**
 * A part of the engine that AppConfig hands out and that a network fix refreshes.
 */
public interface Component3 {
    void refresh();
}
