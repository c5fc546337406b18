/*
 * A Place2 subclass that adds no members of its own.
 */
package nav.sdk;

public final class DefaultQuery extends Place2
{
}
