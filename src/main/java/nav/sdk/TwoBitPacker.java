/*
 * Packs pairs of flags into bytes, four 2-bit codes per byte, with the first pair in the top bits.
 * Reading the buffer or its size writes any partial byte padded with zeros and finishes the
 * packer.
 */
package nav.sdk;

final class TwoBitPacker extends ByteOutput
{
	private byte[] pendingBits;
	private int bitCount;

	public final void writeBits(final boolean first, final boolean second)
	{
		// -1 means beforeAccess has finished the packer, so further writes throw.
		if (this.bitCount == -1)
		{
			throw new IllegalStateException();
		}
		// first maps to the code's high bit: (true,false) is 2 and (false,true) is 1.
		this.pendingBits[this.bitCount++] = (byte) ((first && second) ? 3 : (first ? 2 : (second ? 1 : 0)));
		if (this.bitCount == 4)
		{
			this.emitByte(false);
		}
	}

	@Override
	protected final void beforeAccess()
	{
		this.emitByte(true);
	}

	private void emitByte(final boolean finish)
	{
		if (this.bitCount > 0)
		{
			this.buffer.write((this.pendingBits[0] << 6) | (this.pendingBits[1] << 4) | (this.pendingBits[2] << 2) | this.pendingBits[3]);
			final byte[] pendingBits = this.pendingBits;
			for (int i = 0; i < pendingBits.length; ++i)
			{
				pendingBits[i] = 0;
			}
		}
		if (finish)
		{
			this.bitCount = -1;
			return;
		}
		this.bitCount = 0;
	}

	TwoBitPacker()
	{
		this.pendingBits = new byte[4];
	}
}
