/*
 * Declares an empty final class with no members.
 */
package nav.sdk;

public final class EmptyMarker2
{
}
