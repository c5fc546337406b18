package nav.sdk;

import java.io.IOException;

/**
 * Signals a data format error.
 */
public final class FormatException extends IOException
{
	/**
	 * Constructs a FormatException object without parameters.
	 */
	public FormatException()
	{

	}

	/**
	 * Constructs a FormatException object specifying a message describing
	 * why the exception has been thrown.
	 * 
	 * @param msg message String
	 */
	public FormatException( String msg )
	{
		// As an IOException, this is also caught by handlers that catch general I/O errors.
		super( msg );
	}
}
