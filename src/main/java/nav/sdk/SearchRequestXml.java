/*
 * Builds the XML elements for outgoing search requests (search filter, name/value pair, address)
 * and reads pair elements back from result trees. buildSearchFilter calls buildPair once per
 * filter and then appends a result-style element; parsePair is its counterpart for incoming pairs.
 * The DataNode constructor reads an area element's label, priority and polyline pack.
 */
package nav.sdk;

public class SearchRequestXml
{
    public SearchRequestXml() {
    }

    /**
     * Pairs are added in filter order, followed by exactly one result-style element keyed by the
     * source label; with zero filters the element holds only result-style.
     */
    public static XmlElement buildSearchFilter(FilterList filters) {
        XmlElement filterNode = new XmlElement("search-filter");
        int filterCount = filters.getFilterCount();
        int index = 0;

        while(index < filterCount) {
            filterNode.addChild(SearchRequestXml.buildPair(filters.getFilter(index)));
            ++index;
        }


        String resultStyle = filters.getSourceLabel();
        XmlElement styleNode = new XmlElement("result-style");
        ParamUtil.addStringParam(styleNode, "key", resultStyle);
        filterNode.addChild(styleNode);
        return filterNode;
    }

    public static XmlElement buildPair(NameValuePair pair) {
        XmlElement pairNode = new XmlElement("pair");
        ParamUtil.addStringParam(pairNode, "key", pair.getKey());
        ParamUtil.addStringParam(pairNode, "value", pair.getValue());
        return pairNode;
    }

    /**
     * Key and value come from getString, while section and type fall back to empty strings when
     * absent.
     */
    public static NameValuePair parsePair(DataNode node) {
        NameValuePair pair = new NameValuePair(ParamUtil.getString(node, "key"), ParamUtil.getString(node, "value"));
        pair.setLabel(ParamUtil.getStringOrEmpty(node, "section"));
        pair.setType(ParamUtil.getStringOrEmpty(node, "type"));
        return pair;
    }

    /**
     * Only the type attribute and the airport value depend on the location type; the same nine
     * attributes follow in every case, with null values written as empty strings. Type 3 writes an
     * airport address and falls back to the area name when the airport is null or empty. Type 9
     * requires freeform text and throws IllegalArgumentException before writing the rest when it
     * is null or empty. Any other type becomes intersect when the cross street is non-empty, e.g.
     * cross street "Main St" gives type intersect with xstr and airport both "Main St", and street
     * otherwise.
     */
    public static XmlElement buildAddress(Location2 location) {
        XmlElement addressNode;
        String airport = location.getAirport();
        if(location.getType() == 3) {
            addressNode = new XmlElement("address");
            ParamUtil.addStringParam(addressNode, "type", "airport");
            if(airport == null || airport.length() == 0) {
                airport = location.getAreaName();
            }
        }
        else if(location.getType() == 9) {
            addressNode = new XmlElement("address");
            ParamUtil.addStringParam(addressNode, "type", "freeform");
            String freeform = location.getFreeform();
            if(freeform != null && freeform.length() > 0) {
                ParamUtil.addStringParam(addressNode, "freeform", freeform);
            }
            else {
                throw new IllegalArgumentException("Value for freeform search cannot be empty");
            }
        }
        else {
            addressNode = new XmlElement("address");
            // The cross street also takes the airport slot for street and intersection addresses.
            airport = location.getCrossStreet();
            if(airport != null && !airport.equals("")) {
                ParamUtil.addStringParam(addressNode, "type", "intersect");
            }
            else {
                ParamUtil.addStringParam(addressNode, "type", "street");
            }
        }

        ParamUtil.addStringParam(addressNode, "sa", TextUtils.nullToEmpty(location.getAddress()));
        ParamUtil.addStringParam(addressNode, "xstr", TextUtils.nullToEmpty(location.getCrossStreet()));
        ParamUtil.addStringParam(addressNode, "str", TextUtils.nullToEmpty(location.getStreet()));
        ParamUtil.addStringParam(addressNode, "city", TextUtils.nullToEmpty(location.getCity()));
        ParamUtil.addStringParam(addressNode, "state", TextUtils.nullToEmpty(location.getState()));
        ParamUtil.addStringParam(addressNode, "postal", TextUtils.nullToEmpty(location.getPostalCode()));
        ParamUtil.addStringParam(addressNode, "airport", TextUtils.nullToEmpty(airport));
        ParamUtil.addStringParam(addressNode, "county", TextUtils.nullToEmpty(location.getCounty()));
        ParamUtil.addStringParam(addressNode, "country", TextUtils.nullToEmpty(location.getCountry()));
        return addressNode;
    }

    // Reads an area element; the parsed values are not kept.
    public SearchRequestXml(DataNode node) {
        String name = node.getName();
        if(!name.equals("area-building") && !name.equals("area-interior") && !name.equals("area-water") && !name.equals("area-campus") && !name.equals("area-parks") && !name.equals("area-geopolitical")) {
        }

        String label = ParamUtil.getString(node, "label");
        long priority = MapProjection.parseLongAttribute(node, "priority");
        DataNode polylinePack = AnimationController.getOnlyChild(node, "polyline-pack");
        byte[] packValue = polylinePack.getAttribute("value");
        PairTable polyline = new PairTable(packValue);
    }
}
