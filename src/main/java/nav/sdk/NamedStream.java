/*
 * Holds an input stream together with a name and the request session it came from. The fields are
 * package-visible, and the no-argument constructor leaves all three null.
 */
package nav.sdk;

import java.io.InputStream;

public class NamedStream
{
	RequestSession source;
	InputStream stream;
	String name;
	
	public NamedStream(RequestSession source, InputStream stream, String name)
	{
		this.source = source;
		this.stream = stream;
		this.name = name;
	}
	
	public final RequestSession getSource()
	{
		return source;
	}
	
	/**
	 * @return the stream
	 */
	public final InputStream getStream()
	{
		return stream;
	}

	/**
	 * @return the name
	 */
	public final String getName()
	{
		return name;
	}

	public NamedStream()
	{
	}
}
