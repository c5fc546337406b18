package nav.sdk;

/**
 * A comparator implementation used for strings.
 * 
 */
public final class StringComparator implements ItemComparator
{
	/**
	 * {@inheritDoc}
	 * 
	 */
	public final int compare( final Object one, final Object two )
	{
		// A non-String argument throws ClassCastException, and a null argument throws
		// NullPointerException.
		final String i1 = (String)one;
		final String i2 = (String)two;

		return i1.compareTo( i2 );
	}
}
