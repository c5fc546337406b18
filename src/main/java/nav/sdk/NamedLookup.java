package nav.sdk;

/**
 * Handles named lookups.
 * @see ValueProvider
 */

public interface NamedLookup {
	// Find a value by name
	ValueProvider lookup(String name) throws RequestException;
}
