package nav.sdk;

public abstract class InputEvent {

    private int type;

   protected InputEvent(int type){
        this.type = type;
    }

    public final int getType() {
        return type;
    }

    /**
     * Subclasses cannot use this constructor, so every event must pass a type to the protected
     * constructor.
     */
    private InputEvent() {
    }
    
    
    
    /**
     * Checks whether the given value is one of the accepted types (0, 2 or 4).
     * @param type Event type
     * @return True if the type is accepted, false otherwise.
     */
    public static boolean isValidType(int type) {
        if(type == 4 || type == 2 
                || type == 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isValidFilter(String filter) {
        // Exact, case-sensitive match. Null gives false, because equals is called on the literals.
        if("All".equals(filter) 
                        || "KidFriendly".equals(filter)) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether an index lies within a range.
     * 
     * @param numDigits Exclusive upper bound
     * @param digit Index to check
     * @return True if 0 &lt;= digit &lt; numDigits, false otherwise.
     */
    public static boolean isValidIndex(int numDigits, int digit) {
        // False for every digit when numDigits is zero or negative.
        if (digit >= 0 && digit < numDigits) {
            return true;
        }
        return false;
    }

}
