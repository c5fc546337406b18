/*
 * Writes a byte array as a block: its length through writeLong, then its raw bytes.
 */
package nav.sdk;

class ByteWriter extends ByteOutput {
	public final void writeBlock(byte[] b) {
		writeLong(b.length);
		writeRaw(b);
	}

	protected void writeRaw(byte[] b) {
		buffer.write(b, 0, b.length);
	}
}
