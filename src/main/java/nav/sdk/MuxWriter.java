/*
 * Writes frames to an OutputStream. Each frame is a one-byte header, the name bytes, the message
 * length in as few big-endian bytes as needed, then the message. serialize separately turns a
 * DataNode into bytes with a MessageEncoder.
 */
package nav.sdk;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes named mux frames to a stream.
 * 
 */
public class MuxWriter
{
	private OutputStream output;
	
	/**
	 * Constructs MuxWriter for stream
	 * @param output stream
	 */
	MuxWriter(OutputStream output)
	{
		this.output = output;
	}

	private int writeFrame(byte[] sequence, byte[] message)
			throws ConfigException
	{
		// The name length minus one must fit in the header's low six bits, so at most 64 bytes.
		if (sequence.length > 64) {
			throw new IllegalArgumentException("mux name len must be <= 64");
		}

		// The returned count covers the name and message only, not the header or size bytes.
		final int totalLength = sequence.length + message.length;

		final byte[] sizeBytes = Packer.packBigEndian(message.length, 4);
		final byte[] sizeBytesTrimmed;
		// Leading zero bytes of the length are dropped: a length of 300 packs to 00 00 01 2C and
		// is trimmed to 01 2C.
		final int leadingZeros = countLeadingZeros(sizeBytes, 0);
		if (leadingZeros > 0) {
			if (leadingZeros == sizeBytes.length) {
				// A zero length keeps one zero byte, so the size field is never empty.
				sizeBytesTrimmed = new byte[1];
			} else {
				sizeBytesTrimmed = new byte[sizeBytes.length - leadingZeros];
				System.arraycopy(sizeBytes, leadingZeros, sizeBytesTrimmed, 0,
						sizeBytesTrimmed.length);
			}
		} else {
			sizeBytesTrimmed = sizeBytes;
		}
		final byte[] size = sizeBytesTrimmed;

		try {
			OutputStream os = output;
			// The top two bits hold the size byte count minus one and the low six the name length
			// minus one. A 3-byte name with a 2-byte size gives 0x42.
			os.write((byte) (((size.length - 1) << 6) | (sequence.length - 1)));
			output.write(sequence);
			output.write(size);
			output.write(message);
		} catch (IOException e) {
			throw new NbIoException(e);
		}
		
		return totalLength;
	}

	protected final int writeNamedFrame(final String sequenceName, final byte[] message) throws ConfigException
	{
		// Uses the platform default charset, so the limit applies to the name's byte length, not
		// its character count.
		return writeFrame(sequenceName.getBytes(), message);
	}

	private static int countLeadingZeros(byte[] value, int startIndex)
	{
		int count;

		for (count = 0; count < value.length && value[count] == 0; count++) {
		}
		return count;
	}
	
	public final void closeOutput()
	{
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
			}
		}
		output = null;
	}

	public MuxWriter()
	{
	}

	/**
	 * Serializes a single data node using the property table.
	 */
	public static byte[] serialize(PropertyTable pt, DataNode node)
	{
		MessageEncoder requestEncoder =  new MessageEncoder(pt);
		requestEncoder.write(node);
		try
		{
			byte[] ret = new byte[requestEncoder.getEncodedSize()];
			requestEncoder.encode(ret, 0);
			return ret;
		}
		finally
		{
			// Runs even if encoding throws, so the encoder is always reset.
			requestEncoder.reset();
		}
	}
}
