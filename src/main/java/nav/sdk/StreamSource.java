package nav.sdk;

import java.io.InputStream;

/**
 * Opens the template libraries that ship with the SDK as resources (templates0.bin, ...).
 */
final class StreamSource
{
	private StreamSource()
	{
	}

	static InputStream openStream(int id)
	{
		return StreamSource.class.getResourceAsStream("templates" + id + ".bin");
	}
}
