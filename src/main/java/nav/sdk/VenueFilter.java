/*
 * Search filter whose id key is venue-id, so inheritIds stores any id it finds under that key.
 */
package nav.sdk;

public final class VenueFilter extends SearchFilter3 {

    @Override
    protected final String idKey() {
        return "venue-id";
    }
}
