/*
 * Wraps a byte array, a string-valued property table and a list of RequestKey entries, all
 * supplied by the protected constructor. getLong and hasNonZeroValue read properties as decimal
 * longs, and findEntry looks entries up by type name through an index built on first use.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyTable {
    private byte[] data;
    private Hashtable properties;
    private Vector entries;
    private Hashtable entryIndex;

    public byte[] getData() {
        return data;
    }

    protected RequestKey getEntry(int index) {
        try {
            // A position outside the vector, including a negative one, yields null instead of an
            // exception.
            return (RequestKey) entries.elementAt(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    protected RequestKey findEntry(DataNode node) {
        // The index is built once and never rebuilt; when several entries share a type name, the
        // first in list order wins.
        if (entryIndex == null) {
            PropertyTable table = this;
            if (table.entryIndex == null) {
                table.entryIndex = new Hashtable();
                Enumeration enumeration = table.entries.elements();

                while (enumeration.hasMoreElements()) {
                    RequestKey entry = (RequestKey) enumeration.nextElement();
                    String key = entry.typeName();
                    if (!table.entryIndex.containsKey(key)) {
                        table.entryIndex.put(key, entry);
                    }
                }
            }
        }

        String key = RequestKey.keyOf(node);
        return (RequestKey) entryIndex.get(key);
    }

    public boolean hasNonZeroValue(String key) {
        Long value;
        return (value = getLong(key)) != null && value.longValue() != 0L;
    }

    public PropertyTable() {
    }

    protected PropertyTable(byte[] data, Hashtable properties, Vector entries) {
        this();
        this.data = data;
        this.properties = properties;
        this.entries = entries;
    }

    public Long getLong(String key) {
        String value;
        // Returns null both for a missing key and for a value that is not a decimal long, such as
        // "12a", while "-5" gives -5.
        if ((value = (String) properties.get(key)) == null)
            return null;
        else {
            try {
                return new Long(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
