/*
 * Declares an empty class with no fields, methods or declared supertypes.
 */
package nav.sdk;

public class NullMarker {
}
