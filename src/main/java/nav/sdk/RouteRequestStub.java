/*
 * Declares a final subclass of SdkException that adds no members.
 */
package nav.sdk;

public final class RouteRequestStub extends SdkException {
}
