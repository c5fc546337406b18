/*
 * Converts between GPS-epoch seconds and Unix milliseconds.
 */
package nav.sdk;

public final class GpsTime {
    static {
        int[] monthlyDip = {441, 416, 407, 397, 365, 348, 361, 388, 411, 434, 441, 438};
        int[] monthlyPeak = {1041, 1064, 1126, 1183, 1214, 1234, 1230, 1202, 1152, 1112, 1053, 1018};
    }

    public static final long fromGpsSeconds(long j) {
        return fromGpsSecondsWithOffset(j, 0);
    }

    // 315964800000L is the GPS epoch (1980-01-06T00:00:00Z) in Unix milliseconds.
    public static final long fromGpsSecondsWithOffset(long j, int i) {
        // Example: j = 10 and i = 2 give 12 * 1000 + 315964800000 = 315964812000.
        return ((i + j) * 1000) + 315964800000L;
    }

    public static final int toGpsSeconds(long j) {
        // Reverses the conversion above: 315964812000 gives 12. Leftover milliseconds are dropped
        // by integer division, and the result is narrowed to int.
        return (int) ((j - 315964800000L) / 1000);
    }
}
