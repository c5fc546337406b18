/*
 * Defines a final exception type adding nothing to SdkException.
 */
package nav.sdk;

public final class DefaultSession extends SdkException {
}
