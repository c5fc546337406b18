package nav.sdk;

/** 
 * StringMapper provides access to the localized strings. 
 */
public interface StringMapper {
    /** 
     * <code>Entry</code> models a resolved string reference.
     */
    public final class Entry {
        /**
         * Entry is immutable: both fields are final and set once.
         */
        public final String text; // text
        public final float scale; // relative scale

        /** 
         * Constructor with explicit values
         *
         * @param text text
         * @param scale scale
         */
        public Entry(String text, float scale) {
            this.text = text;
            this.scale = scale;
        }
    }

    /** 
     * Issue the resolution.
     *
     * @param reference text reference
     * @return text string
     */
    public String resolve(String reference);
}
