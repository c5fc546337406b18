package nav.sdk;

/**
 * Interface for pairs name/number.
 * 
 */
public interface NamedEntry {

	public String getName();

	/**
	 * The number is returned as text, not as a numeric type.
	 */
	public String getNumber();
}
