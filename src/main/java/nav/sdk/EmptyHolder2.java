/*
 * Declares an empty final class with no fields or methods of its own.
 */
package nav.sdk;

public final class EmptyHolder2 {
}
