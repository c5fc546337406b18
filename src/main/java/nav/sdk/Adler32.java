/*
 * Computes a running Adler-32 checksum over a byte range, continuing from an earlier value. The
 * low 16 bits hold s1, the sum of the bytes plus one, and the high 16 bits hold s2, the sum of
 * each successive s1, both kept modulo BASE.
 */
package nav.sdk;

/**
 * Adler-32 checksum calculator
 *
 */
final class Adler32 {

    static long update(long adler, byte[] b, int off, int len) {

        // A null array returns 1, the start value of a fresh checksum, whatever adler was passed.
        if (b == null) {
            return 1L;
        }

        long s1 = adler & 0xffff;
        long s2 = (adler >> 16) & 0xffff;
        int k;

        while (len > 0) {
            // Bytes are taken in blocks of at most NMAX before both sums are reduced modulo BASE.
            k = len < NMAX ? len : NMAX;
            len -= k;
            // Unrolled to 16 bytes per pass; the do-while below handles the remaining 1 to 15
            // bytes.
            while (k >= 16) {
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                s1 += (b[off++] & 0xff);
                s2 += s1;
                k -= 16;
            }
            if (k != 0) {
                do {
                    s1 += (b[off++] & 0xff);
                    s2 += s1;
                }
                while (--k != 0);
            }
            s1 %= BASE;
            s2 %= BASE;
        }

        // For example, update(1, "a", 0, 1) gives s1 = 1 + 97 = 98 and s2 = 98, so it returns (98
        // << 16) | 98.
        return (s2 << 16) | s1;
    }

    /**
     * 65521 is the largest prime below 65536.
     */
    private static final long BASE = 65521L;
    private static final int NMAX = 5552;

}
