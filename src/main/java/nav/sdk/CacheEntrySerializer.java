/*
 * Converts a cache entry to and from a byte array with a fixed layout: a tag byte of 1, the name
 * as modified UTF-8, an int length followed by that many value bytes, the access time as a long
 * and the reference count as an int. Serializing handles only entries whose value is a byte array;
 * deserializing accepts only the tag 1. Both methods log any exception on the shared channel and
 * return null instead of throwing, and both close their streams in a finally block.
 */
package nav.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CacheEntrySerializer {
    private static LogUtil logger = Log2.newChannel(67108864L);

    public static byte[] serialize(Packer entry) {
        byte[] result;
        ByteArrayOutputStream byteStream = null;
        DataOutputStream dataStream = null;
        result = null;

        try {
            try {
                // Entries whose value is not a byte array are skipped, so result stays null and
                // the caller gets null.
                if (entry.value instanceof byte[]) {
                    byteStream = new ByteArrayOutputStream();
                    dataStream = new DataOutputStream(byteStream);
                    // The leading tag 1 is the only value deserialize recognises; the other fields
                    // must stay in this order for it to read them back.
                    dataStream.writeByte(1);
                    dataStream.writeUTF(entry.name);
                    byte[] value;
                    int length = (value = (byte[])entry.value).length;
                    dataStream.writeInt(length);
                    dataStream.write(value);
                    dataStream.writeLong(entry.accessTime);
                    dataStream.writeInt(entry.refCount);
                    dataStream.flush();
                    result = byteStream.toByteArray();
                }
            } catch (Exception e) {
                logger.warning(e);
            }
        } finally {
            // Close failures are ignored because result has already been taken from the byte
            // stream.
            try {
                if (dataStream != null) {
                    dataStream.close();
                }
            } catch (IOException e) {
            }

            try {
                if (byteStream != null) {
                    byteStream.close();
                }
            } catch (IOException e) {
            }

        }

        return result;
    }

    public static Packer deserialize(byte[] data) {
        ByteArrayInputStream byteStream = null;
        DataInputStream dataStream = null;
        Packer entry = null;

        try {
            try {
                byteStream = new ByteArrayInputStream(data);
                dataStream = new DataInputStream(byteStream);
                // The tag is read straight from the byte stream; because the data stream wraps the
                // same stream, readUTF then continues from the next byte. An empty array gives -1
                // here, so no entry is built and null is returned.
                switch(byteStream.read()) {
                    case 1:
                        String name = dataStream.readUTF();
                        // A negative stored length makes the array allocation throw; the catch
                        // below logs it and the method returns null.
                        byte[] value = new byte[dataStream.readInt()];
                        dataStream.read(value);
                        entry = new Packer(name, value);
                        entry.accessTime = dataStream.readLong();
                        entry.refCount = dataStream.readInt();
                    default:
                }
            } catch (Exception e) {
                logger.warning(e);
            }
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {
                }
            }

            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                }
            }

        }

        return entry;
    }
}
