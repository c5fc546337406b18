package nav.sdk;

/**
 * Unchecked, so parsing code can throw it without declaring it.
 */
public final class MissingChildException extends RuntimeException {
	/**
	 * Exception thrown when a required child element is missing
	 *
	 * @param childName XML Element name
	 */
	public MissingChildException(final String childName) {
		super("required child not found: " + (childName));
	}
}
