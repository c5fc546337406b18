/*
 * Declares an empty final class with no fields or methods.
 */
package nav.sdk;

public final class RouteFlags {

}
