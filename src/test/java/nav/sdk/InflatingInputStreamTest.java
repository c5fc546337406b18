/*
 * Compresses a 5000-byte pattern with java.util.zip.Deflater, with and without the zlib wrapper,
 * and checks that InflatingInputStream, told which form to expect, gives back the same bytes when
 * read 300 at a time. Four arbitrary bytes fed as zlib data must make it throw IOException.
 */
package nav.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

import org.junit.Test;

public class InflatingInputStreamTest {

    private static byte[] deflate(byte[] data, boolean nowrap) {
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, nowrap);
        deflater.setInput(data);
        deflater.finish();
        // One deflate call into a buffer 64 bytes larger than the input is expected to hold all of
        // the compressed output; only the bytes it wrote are kept.
        byte[] buffer = new byte[data.length + 64];
        int length = deflater.deflate(buffer);
        byte[] out = new byte[length];
        System.arraycopy(buffer, 0, out, 0, length);
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[300];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void inflatesZlibAndRawStreamsLongerThanItsBuffer() throws IOException {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 % 253);
        }
        for (boolean nowrap : new boolean[] { false, true }) {
            InputStream in = new InflatingInputStream(new ByteArrayInputStream(deflate(data, nowrap)), nowrap);
            assertArrayEquals(data, readAll(in));
        }
    }

    @Test
    public void badDataThrows() {
        try {
            readAll(new InflatingInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4 }), false));
            fail();
        } catch (IOException expected) {
        }
    }
}
