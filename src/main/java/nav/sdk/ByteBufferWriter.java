/*
 * Copies byte arrays into a caller-supplied array from a starting offset, advancing the position
 * past each write.
 */
package nav.sdk;

import java.io.ByteArrayOutputStream;

/**
 * A data writer operating on a byte array
 */
public final class ByteBufferWriter {
	
	private byte[] buffer;

	private int position;

	public ByteBufferWriter(byte[] buffer, int position) {
		this.buffer = buffer;
		this.position = position;
	}

	public final void write(byte[] bytes) {
		int l = bytes.length;
		// Throws when too few slots remain, leaving position unchanged.
		System.arraycopy(bytes, 0, buffer, position, l);
		position += l;
	}

	public final void writeStream(ByteArrayOutputStream out) {
		write(out.toByteArray());
	}
}
