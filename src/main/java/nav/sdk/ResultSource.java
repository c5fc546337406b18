package nav.sdk;

/**
 * hasMoreResult reports whether getPayload has another payload to return.
 */
public interface ResultSource {
    /**
     * Checks to see if more results can be retrieved from this result source.
     *
     * @return true if there are more results available
     */
    public boolean hasMoreResult();

    /**
     * Returns the next result in the source.
     *
     * @return the next result in the source
     */
    public byte[] getPayload();
}
