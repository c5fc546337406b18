package nav.sdk;

import java.io.IOException;
import java.io.InputStream;

public final class ByteStreamAdapter extends InputStream
{
	private BinaryReader source;

	/**
	 * Wraps a BinaryReader to act as an InputStream.
	 *
	 * @param source the BinaryReader to use.
	 */
	public ByteStreamAdapter(BinaryReader source)
	{
		this.source = source;
	}

	/**
	 * Reads a byte and returns it as an int (0-255), or -1 if the end of the
	 * stream has been reached.
	 */
	@Override
	public final int read() throws IOException
	{
		try {
			// The mask keeps byte 0xFF as 255, so it is not mistaken for end of stream.
			return source.readByte() & 0xFF;
		} catch (EndOfStreamException eos) {
			return -1;
		} catch (ConfigException ioe) {
			throw new IOException("utility stream exception: " + ioe);
		}
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException
	{
		try {
			return source.read(b, off, len);
		} catch (EndOfStreamException eos) {
			// End of stream maps to -1, as InputStream requires. Other reader failures become
			// IOException.
			return -1;
		} catch (ConfigException e) {
			throw new IOException("utility stream exception: " + e);
		}
	}
}
