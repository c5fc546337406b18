package nav.sdk;

/**
 * Provides a value.
 */
public interface ValueProvider
{
	/**
	 * Gets the provided value.
	 * <p>
	 * @return the value
	 */
	Object getValue();
}
