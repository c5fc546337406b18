/*
 * Holds one local search match: two display lines, a numeric match type and a location filter. The
 * type code is derived from a string at construction.
 */
package nav.sdk;

public class LocalSearchMatch
{
   private String line1;
   private String line2;
   private int matchType;
   private SearchFilter2 location;

   public LocalSearchMatch(String line1, String line2, String matchType, SearchFilter2 location)
   {
      if (matchType == null) {
         throw new IllegalArgumentException("match type is null");
      }
      // Matching is case-sensitive: "poi" gives 1, "address" 2, "airport" 3, "gas" 4 and
      // "category" 5. "POI" or any other string throws before any field is set.
      if (matchType.equals("poi")) {
         this.matchType = 0x01;
      } else if (matchType.equals("address")) {
         this.matchType = 0x02;
      } else if (matchType.equals("airport")) {
         this.matchType = 0x03;
      } else if (matchType.equals("gas")) {
         this.matchType = 0x04;
      } else if (matchType.equals("category")) {
         this.matchType = 0x05;
      } else {
         throw new IllegalArgumentException("invalid match type : " + matchType);
      }
      this.line1 = line1;
      this.line2 = line2;
      this.location = location;
   }

   public final String getLine1() {
      return line1;
   }

   public final String getLine2() {
      return line2;
   }

   public final int getMatchType() {
      return matchType;
   }

   public final SearchFilter2 getLocation() {
      return location;
   }

   /**
    * Leaves matchType at 0, outside the 1 to 5 codes, and all references null.
    */
   public LocalSearchMatch()
   {
   }
}
