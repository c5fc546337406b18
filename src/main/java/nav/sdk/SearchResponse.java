package nav.sdk;

import java.util.Vector;

/**
 * The category lists of a category search reply, as Vectors of Strings.
 */
public interface SearchResponse {
    Vector getBroadCategories();

    Vector getCategories();

    Vector getSubCategories();
}
