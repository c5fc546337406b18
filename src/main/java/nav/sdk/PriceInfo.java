package nav.sdk;

import java.util.Vector;

/**
 * Summary of the events a search found: how many, the time and UTC offset they refer to, their
 * category, search filters and event contents. parsePrice reads a fuel-product element.
 */
public final class PriceInfo {
    private int count;
    private long time;
    private long utcOffset;
    private Category address;
    private SearchFilter2 filters;
    private Vector items = new Vector(1);

    public PriceInfo(int count, long time, long utcOffset) {
        this.count = count;
        this.time = time;
        this.utcOffset = utcOffset;
    }

    public final int getCount() {
        return this.count;
    }

    public final long getTime() {
        return this.time;
    }

    public final long getUtcOffset() {
        return this.utcOffset;
    }

    public final Category getAddress() {
        return this.address;
    }

    public final void setAddress(Category address) {
        this.address = address;
    }

    public final SearchFilter2 getFilters() {
        return this.filters;
    }

    public final void setFilters(SearchFilter2 filters) {
        this.filters = filters;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final Poi getItem(int i) throws IndexOutOfBoundsException {
        return (Poi) this.items.elementAt(i);
    }

    public final void addItem(Poi item) {
        this.items.addElement(item);
    }

    /**
     * Reads a fuel-product: its price child (value, currency, mod-time), its fuel-type child
     * (product-name, type-name, code), the units attribute, and average / low flags given as
     * child elements.
     */
    public static FuelSettings parsePrice(DataNode node) {
        FuelSettings product = new FuelSettings();
        DataNode priceNode = AnimationController.getOnlyChild(node, "price");
        if (priceNode != null) {
            CurrencyRate price = new CurrencyRate();
            price.setValue(NameValuePair.getDoubleProperty(priceNode, "value"));
            price.setCurrency(ParamUtil.getString(priceNode, "currency"));
            price.setUpdatedTime(MapProjection.parseLongAttribute(priceNode, "mod-time"));
            product.setFuelType(price);
        }
        DataNode typeNode = AnimationController.getOnlyChild(node, "fuel-type");
        if (typeNode != null) {
            PoiCategory type = new PoiCategory();
            type.setBrandName(ParamUtil.getString(typeNode, "product-name"));
            type.setTypeName(ParamUtil.getString(typeNode, "type-name"));
            type.setTypeCode(ParamUtil.getString(typeNode, "code"));
            product.setFuelPrice(type);
        }
        product.setFuelUnit(ParamUtil.getString(node, "units"));
        product.setAverage(AnimationController.hasChild(node, "average"));
        product.setLow(AnimationController.hasChild(node, "low"));
        return product;
    }
}
