/*
 * Holds data for one POI id: string content looked up by key through resolve(), and a list of
 * opinion index entries whose values are parsed as floats. toString() lists the id, then the
 * opinion indices in insertion order, then the content pairs in Hashtable key order.
 */
package nav.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PoiRecord2 implements StringMapper {

	private String poiId;
	private Hashtable content;
	private Vector opinionIndices;

	public PoiRecord2(String poiId) {
		this.poiId = poiId;
		content = new Hashtable(1);
		opinionIndices = new Vector(1);
	}

	public String resolve(String key) {
		// Returns null for a key that was never put.
		return (String) content.get(key);
	}

	public void putContent(NameValuePair pair) {
		// Hashtable rejects null keys and values, so a pair with either one null throws
		// NullPointerException, and a repeated key replaces the earlier value.
		content.put(pair.getKey(), pair.getValue());
	}

	public void addOpinionIndex(NameValuePair pair) {
		try {
			float value = Float.parseFloat(pair.getValue());
			Entry entry = new Entry(pair.getKey(), value);
			opinionIndices.addElement(entry);
		} catch (NumberFormatException nfe) {
			Log2.logAt("Can't parse Opinion Index value", 2L, (byte) 2);
			Log2.logThrowable(nfe, 2L, (byte) 2);
		}
	}

	public String toString() {
		Enumeration enumeration;
		StringBuffer buffer = new StringBuffer();
		buffer.append("POI ID: ").append(poiId).append("\n");

		// Each section is printed only when it has entries, so a record with no data prints just
		// the id line.
		if (opinionIndices.size() != 0) {
			buffer.append("Opinion Indicies: ").append("\n");
			for (int i = 0; i < opinionIndices.size(); i++) {
				Entry entry = (Entry) opinionIndices.elementAt(i);
				buffer.append(entry.text + ": ").append(entry.scale).append("\n");
			}
		}

		if (content.size() != 0) {
			buffer.append("POI Content: ").append("\n");
			enumeration = content.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				String value = (String) content.get(key);
				buffer.append(key + ": ").append(value).append("\n");
			}
		}
		return buffer.toString();
	}
}
