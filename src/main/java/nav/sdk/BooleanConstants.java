/*
 * Holds one true and one false Boolean instance as shared constants.
 */
package nav.sdk;

public interface BooleanConstants {
    static final Boolean TRUE = new Boolean(true);
    static final Boolean FALSE = new Boolean(false);
}
