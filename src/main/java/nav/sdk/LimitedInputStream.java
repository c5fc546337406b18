/*
 * Reads through a wrapped BinaryReader but stops after a fixed byte count. It tracks how many
 * bytes remain so callers can see the progress.
 */
package nav.sdk;

public final class LimitedInputStream extends DelegatingStream
{
	private int length;
	private int remaining;

	public LimitedInputStream(BinaryReader input, int length)
	{
		super(input);
		if (length < 0)
			throw new IllegalArgumentException("negative length");
		this.length = length;
		this.remaining = length;
	}

	@Override
	protected final int readChunk(byte[] data, int offset, int length)
		throws ConfigException
	{
		if (remaining == 0)
			throw new EndOfStreamException();
		// Here length is the caller's request, not the field. For example, with 4 bytes remaining,
		// a request for 8 asks the reader for only 4.
		if (remaining < length)
			length = remaining;
		length = super.readChunk(data, offset, length);
		remaining -= length;
		if (remaining < 0)
			throw new IllegalStateException("negative number of bytes left");
		return length;
	}

	/**
	 * Returns the fraction of the length that has been read so far.
	 */
	public final float getProgress()
	{
		// Example: a length of 200 with 50 bytes remaining gives 150 / 200 = 0.75.
		return ((float)(length - remaining)) / length;
	}

	public final int length()
	{
		return length;
	}
}
