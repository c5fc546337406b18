package nav.sdk;

import java.util.Vector;

/**
 * Return type for search results. A ResultSet organizes the set of
 * PositionResult objects into a single container.
 *
 */
public class ResultSet {

    private Range request;
    /**
     * Null until setResults is called. Elements must be PositionResult.
     */
    private Vector results;

    public ResultSet() {
    }

    public Range getRequest() {
        return request;
    }

    public int getResultCount() {
        return results.size();
    }

    public Location2 getResult(int index) throws IndexOutOfBoundsException {
        // Throws ClassCastException if the element is not a PositionResult.
        return ((PositionResult)results.elementAt(index)).getLocation();
    }

    public void setRequest(Range range) {
        request = range;
    }

    public void setResults(Vector entries) {
        // The vector is kept by reference, not copied.
        results = entries;
    }
}
