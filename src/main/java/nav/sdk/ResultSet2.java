package nav.sdk;

/**
 * Base for indexed result sets. Subclasses supply the count and the result stored at each index.
 */
public abstract class ResultSet2 extends QueryResult {

    public abstract int getResultCount();

    /**
     *
     * @param index
     * the position of the prox result to fetch
     * @return the prox result at the specified position in this prox result set.
     * @throws IndexOutOfBoundsException
     * if the index is out of range (index <0 || index >= getResultCount())
     */
    public abstract SearchResult getResult(int index) throws IndexOutOfBoundsException;

    protected ResultSet2() {
    }
}
