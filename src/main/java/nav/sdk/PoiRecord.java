package nav.sdk;

/**
 * A record that contains an item that has a specific location on a map. This
 * class stores additional information related to points of interest, such as
 * the content required to draw icons and balloons, as well as an optional
 * index value.
 */
public final class PoiRecord {
    /**
     * Only visible has an explicit default (true); every other field starts at null, false or 0.
     */
    private boolean visible;
    /**
     * Icon and balloon may be null; no payload is created here.
     */
    private KeyedPayload icon;
    private KeyedPayload balloon;
    private String id;
    private boolean selected;
    private boolean enhanced;
    /**
     * No range is enforced on rank or index; any int is stored.
     */
    private int rank;
    private int index;
    private String label;

    /**
     * Constructs this {@code PoiRecord} with default values.
     */
    public PoiRecord() {
        super();

        // Points are visible unless setVisible(false) is called.
        visible = true;
    }

    /**
     * @return True if the point is visible
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Sets whether the point is visible on the map.
     *
     * @param value
     *            True if the point should be visible
     */
    public final void setVisible(final boolean value) {
        visible = value;
    }

    /**
     * Gets the icon for this point.
     *
     * @return Icon object associated with this point
     */
    public final KeyedPayload getIcon() {
        // Returns the stored reference, so changes to the payload are seen by every holder of this
        // record.
        return icon;
    }

    /**
     * @param icon
     *            An icon object to associate with this point
     */
    public final void setIcon(final KeyedPayload icon) {
        // Null is accepted and clears the icon.
        this.icon = icon;
    }

    /**
     * @return The ID of the point
     */
    public final String getId() {
        return id;
    }

    /**
     * @param id
     *            The ID name for the point
     */
    public final void setId(final String id) {
        this.id = id;
    }

    /**
     * @return True if the point is currently selected
     */
    public final boolean isSelected() {
        return selected;
    }

    /**
     * Sets whether the point is selected.
     *
     * @param v
     *            True if the point is selected
     */
    public final void setSelected(final boolean v) {
        selected = v;
    }

    /**
     * Gets whether the point is an enhanced POI.
     *
     * @return True if the point is an enhanced POI.
     */
    public final boolean isEnhancedPOI() {
        return enhanced;
    }

    /**
     * Sets whether the point is an enhanced POI.
     *
     * @param enhanced
     *            True if the point is an enhanced POI.
     */
    public final void setEnhancedPOI(final boolean enhanced) {
        this.enhanced = enhanced;
    }

    /**
     * Gets the rank of this {@code PoiRecord}. This value can be used to
     * indicate a priority in a list.
     *
     * @return An {@code int} value indicating the rank of the point.
     */
    public final int getRank() {
        return rank;
    }

    /**
     * Sets the rank value for this object.
     *
     * @param rank
     *            An {@code int} value indicating the rank of the point.
     */
    public final void setRank(final int rank) {
        this.rank = rank;
    }

    /**
     * Gets the balloon attached to this point.
     *
     * @return The balloon assigned to this point
     */
    public final KeyedPayload getBalloon() {
        return balloon;
    }

    /**
     * Sets the balloon associated with this point.
     *
     * @param b
     *            The balloon assigned to this point
     */
    public final void setBalloon(final KeyedPayload b) {
        // Null is accepted and clears the balloon.
        balloon = b;
    }

    /**
     * Gets the index value assigned to this {@code PoiRecord}. For example, this value can be used as the position in a list.
     *
     * @return The {@code int} value assigned as the index of this POI.
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Sets a value for the index of this POI. For example, this value can be
     * used as the position in a list.
     *
     * @param ind
     *            The value of the index to assign.
     */
    public final void setIndex(final int ind) {
        index = ind;
    }
    /**
     * Gets the label for this {@code PoiRecord}. This is a text value that can be used to indicate a description for this point.
     *
     * @return {@code String} description of this POI
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Sets the label for this {@code PoiRecord}. This is a text value that can be used to indicate a description for this point.
     *
     * @param value
     *            {@code String} describing the POI.
     */
    public final void setLabel(final String value) {
       label = value;
    }

}
