/*
 * Checked exception type that adds no fields or constructors to Exception.
 */
package nav.sdk;

public class SdkException extends Exception {
}
