/*
 * Holds one table row: a name, an offset, a length and a count.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.IOException;

final class TableEntry {
    public int count;
    public String name;
    public int length;
    public int offset;

    /**
     * Reads a modified-UTF name and then three big-endian ints (offset, length, count), so the
     * writer must use this exact order. A truncated stream throws EOFException.
     */
    TableEntry(DataInputStream stream) throws IOException {
        this.name = stream.readUTF();
        this.offset = stream.readInt();
        this.length = stream.readInt();
        this.count = stream.readInt();
    }

    TableEntry(String name, int offset, int length, int count) {
        this.name = name;
        this.offset = offset;
        this.length = length;
        this.count = count;
    }
}
