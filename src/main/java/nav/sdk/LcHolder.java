package nav.sdk;

/**
 * Holds the Location2 of a geocode answer.
 */
public interface LcHolder {
    Location2 getLc();
}
