/*
 * Reads a length-prefixed byte block: a varint length from Packer.unpackVarint, then that many
 * bytes from the underlying reader. The read is split so subclasses can override
 * readBytesOfLength.
 */
package nav.sdk;

class StreamReader {
    private BinaryReader reader;

    StreamReader(BinaryReader reader) {
        this.reader = reader;
    }

    public final byte[] readBytes() throws ConfigException {
        StreamReader self = this;
        return this.readBytesOfLength(Packer.unpackVarint(this.reader));
    }

    protected byte[] readBytesOfLength(long length) throws ConfigException {
        // The long length is narrowed to int, so only its low 32 bits are used.
        return this.reader.readBytes((int)length);
    }
}
