/*
 * Builds two int tables from a byte array, one entry per two-byte word; a trailing odd byte is
 * ignored.
 */
package nav.sdk;

public final class PairTable {
   private int[] xTable;
   private int[] yTable;

   public PairTable(byte[] data) {
      int count = data.length / 2;
      this.xTable = new int[count];
      this.yTable = new int[count];

      for(int index = 0; index < count; ++index) {
         this.fillEntry(index << 1, index, data);
      }

   }

   // Splits the alternating bits of a big-endian 16-bit word into an x and a y value.
   private void fillEntry(int offset, int index, byte[] data) {
      // Eight rounds take bit pairs from the top down and place them from bit 15 downward, so only
      // bits 15 to 8 of x and y can be set. Each result is then raised by a quarter: word 0xC000
      // gives x = y = 32768, stored as 32768 + 8192 = 40960.
      int outBit = 32768;
      int word = (data[offset] & 255) << 8 | data[offset + 1] & 255;
      int mask = 32768;
      int x = 0;
      int y = 0;

      while(mask > 0) {
         if ((mask & word) > 0) {
            x |= outBit;
         }

         int nextMask = mask >> 1;
         if ((nextMask & word) > 0) {
            y |= outBit;
         }

         mask = nextMask >> 1;
         outBit >>= 1;
      }

      this.xTable[index] = x + (x >> 2);
      this.yTable[index] = y + (y >> 2);
   }
}
