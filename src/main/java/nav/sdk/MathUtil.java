package nav.sdk;

/**
 * A utility class for different mathematical and bit manipulation functions.
 * 
 */
public final class MathUtil {

    /**
     * Converts meters to miles, rounding to the nearest mile.
     */
    public static long roundToMiles(long distanceMeters, long altDistance)
    {
        // Uses 1609 meters per mile and rounds up from a remainder of 804. For example, 2500 m is
        // 1 mile with 891 m left over, so the result is 2. Negative input is truncated toward
        // zero, because its remainder is never positive.
        long lMils = distanceMeters / 1609L;
        long remainder = distanceMeters % 1609L;
        if (remainder >= 804L) {
            return lMils + 1L;
        }
        return lMils;
    }

    /**
     * Returns how often 1 has to be doubled to reach at least the given value.
     */
    
    public static int bitLength(long num)
    {
        if (num == 0) {
            return 0;
        }
        int max = 0;
        // Gives ceil(log2(num)): 5 gives 3, 8 gives 3 and 1 gives 0. Negative input gives 0. The i
        // > 0 test ends the loop when the shift overflows into the sign bit, so the result never
        // exceeds 63.
        for (long i = 1L; i < num && i > 0; i <<= 1) {
            ++max;
        }
        return max;
    }

    /**
     * Writes a short into a byte buffer at a specific index, big-endian.
     */
    
    public static void writeShort(short s, byte[] buf, final int idx)
    {
        int i = s;
        // The low byte goes to idx + 1 and the high byte to idx, so 0x1234 is stored as 12 34.
        for (int j = idx + 1; j >= idx; --j) {
            buf[j] = (byte) i;
            i >>>= 8;
        }
    }

    /**
     * Writes an int into a byte buffer at a specific index.
     */
 public static void writeInt(int i, byte[] buf, final int idx)
    {
        // Big-endian like writeShort: 0x01020304 puts 01 at idx and 04 at idx + 3.
        for (int j = idx + 3; j >= idx; --j) {
            buf[j] = (byte) i;
            i >>>= 8;
        }
    }

    /**
     * Reads in a short from a byte buffer at a specific index.
     * 
     */
     public static short readShort(byte[] buf, final int idx)
    {
        int i = 0;
        for (int j = idx; j < idx + 2; ++j) {
            // The mask stops byte sign extension. The final cast restores the sign, so FF FE reads
            // as -2.
            i = (i << 8) | (buf[j] & 0xFF);
        }
        return (short) i;
    }

    /**
     * Reads in an int from a byte buffer at a specific index.
     * 
     */
     public static int readInt(byte[] buf, final int idx)
    {
        int i = 0;
        for (int j = idx; j < idx + 4; ++j) {
            i = (i << 8) | (buf[j] & 0xFF);
        }
        return i;
    }
     /**
      * Shared by all callers. setMathProvider ignores null, so this field is never null.
      */
     private static MathFunctions mathProvider =  new MathFunctions2();

     public static void setMathProvider(MathFunctions mf) {
         if (mf != null) {
             MathUtil.mathProvider = mf;
         }
     }
     
      public static double atan(double x) {
         return mathProvider.atan(x);
     }

     public static double sinh(double x) {
         return mathProvider.sinh(x);
     }

     public static double log(double x) {
         return mathProvider.log(x);
     }

     public static double exp(double x) {
         return mathProvider.exp(x);
     }

   /**
     * Private constructor to prevent initialization.
     */
    private MathUtil() {
    }

}
