package nav.sdk;

/**
 * This class holds an DataNode and returns it as its value.
 */
public final class JsonHolder implements ValueProvider {
    private DataNode json;

    /**
     * Constructor.
     *
     * @param json
     *            Held DataNode
     * @param id
     *            identifier, not stored
     */
    JsonHolder(DataNode json, String id) {
        // Only the node is kept; the id argument is ignored.
        this.json = json;
    }

    /**
     * This method returns the held DataNode.
     *
     * @see nav.sdk.ValueProvider#getValue()
     */
    public Object getValue() {
        return json;
    }
}
