/*
 * An empty final class, with no fields, constructors or methods.
 */
package nav.sdk;

public final class Placeholder2 {
}
