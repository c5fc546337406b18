/*
 * An empty class with no members; it adds nothing to Object.
 */
package nav.sdk;

public class Placeholder3 {
}
