package nav.sdk;

/**
 * A PacketReader wraps an input source and reads instances of
 * <code>Response</code> off it.
 */
final class PacketReader {
	
	// input source, etc.
	private Session session;	// allows callbacks
	private BinaryReader stream;	// where we get data from

	/**
	 * Open a reader on the given stream for the given session.
	 */
	public PacketReader(Session session, BinaryReader stream) {
		this.session = session;
		this.stream = stream;
	}

	public final void close() {
		stream.close();
	}
	
	/**
	 * Read a response from the stream.  Read and return one response.
	 */
	public final Response readResponse() throws ConfigException {
		
		// the first byte holds the name length (low 6 bits) and the
		// length of the payload size field (high 2 bits)
		byte nameLenByte = stream.readByte();
		byte[] name;
		int payload_size_len;
        byte num_cb_byte = nameLenByte;
		// Example: a first byte of 0x85 gives a name of (5 + 1) = 6 bytes and a size field of (2 +
		// 1) = 3 bytes. Names are 1 to 64 bytes and size fields 1 to 4 bytes.
		nameLenByte &= 0x3F;
		nameLenByte++;
		int unsignedLenByte = num_cb_byte;
		if(num_cb_byte<0){
			unsignedLenByte = num_cb_byte + 256;
		}
		payload_size_len = (unsignedLenByte>>>6) + 1;
		
			// read fields in order
			name = stream.readBytes(nameLenByte);
		
		byte[] bPayloadSizeArray = stream.readBytes(payload_size_len);
		int payloadSize = 0;
		// Big-endian: size bytes 01 02 give 258.
		for(int i = 0; i < bPayloadSizeArray.length; i++) {
			payloadSize = (payloadSize << 8) + (bPayloadSizeArray[i] & 0xFF);
		}
		
		// create input stream wrapper on packets
		LimitedInputStream frame = new LimitedInputStream(stream, payloadSize);
		
		// read and return body
		try {
			Body body = new Body(session, name);
			body.readBody(frame);
			return body;
		} finally {
			// Skips any unread payload, even if readBody throws, so the next read starts on a
			// frame boundary.
			frame.drain();
		}
	}
}
