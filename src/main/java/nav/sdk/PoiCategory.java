/*
 * Plain holder for three strings: a brand name, a type name and a type code. Each has a getter and
 * setter, and all start as null.
 */
package nav.sdk;

public final class PoiCategory {
    private String brandName;
    private String typeName;
    private String typeCode;

    public final String getBrandName() {
        return this.brandName;
    }

    public final void setBrandName(String str) {
        this.brandName = str;
    }

    public final String getTypeName() {
        return this.typeName;
    }

    public final void setTypeName(String str) {
        this.typeName = str;
    }

    public final String getTypeCode() {
        return this.typeCode;
    }

    public final void setTypeCode(String str) {
        this.typeCode = str;
    }
}
