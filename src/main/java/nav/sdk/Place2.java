/*
 * A saved place made of an optional Location2, lists of phone numbers, categories and name/value
 * attributes, a name, two modification times, an id and a priority. write produces a versioned
 * binary record, with a presence flag before each nullable part, and read rebuilds a Place2 from
 * it field by field, so the two must keep the same order. equals and hashCode use only the name,
 * location, categories and phone numbers, and any two places whose locations have type 5 count as
 * equal. copyFrom shares the source's lists and location instead of duplicating them, while
 * updateLocation merges a second Location2 into this place's own.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Place2 {
    private Location2 location;
    private Vector phoneNumbers;
    private Vector categories;
    private String name;
    private long serverModTime;
    private long modTime;
    private int id;
    private int priority;
    private Vector attributes;

    public final void write(final DataOutputStream out) throws IOException {
        // Format version; read rejects any value but 1, so a layout change needs a new number and
        // matching read logic.
        out.writeInt(1);
        final Location2 location = this.location;
        // A boolean precedes each nullable part, and false means nothing more is written for it;
        // each list part then holds an int count followed by every element's own write output.
        out.writeBoolean(location != null);
        if (location != null) {
            location.writeTo(out);
        }
        final Vector phoneNumbers = this.phoneNumbers;
        out.writeBoolean(phoneNumbers != null);
        if (phoneNumbers != null) {
            final int size = phoneNumbers.size();
            out.writeInt(size);
            for (int i = 0; i < size; ++i) {
                ((PhoneNumber)phoneNumbers.elementAt(i)).write(out);
            }
        }
        final Vector categories = this.categories;
        out.writeBoolean(categories != null);
        if (categories != null) {
            final int size2 = categories.size();
            out.writeInt(size2);
            for (int j = 0; j < size2; ++j) {
                ((Category)categories.elementAt(j)).write(out);
            }
        }
        // StreamCodec writes the name so that a null name survives the round trip; the fixed-width
        // fields follow in the order read expects.
        StreamCodec.writeOptionalString(out, this.name);
        out.writeLong(this.serverModTime);
        out.writeLong(this.modTime);
        out.writeInt(this.id);
        out.writeInt(this.priority);
        final Vector attributes = this.attributes;
        out.writeBoolean(attributes != null);
        if (attributes != null) {
            final int size3 = attributes.size();
            out.writeInt(size3);
            for (int k = 0; k < size3; ++k) {
                ((NameValuePair)attributes.elementAt(k)).write(out);
            }
        }
    }

    /**
     * Reads in exactly the order write produces; StreamCodec's list helpers decode the three
     * lists, so they must agree with the element write methods.
     */
    public static Place2 read(final DataInputStream in) throws IOException {
        // The no-argument constructor creates empty lists and stamps modTime, but every one of the
        // nine fields is overwritten from the stream below.
        final Place2 place2 = new Place2();
        final int version = in.readInt();
        // The version is checked before anything else is read, so a bad version consumes only its
        // four bytes.
        if (version != 1) {
            throw new IOException("Unsupported data format version.  Place only supports version 1.");
        }
        Location2 location = null;
        if (in.readBoolean()) {
            location = Location2.readFrom(in);
        }
        place2.location = location;
        place2.phoneNumbers = StreamCodec.readOptionalDhList(in);
        place2.categories = StreamCodec.readOptionalQcList(in);
        place2.name = StreamCodec.readOptionalString(in);
        place2.serverModTime = in.readLong();
        place2.modTime = in.readLong();
        place2.id = in.readInt();
        place2.priority = in.readInt();
        place2.attributes = StreamCodec.readOptionalVlList(in);
        return place2;
    }

    public Place2() {
        this(null, null);
    }

    public Place2(final String name, final Location2 location) {
    	// The lists start empty rather than null, which the count, get and equals methods rely on.
    	this.phoneNumbers = new Vector(1);
    	this.categories = new Vector(1);
    	this.attributes = new Vector(1);
        // modTime defaults to the creation time, while serverModTime, id and priority start at 0;
        // no setter updates modTime on its own.
        this.modTime = System.currentTimeMillis();
        this.name = name;
        this.location = location;
    }

    public final Location2 getLocation() {
        return this.location;
    }

    public final void setLocation(final Location2 location) {
        this.location = location;
    }

    public final int getPhoneNumberCount() {
        return this.phoneNumbers.size();
    }

    public final void clearPhoneNumbers() {
        this.phoneNumbers.removeAllElements();
    }

    public final PhoneNumber getPhoneNumber(final int index) throws IndexOutOfBoundsException {
        // The index must be in [0, size); anything else throws with the same message.
        if (index >= 0 && index < this.phoneNumbers.size()) {
            return (PhoneNumber)this.phoneNumbers.elementAt(index);
        }
        throw new IndexOutOfBoundsException("Index out of range");
    }

    /**
     * Replaces an existing slot only and never appends; addPhoneNumber grows the list.
     */
    public final void setPhoneNumber(final int index, final PhoneNumber phoneNumber) throws IndexOutOfBoundsException {
        if (index >= 0 && index < this.phoneNumbers.size()) {
            this.phoneNumbers.setElementAt(phoneNumber, index);
            return;
        }
        throw new IndexOutOfBoundsException("Index out of range");
    }

    public final void addPhoneNumber(final PhoneNumber phoneNumber) {
        this.phoneNumbers.addElement(phoneNumber);
    }

    public final int getCategoriesCount() {
        return this.categories.size();
    }

    public final void clearCategories() {
        this.categories.removeAllElements();
    }

    public final Category getCategory(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < this.categories.size()) {
            return (Category)this.categories.elementAt(index);
        }
        throw new IndexOutOfBoundsException("Index out of range");
    }

    public final void setCategory(final int index, final Category category) throws IndexOutOfBoundsException {
        if (index >= 0 && index < this.categories.size()) {
            this.categories.setElementAt(category, index);
            return;
        }
        throw new IndexOutOfBoundsException("Index out of range");
    }

    public final void addCategory(final Category category) {
        this.categories.addElement(category);
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final long getServerModTime() {
        return this.serverModTime;
    }

    public final void setServerModTime(final long serverModTime) {
        this.serverModTime = serverModTime;
    }

    public final long getModTime() {
        return this.modTime;
    }

    public final void setModTime(final long modTime) {
        this.modTime = modTime;
    }

    public final int getId() {
        return this.id;
    }

    public final void setId(final int id) {
        this.id = id;
    }

    public final int getAttributeCount() {
        return this.attributes.size();
    }

    public final NameValuePair getAttribute(final int index) throws IndexOutOfBoundsException {
        // There is no range check of its own: Vector.elementAt throws
        // ArrayIndexOutOfBoundsException, which is a subclass of the declared
        // IndexOutOfBoundsException.
        return (NameValuePair)this.attributes.elementAt(index);
    }

    public final void addAttribute(final NameValuePair keyValuePair) {
        this.attributes.addElement(keyValuePair);
    }

    public final String getAttributeValue(final String key) {
        // A linear scan in which the first attribute with an equal key wins; null is returned when
        // no key matches, so a stored null value and a missing key look the same.
        for (int attributeCount = this.getAttributeCount(), i = 0; i < attributeCount; ++i) {
            final NameValuePair attribute;
            if ((attribute = this.getAttribute(i)).getKey().equals(key)) {
                return attribute.getValue();
            }
        }
        return null;
    }

    public final void copyFrom(final Place2 place) {
        // References are copied, not contents: afterwards both places share the same Vector
        // objects and Location2, so adding a phone number to one shows up in the other.
        this.location = place.location;
        this.categories = place.categories;
        this.modTime = place.modTime;
        this.id = place.id;
        this.priority = place.priority;
        this.name = place.name;
        this.phoneNumbers = place.phoneNumbers;
        this.serverModTime = place.serverModTime;
        this.attributes = place.attributes;
    }

    /** Fills empty address fields from the source and takes over its coordinates and type. */
    public final void updateLocation(final Location2 source) {
        // The debug strings are built only when the flag is on.
        if (FeatureFlags.DEBUG) {
            Log2.logAt("Place.updateLocation:", Long.MIN_VALUE, (byte)8);
            Log2.logAt("orig:" + this.location, Long.MIN_VALUE, (byte)8);
            Log2.logAt("source:" + source, Long.MIN_VALUE, (byte)8);
        }
        // source must be non-null in both branches, because its getters or copy() are called
        // unconditionally.
        if (this.location != null) {
            // The setters below act on the object that copy() returns, not on the Location2 this
            // place held before, which another place may share after copyFrom.
            this.location = this.location.copy();
            // Each text field is filled from source only when it is empty here, and source's value
            // is taken even when it is empty too.
            if (TextUtils.isEmpty(this.location.getAreaName())) {
                this.location.setAreaName(source.getAreaName());
            }
            if (TextUtils.isEmpty(this.location.getAddress())) {
                this.location.setAddress(source.getAddress());
            }
            if (TextUtils.isEmpty(this.location.getStreet())) {
                this.location.setStreet(source.getStreet());
            }
            if (TextUtils.isEmpty(this.location.getCrossStreet())) {
                this.location.setCrossStreet(source.getCrossStreet());
            }
            if (TextUtils.isEmpty(this.location.getCity())) {
                this.location.setCity(source.getCity());
            }
            if (TextUtils.isEmpty(this.location.getCounty())) {
                this.location.setCounty(source.getCounty());
            }
            if (TextUtils.isEmpty(this.location.getState())) {
                this.location.setState(source.getState());
            }
            if (TextUtils.isEmpty(this.location.getPostalCode())) {
                this.location.setPostal(source.getPostalCode());
            }
            if (TextUtils.isEmpty(this.location.getCountry())) {
                this.location.setCountry(source.getCountry());
            }
            // Only the airport also requires a non-empty value in source before it is filled.
            if (TextUtils.isEmpty(this.location.getAirport()) && !TextUtils.isEmpty(source.getAirport())) {
                this.location.setAirport(source.getAirport());
            }
            // Coordinates and type always come from source, even when this location already had
            // them.
            this.location.setLatitude(source.getLatitude());
            this.location.setLongitude(source.getLongitude());
            this.location.setType(source.getType());
        }
        else {
            // With no location yet, the place takes a copy of source.
            this.location = source.copy();
        }
        if (FeatureFlags.DEBUG) {
            Log2.logAt("updated location:" + this.location, Long.MIN_VALUE, (byte)8);
        }
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(final int priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(final Object o) {
        if (o != null && o instanceof Place2) {
            final Place2 place2 = (Place2)o;
            // Two type-5 locations make the places equal whatever their names, lists or other
            // fields, and hashCode returns 5 for both to match.
            if (this.location != null && this.location.getType() == 5 && place2.location != null && place2.location.getType() == 5) {
                return true;
            }
            // The sizes are compared first so that the element loops below can index both lists
            // with one bound.
            if (this.categories.size() != place2.categories.size()) {
                return false;
            }
            if (this.phoneNumbers.size() != place2.phoneNumbers.size()) {
                return false;
            }
            // For names and locations, null equals only null; otherwise this side's equals
            // decides.
            if (this.name == null && place2.name != null) {
                return false;
            }
            if (this.name != null && !this.name.equals(place2.name)) {
                return false;
            }
            if (this.location == null && place2.location != null) {
                return false;
            }
            if (this.location != null && !this.location.equals(place2.location)) {
                return false;
            }
            // The lists must match element by element in order; id, priority, both times and
            // attributes never take part.
            for (int size = this.categories.size(), i = 0; i < size; ++i) {
                if (!this.categories.elementAt(i).equals(place2.categories.elementAt(i))) {
                    return false;
                }
            }
            for (int size2 = this.phoneNumbers.size(), j = 0; j < size2; ++j) {
                if (!this.phoneNumbers.elementAt(j).equals(place2.phoneNumbers.elementAt(j))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Places whose locations have type 5 are all equal, so they share one hash code.
        if (this.location != null && this.location.getType() == 5) {
            return 5;
        }
        // Mixes the same fields that equals compares, multiplying by 37 at each step and letting
        // int overflow wrap. Example: no name, a null location and empty lists give 185·37 = 6845,
        // then 6845·37 = 253265, then 253265·37 = 9370805.
        int base = 185;
        if (this.name != null) {
            base += this.name.hashCode();
        }
        if (this.location != null) {
            base = base * 37 + this.location.hashCode();
        }
        else {
            base = base * 37;
        }
        final int size = this.categories.size();
        int withCategories = base * 37 + size;
        for (int j = 0; j < size; ++j) {
            withCategories = withCategories * 37 + this.categories.elementAt(j).hashCode();
        }
        final int size2 = this.phoneNumbers.size();
        int result = withCategories * 37 + size2;
        for (int k = 0; k < size2; ++k) {
            result = result * 37 + this.phoneNumbers.elementAt(k).hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        // The fields are joined by single spaces with a trailing space, and a null name or
        // location prints as null.
        final StringBuffer sb;
        (sb = new StringBuffer()).append(this.name);
        sb.append(" ");
        sb.append(this.location);
        sb.append(" ");
        sb.append(this.id);
        sb.append(" ");
        sb.append(this.priority);
        sb.append(" ");
        return sb.toString();
    }
}
