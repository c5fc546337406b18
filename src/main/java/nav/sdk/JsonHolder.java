package nav.sdk;

/**
 * This class holds an XmlNode and returns it as its value.
 */
public final class JsonHolder implements ValueProvider {
    private XmlNode json;

    /**
     * Constructor.
     *
     * @param json
     *            Held XmlNode
     * @param id
     *            identifier, not stored
     */
    JsonHolder(XmlNode json, String id) {
        // Only the node is kept; the id argument is ignored.
        this.json = json;
    }

    /**
     * This method returns the held XmlNode.
     *
     * @see nav.sdk.ValueProvider#getValue()
     */
    public Object getValue() {
        return json;
    }
}
