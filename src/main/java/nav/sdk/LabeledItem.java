/*
 * A search query that takes the given string as its scheme and an AllRequest as its parameters.
 */
package nav.sdk;

public class LabeledItem extends SearchQuery {

    public LabeledItem(GeoLocation sp, String l) {
        super(sp);
        scheme = l;
        params = new AllRequest();
    }
}
