package nav.sdk;

/**
 * Named entry with a code, an active flag and an optional binary
 * data payload.
 *
 */
public class NamedPayload {

    private String name;

    private String code;

    private boolean active;

    private byte [] data;

    /**
     * Create a new Category from an existing DataNode containing the
     * category fields.
     * 
     * @param root DataNode containing the incoming category data.
     * @return Category containing data from the specified DataNode.
     */
    public static Category fromRecord(DataNode root) {
        // The Category constructor receives code before name.
        String code = ParamUtil.getStringOrEmpty(root, "code");
        String name = ParamUtil.getStringOrEmpty(root, "name");
        return new Category(code, name);
    }

    /**
     * Serialize contents of a Category into a XmlElement.
     * 
     * @param category Category to convert to a record.
     * @return XmlElement containing category data.
     */
    public static XmlElement toRecord(Category category) {
        // Only code and name are written. The active flag and data are not part of the record.
        XmlElement root = new XmlElement("category");
        ParamUtil.addStringParam(root, "code", category.getCode());
        ParamUtil.addStringParam(root, "name", category.getName());
        return root;
    }

    /**
     * Leaves name and code null and active false.
     */
    public NamedPayload() {
    }

    public NamedPayload(String name) {
        // The code is set equal to the name.
        this(name, name);
    }

    public NamedPayload(String name, String code) {
        active = true;
        this.name = name;
        this.code = code;
    }

    /**
     * Get the name of the list item.
     * 
     * @return String name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the code for this item.
     * 
     * @return String code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Check if this item is active.
     * 
     * @return boolean indicating if this object is active.
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get the encoding type of the attached data.
     * 
     * @return String representing the encoding type of the attached data.
     */
    public String getEncoding() {
        // Always null here.
        return null;
    }

    /**
     * Set the binary data attached to this object.
     * 
     * @param data payload data.
     */
    public void setData(byte [] data) {
        // The array reference is kept as given, so later changes by the caller show through
        // getData.
        this.data = data;
    }

    /**
     * Get the binary data attached to this object.
     * 
     * @return byte array containing the attached payload or null if 
     * no binary data is attached.
     */
    public byte [] getData() {
        return data;
    }

}
