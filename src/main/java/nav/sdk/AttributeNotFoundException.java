/*
 * Exception whose message is built from the missing attribute's name.
 */
package nav.sdk;

public final class AttributeNotFoundException extends NbRuntimeException2 {
	public AttributeNotFoundException(String name) {
		super("attribute not found: " + name);
	}

}
