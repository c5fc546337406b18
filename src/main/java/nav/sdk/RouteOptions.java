/*
 * Holds routing preferences: a label, a route type 0 to 2, a vehicle type 0 to 3, an avoid bitmask
 * and two further ints. They come out in three forms: a versioned binary record through write and
 * read, a route-style XML element through toXml, and equals and hashCode over all six fields.
 * Public construction and the setters range-check route and vehicle types. read and createEmpty
 * skip those checks, so their values may be -1 or outside the ranges.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RouteOptions {

    private String label;
    /**
     * Has no setter. Constructed options keep 0, and only read and createEmpty give it another
     * value.
     */
    private int timeOption = 0;
    private int routeType;
    private int vehicleType;
    private int avoidFeatures;
    private int avoidOther;

    // Validates route and vehicle type before assigning
    private RouteOptions(String label, int routeType, int vehicleType, int avoidFeatures, int avoidOther) {
        // The ranges are inclusive, so vehicleType 3 passes while 4 throws before any field is
        // assigned.
        if (routeType < 0 || routeType > 2) {
            throw new IllegalArgumentException("routeType is not valid");
        }
        if (vehicleType < 0 || vehicleType > 3) {
            throw new IllegalArgumentException("vehicleType is not valid");
        }
        this.label = label;
        this.routeType = routeType;
        this.vehicleType = vehicleType;
        this.avoidFeatures = avoidFeatures;
        this.avoidOther = 0;
    }

    public RouteOptions(String label, int routeType, int vehicleType, int avoidFeatures) {
        this(label, routeType, vehicleType, avoidFeatures, 0);
    }

    // Empty options with every field unset
    private RouteOptions() {
        // -1 for every int, with a null label, marks each field as unset.
        this.label = null;
        this.timeOption = -1;
        this.routeType = -1;
        this.vehicleType = -1;
        this.avoidFeatures = -1;
        this.avoidOther = -1;
    }

    public final void write(DataOutputStream dos) throws IOException {
        // Layout is a version int of 1, the optional label, then timeOption, routeType,
        // vehicleType, avoidFeatures and avoidOther as ints. read must consume the fields in this
        // same order.
        dos.writeInt(1);
        StreamCodec.writeOptionalString(dos, this.label);
        dos.writeInt(this.timeOption);
        dos.writeInt(this.routeType);
        dos.writeInt(this.vehicleType);
        dos.writeInt(this.avoidFeatures);
        dos.writeInt(this.avoidOther);
    }

    public static RouteOptions read(DataInputStream dis) throws IOException {
        // Any version other than 1 is rejected right after the version int, before any field is
        // read.
        int version = dis.readInt();
        if (version != 1) {
            throw new IOException("Unsupported data format version.  RouteOptions only supports version 1.");
        }
        // Built with the empty constructor, so stored values, including -1 or out-of-range types,
        // are kept without validation.
        RouteOptions options = new RouteOptions();
        options.label = StreamCodec.readOptionalString(dis);
        options.timeOption = dis.readInt();
        options.routeType = dis.readInt();
        options.vehicleType = dis.readInt();
        options.avoidFeatures = dis.readInt();
        options.avoidOther = dis.readInt();
        return options;
    }

    // Factory for empty options
    public static RouteOptions createEmpty() {
        return new RouteOptions();
    }

    public final int getAvoidFeatures() {
        return avoidFeatures;
    }

    public final int getRouteType() {
        return routeType;
    }

    public final int getVehicleType() {
        return vehicleType;
    }

    /**
     * The bitmask is not checked. Bits above 16 are stored but toXml ignores them.
     */
    public final void setAvoidFeatures(int avoidFeatures) {
        this.avoidFeatures = avoidFeatures;
    }

    public final int getTimeOption() {
        return timeOption;
    }

    public final void setRouteType(int routeType) {
        if (routeType < 0 || routeType > 2) {
            throw new IllegalArgumentException("routeType is not valid");
        }
        this.routeType = routeType;
    }

    public final void setVehicleType(int vehicleType) {
        if (vehicleType < 0 || vehicleType > 3) {
            throw new IllegalArgumentException("vehicleType is not valid");
        }
        this.vehicleType = vehicleType;
    }

    public final int getAvoidOther() {
        return avoidOther;
    }

    // Builds the route-style XML element
    public final XmlElement toXml() {
        // Adds one avoid child per set bit, in ascending order: 1 hov, 2 toll, 4 highway, 8
        // unpaved, 16 ferry. A mask of 6 yields toll, then highway.
        XmlElement root = new XmlElement("route-style");

        // Avoid tags based on avoidFeatures bitmask
        if (wantAvoid(1)) {
            addAvoid(root, "hov");
        }
        if (wantAvoid(2)) {
            addAvoid(root, "toll");
        }
        if (wantAvoid(4)) {
            addAvoid(root, "highway");
        }
        if (wantAvoid(8)) {
            addAvoid(root, "unpaved");
        }
        if (wantAvoid(16)) {
            addAvoid(root, "ferry");
        }

        // Strings for optimize and vehicle-type
        String optStr;
        // Route types outside 0 to 2, including the -1 from createEmpty, write an empty optimize
        // string rather than failing.
        switch (this.routeType) {
            case 0:
                optStr = "fastest";
                break;
            case 1:
                optStr = "shortest";
                break;
            case 2:
                optStr = "easiest";
                break;
            default:
                optStr = "";
        }
        ParamUtil.addStringParam(root, "optimize", optStr);

        String vehStr;
        // Vehicle codes outside 0 to 3 fall back to an empty vehicle-type, just as route types do
        // for optimize.
        switch (this.vehicleType) {
            case 0:
                vehStr = "car";
                break;
            case 1:
                vehStr = "truck";
                break;
            case 2:
                vehStr = "bicycle";
                break;
            case 3:
                vehStr = "pedestrian";
                break;
            default:
                vehStr = "";
        }
        ParamUtil.addStringParam(root, "vehicle-type", vehStr);

        return root;
    }

    /**
     * True only when every bit of flag is set, so wantAvoid(6) on a mask of 2 is false and
     * wantAvoid(0) is always true.
     */
    public final boolean wantAvoid(int flag) {
        return (this.avoidFeatures & flag) == flag;
    }

    private static void addAvoid(XmlElement parent, String value) {
        // The parent goes to the constructor, and nothing here calls addChild afterwards.
        XmlElement avoid = new XmlElement("avoid", parent);
        ParamUtil.addStringParam(avoid, "value", value);
    }

    // Getters for label and vehicle/auto
    public final String getName() {
        return this.label;
    }

    public final boolean isPedestrian() {
        return this.vehicleType == 3;
    }

    /**
     * Exact negation of isPedestrian, so trucks, bicycles and the unset -1 all count as auto.
     */
    public final boolean isAuto() {
        return this.vehicleType != 3;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RouteOptions)) return false;
        RouteOptions that = (RouteOptions) o;
        // Labels compare with equals, and two null labels count as equal. The int fields compare
        // directly.
        if (this.label != null ? !this.label.equals(that.label) : that.label != null) return false;
        if (this.routeType != that.routeType) return false;
        if (this.vehicleType != that.vehicleType) return false;
        if (this.avoidFeatures != that.avoidFeatures) return false;
        if (this.avoidOther != that.avoidOther) return false;
        return this.timeOption == that.timeOption;
    }

    @Override
    public final int hashCode() {
        // Folds the same six fields equals checks with multiplier 31 from a start of 1, so equal
        // options hash equally even though the order differs.
        int result = 1;
        result = 31 * result + (this.avoidOther);
        result = 31 * result + (this.timeOption);
        result = 31 * result + (this.label == null ? 0 : this.label.hashCode());
        result = 31 * result + (this.avoidFeatures);
        result = 31 * result + (this.routeType);
        result = 31 * result + (this.vehicleType);
        return result;
    }
}
