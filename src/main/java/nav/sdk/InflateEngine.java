package nav.sdk;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Inflate state of a ResultData stream; java.util.zip.Inflater does the decoding. Input is
 * data[offset, offset + size), output goes to extra[flags, flags + status). inflate returns 0 on
 * progress, 1 at the stream end, -3 on bad data (label holds why) and -5 when nothing could move.
 */
final class InflateEngine {
    private Inflater inflater;

    /**
     * Negative window bits mean raw deflate data, with no zlib header or trailer.
     */
    final int init(ResultData z, int windowBits) {
        inflater = new Inflater(windowBits < 0);
        z.label = null;
        return 0;
    }

    static int inflate(ResultData z, int flush) {
        Inflater inflater = z.header.inflater;
        inflater.setInput(z.data, z.offset, z.size);
        int produced;
        try {
            produced = inflater.inflate(z.extra, z.flags, z.status);
        } catch (DataFormatException e) {
            z.label = e.getMessage();
            return -3;
        }
        int consumed = z.size - inflater.getRemaining();
        z.offset += consumed;
        z.size -= consumed;
        z.flags += produced;
        z.status -= produced;
        if (inflater.finished()) {
            return 1;
        }
        return (produced == 0 && consumed == 0) ? -5 : 0;
    }
}
