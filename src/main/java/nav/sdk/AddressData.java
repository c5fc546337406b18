package nav.sdk;

import android.os.Parcel;

/**
 * The address fields of a location, read from an "address" node or taken from a Location2, and
 * the nullable-string parcel helpers used by LocationFix.
 */
public final class AddressData {
    public String addressType;
    public String streetAddress;
    public String crossStreet;
    public String street;
    public String city;
    public String county;
    public String state;
    public String postalCode;
    public String country;
    public String airport;

    // A null node leaves every field null.
    public AddressData(DataNode node) {
        if (node == null) {
            return;
        }
        this.addressType = ParamUtil.getStringOrEmpty(node, "type");
        this.streetAddress = ParamUtil.getStringOrEmpty(node, "sa");
        this.crossStreet = ParamUtil.getStringOrEmpty(node, "xstr");
        this.street = ParamUtil.getStringOrEmpty(node, "str");
        this.city = ParamUtil.getStringOrEmpty(node, "city");
        this.county = ParamUtil.getStringOrEmpty(node, "county");
        this.state = ParamUtil.getStringOrEmpty(node, "state");
        this.postalCode = ParamUtil.getStringOrEmpty(node, "postal");
        this.country = ParamUtil.getStringOrEmpty(node, "country");
        this.airport = ParamUtil.getStringOrEmpty(node, "airport");
    }

    // The type follows Location2's: 3 is an airport, a cross street makes an intersection.
    public AddressData(Location2 loc) {
        this.crossStreet = loc.getCrossStreet();
        this.addressType = loc.getType() == 3 ? "airport"
                : (this.crossStreet != null && this.crossStreet.length() > 0 ? "intersect" : "street");
        this.streetAddress = loc.getAddress();
        this.street = loc.getStreet();
        this.city = loc.getCity();
        this.county = loc.getCounty();
        this.state = loc.getState();
        this.postalCode = loc.getPostalCode();
        this.country = loc.getCountry();
        this.airport = loc.getAirport();
    }

    // A leading 0 marks null, so null and "" both survive the round trip.
    public static void writeNullableString(Parcel dest, String value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static String readNullableString(Parcel source) {
        return source.readInt() == 0 ? null : source.readString();
    }
}
