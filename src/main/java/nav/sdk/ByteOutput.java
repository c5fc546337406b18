/*
 * Base for encoders that append bytes to an in-memory buffer. Every read of the buffer or its size
 * first calls beforeAccess, which a subclass can override to flush pending data.
 */
package nav.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class ByteOutput
{
	protected ByteArrayOutputStream buffer;

	protected void beforeAccess()
	{
	}

	public final ByteArrayOutputStream getBuffer()
	{
		beforeAccess();
		return this.buffer;
	}

	public final int size()
	{
		beforeAccess();
		return this.buffer.size();
	}

	public final void closeBuffer()
	{
		try
		{
			this.buffer.close();
		}
		catch (IOException e)
		{
		}
	}

	public final void clear()
	{
		this.buffer.reset();
	}

	/**
	 * Appends the bytes Packer.packVarint returns for n.
	 */
	protected final void writeLong(final long n)
	{
		final byte[] packVarint = Packer.packVarint(n);
		this.buffer.write(packVarint, 0, packVarint.length);
	}

	ByteOutput()
	{
		this.buffer = new ByteArrayOutputStream();
	}
}
