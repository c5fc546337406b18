package nav.sdk;

/**
 * The country of a road name, read from a country-info element's "code" attribute. Without a
 * code the country is unknown.
 */
public final class CountryInfo {
    private String countryCode;

    public CountryInfo(DataNode node) {
        if (node.hasAttribute("code")) {
            this.countryCode = ParamUtil.getString(node, "code");
        }
    }

    public final boolean isUnknown() {
        return this.countryCode == null || this.countryCode.length() == 0;
    }

    public final String getCountryCode() {
        return this.countryCode;
    }
}
