/*
 * Reads byte blocks through StreamReader, then passes each whole block to EncodedPayload.xorBytes
 * and returns that same array, so any change is made in place.
 */
package nav.sdk;

final class ResponseBodyReader extends StreamReader {
    ResponseBodyReader(BinaryReader binaryReader) {
        super(binaryReader);
    }

    @Override
    protected final byte[] readBytesOfLength(long j) throws ConfigException {
        byte[] readBytesOfLength = super.readBytesOfLength(j);
        EncodedPayload.xorBytes(readBytesOfLength, readBytesOfLength.length);
        return readBytesOfLength;
    }
}
