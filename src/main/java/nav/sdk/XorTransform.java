/*
 * ByteWriter whose raw writes invert every bit, XORing each byte with 0xFF into a new array.
 */
package nav.sdk;

final class XorTransform extends ByteWriter
{
	@Override
	protected final void writeRaw(final byte[] array)
	{
		final byte[] array2 = new byte[array.length];
		for (int i = 0; i < array2.length; ++i)
		{
			array2[i] = (byte)(array[i] ^ 0xFF);
		}
		super.writeRaw(array2);
	}
}
