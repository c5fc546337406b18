/*
 * Reads map projection parameters from a DataNode and exposes them through LocationInfo getters
 * that map onto projection fields. The latitude and longitude getters return the origin, the
 * heading getter returns the scale factor, and the accuracy and speed getters return false easting
 * and northing. The altitude getter returns the z offset, the description getter the datum and the
 * title getter the name. equals and hashCode both use all eight fields.
 */
package nav.sdk;

public final class ProjectionParams implements LocationInfo {
    private double scaleFactor;
    private double originLongitude;
    private double originLatitude;
    private double falseNorthing;
    private double falseEasting;
    private double zOffset;
    private String datum;
    private String name;

    public ProjectionParams(String name, DataNode node) {
        // The name and datum are both made non-null here, which lets equals call equals on them
        // without null checks.
        this.name = TextUtils.nullToEmpty(name);
        this.originLatitude = NameValuePair.getDoubleProperty(node, "origin-latitude");
        this.originLongitude = NameValuePair.getDoubleProperty(node, "origin-longitude");
        this.scaleFactor = NameValuePair.getDoubleProperty(node, "scale-factor");
        this.falseEasting = NameValuePair.getDoubleProperty(node, "false-easting");
        this.falseNorthing = NameValuePair.getDoubleProperty(node, "false-northing");
        this.zOffset = NameValuePair.getDoubleProperty(node, "z-offset");
        this.datum = ParamUtil.getStringOrEmpty(node, "datum");
    }

    @Override
    public final String toString() {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(this.name).append(" originLat=").append(this.originLatitude).append(" originLon=").append(this.originLongitude).append(" scaleFactor=").append(this.scaleFactor).append(" falseEasting=").append(this.falseEasting).append(" falseNorthing=").append(this.falseNorthing).append(" zOffset=").append(this.zOffset).append(" datum=").append(this.datum);
        return buffer.toString();
    }

    public final String getDescription() {
        return this.datum;
    }

    public final double getAccuracy() {
        return this.falseEasting;
    }

    public final double getSpeed() {
        return this.falseNorthing;
    }

    public final double getLatitude() {
        return this.originLatitude;
    }

    public final double getLongitude() {
        return this.originLongitude;
    }

    public final double getHeading() {
        return this.scaleFactor;
    }

    public final double getAltitude() {
        return this.zOffset;
    }

    public final String getTitle() {
        return this.name;
    }

    @Override
    public final boolean equals(Object other) {
        boolean equal = false;
        if(other instanceof ProjectionParams) {
            ProjectionParams params;
            equal = false;
            if(this.name.equals((params = (ProjectionParams)other).name)) {
                // Doubles are compared with ==, so a NaN field makes an object unequal even to a
                // copy with the same values.
                equal = this.originLatitude == params.originLatitude && this.originLongitude == params.originLongitude && this.scaleFactor == params.scaleFactor && this.falseEasting == params.falseEasting && this.falseNorthing == params.falseNorthing && this.zOffset == params.zOffset && this.datum.equals(params.datum);
            }
        }

        return equal;
    }

    @Override
    public final int hashCode() {
        // The six doubles are summed and truncated before the string hashes are added. For
        // example, origin 10.7 and 20.6, scale 1 and the rest 0 give 32.3, then 32, plus 25 gives
        // 57. Equal objects have identical fields, so their hashes match.
        return 25 + (int)(this.originLatitude + this.originLongitude + this.scaleFactor + this.falseEasting + this.falseNorthing + this.zOffset) + (this.name == null?0:this.name.hashCode()) + (this.datum == null?0:this.datum.hashCode());
    }
}
