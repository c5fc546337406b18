package nav.sdk;

import com.jalnetec.nb.NBException;
import com.jalnetec.nb.ResultProvider;

import java.util.Vector;

/**
 * An object that can use an {@code ItemList} object to find and return search
 * results based on the contents of the list. This abstract class is the base
 * class for building synchronous search result providers.
 *
 * @see ItemList
 */
public abstract class SearchResultProvider implements ResultProvider {
    /**
     * Constructs the {@code SearchResultProvider} with default values.
     */
    protected SearchResultProvider() {
        // Holds no state; caching and clearing it through clear are left to subclasses.
        super();
    }

    /**
     * This method is the main hook for search result providers. Each provider
     * implements its own search criteria and processing to extract the data
     * requested by the user.
     *
     * @param criteria
     *            An {@code ItemList} that contains the information required to
     *            process the search request.
     * @return Vector that contains the results from the search.
     * @throws NBException
     *             If the search returns an error.
     */
    public abstract Vector findResults(final ItemList criteria)
            throws NBException;

    /**
     * Directs this provider to clear any internally cached information.
     *
     * @param all
     *            True if this request should include global caches
     */
    public abstract void clear(final boolean all);
}
