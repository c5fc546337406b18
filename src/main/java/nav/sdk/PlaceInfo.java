/*
 * Serializes place records to and from a binary stream. writeTo emits the scalar fields, an
 * optional business block, two blob slots and a tag list, and readFrom must read them in exactly
 * that order, since nothing in the stream names a field. Int codes mark the optional parts: 0 or 1
 * for the business, 2 for nothing, 3 for raw bytes and 4 for an address. A count comes before
 * every repeated section, and writeAddress and readAddress share one address layout, used both in
 * the business and in the blob slots.
 */
package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlaceInfo {
	private String text;
	private String subtitle;
	private boolean verified;
	private boolean active;
	private long timestamp;
	private int resultType;
	private int ratingScore;
	private String sourceId;
	private String memo;
	
	private byte[] primaryData;
	private byte[] secondaryData;

	private Location2 primaryAddress;
	private Location2 secondaryAddress;
	
	private Vector tags;
	private Place2 business;

	public final String getMemo() {
    	return memo;
	}
	public final Place2 getBusiness() {
    	return business;
	}
	public final Location2 getPrimaryAddress() {
    	return primaryAddress;
	}
	public final byte[] getPrimaryData() {
    	return primaryData;
	}
	public final byte[] getSecondaryData() {
    	return secondaryData;
	}
	public final Location2 getSecondaryAddress() {
    	return secondaryAddress;
	}
	public final String getText() {
    	return text;
	}
	public final String getSubtitle() {
    	return subtitle;
	}
	public final Vector getTags() {
    	return tags;
	}
	public final long getTimestamp() {
    	return timestamp;
	}
	public final int getResultType() {
    	return resultType;
	}
	public final int getRatingScore() {
    	return ratingScore;
	}
	public final String getSourceId() {
    	return sourceId;
	}
	
	/**
	 * Writes info field by field. writeUTF throws UTFDataFormatException for a string whose
	 * modified UTF-8 form exceeds 65535 bytes, which stops the record partway through.
	 */
	static void writeTo(DataOutputStream out, PlaceInfo info) throws IOException {
		out.writeUTF(EventRecord.nullToEmpty(info.text));
		out.writeUTF(EventRecord.nullToEmpty(info.subtitle));
		out.writeBoolean(info.verified);
		out.writeBoolean(info.active);
		out.writeLong(info.timestamp);
		out.writeInt(info.resultType);
		out.writeInt(info.ratingScore);
		out.writeUTF(EventRecord.nullToEmpty(info.sourceId));
		out.writeUTF(EventRecord.nullToEmpty(info.memo));
		
		final Place2 p = info.business;
		// 0 marks no business. readFrom treats any nonzero int as present, so the business block
		// below follows the 1.
		if (p == null) {
			out.writeInt(0);
		}
		else {
			out.writeInt(1);
			out.writeUTF(EventRecord.nullToEmpty(p.getName()));
			out.writeLong(p.getServerModTime());
			out.writeLong(p.getModTime());
			out.writeInt(p.getId());
			out.writeInt(p.getPriority());
			Location2 loc = p.getLocation();
			// The business location uses writeBlob's codes, 4 plus an address or 2 alone, but has
			// no raw-bytes form. For example, a business with no location, phones, categories or
			// attributes ends with the ints 2, 0, 0, 0.
			if (loc != null) {
				out.writeInt(4);
				writeAddress(out, loc);
			} else {
				out.writeInt(2);
			}
			// Each repeated section is its count followed by that many fixed-layout records, so
			// readFrom knows how many to read.
			int n = p.getPhoneNumberCount();
			out.writeInt(n);
			for (int i=0; i < n; ++i) {
				PhoneNumber ph = p.getPhoneNumber(i);
				out.writeInt(ph.getType());
				out.writeUTF(EventRecord.nullToEmpty(ph.getCountryCode()));
				out.writeUTF(EventRecord.nullToEmpty(ph.getAreaCode()));
				out.writeUTF(EventRecord.nullToEmpty(ph.getNumber()));
				out.writeUTF(EventRecord.nullToEmpty(ph.getExtension()));
			}
			n = p.getCategoriesCount(); 
			out.writeInt(n);
			for (int i=0; i < n; ++i) {
				Category c = p.getCategory(i);
				out.writeUTF(EventRecord.nullToEmpty(c.getCode()));
				out.writeUTF(EventRecord.nullToEmpty(c.getName()));
			}
			n = p.getAttributeCount();
			out.writeInt(n);
			for (int i=0; i < n; ++i) {
				NameValuePair a = p.getAttribute(i);
				out.writeUTF(EventRecord.nullToEmpty(a.getKey()));
				out.writeUTF(EventRecord.nullToEmpty(a.getValue()));
				out.writeUTF(EventRecord.nullToEmpty(a.getLabel()));
				out.writeUTF(EventRecord.nullToEmpty(a.getType()));
				out.writeBoolean(a.getFlag());
			}
		}
		
		// The primary slot must come first because readFrom fills the primary slot first.
		writeBlob(out, info.primaryData, info.primaryAddress);
		writeBlob(out, info.secondaryData, info.secondaryAddress);
		final Vector tags = info.tags;
		if (tags == null) {
			out.writeInt(0);
		} else {
			final int count = tags.size();
			out.writeInt(count);
			for (int i=0; i < count; ++i) {
				// Each element is cast to String, so a non-String tag throws ClassCastException.
				out.writeUTF((String)tags.elementAt(i));
			}
		}
	}
	
	/**
	 * Rebuilds a PlaceInfo in writeTo's order. A stream that ends early throws EOFException, and
	 * no object is returned.
	 */
	static PlaceInfo readFrom(DataInputStream in) throws IOException {
		final PlaceInfo info = new PlaceInfo();
		info.text = in.readUTF();
		info.subtitle = in.readUTF();
		info.verified = in.readBoolean();
		info.active = in.readBoolean();
		info.timestamp = in.readLong();
		info.resultType = in.readInt();
		info.ratingScore = in.readInt();
		info.sourceId = in.readUTF();
		info.memo = in.readUTF();
		
		int nonNull = in.readInt();
		if (nonNull != 0) {
			Place2 p = new Place2();
			p.setName(in.readUTF());
			p.setServerModTime(in.readLong());
			p.setModTime(in.readLong());
			p.setId(in.readInt());
			p.setPriority(in.readInt());
			// Only code 4 reads an address. Any other code leaves the place without a location and
			// reads nothing more for it.
			int blobMode = in.readInt();
			if (blobMode == 4) {
				p.setLocation(readAddress(in));
			}
			int n = in.readInt();
			for (int i=0; i < n; ++i) {
				int type = in.readInt();
				String cc = in.readUTF();
				String ac = in.readUTF();
				String no = in.readUTF();
				String ext = in.readUTF();
				PhoneNumber phone = new PhoneNumber(type, cc, ac, no);
				phone.setExtension(ext);
				p.addPhoneNumber(phone);
			}
			n = in.readInt();
			for (int i=0; i < n; ++i) {
				String code = in.readUTF();
				String name = in.readUTF();
				p.addCategory(new Category(code, name));
			}
			n = in.readInt();
			for (int i=0; i < n; ++i) {
				String key = in.readUTF();
				String value = in.readUTF();
				String label = in.readUTF();
				String type = in.readUTF();
				boolean flag = in.readBoolean();
				final NameValuePair a = new NameValuePair(key, value);
				a.setLabel(label);
				a.setType(type);
				a.setFlag(flag);
				p.addAttribute(a);
			}
			info.business = p;
		}
		readBlob(in, info, true);
		readBlob(in, info, false);
		// Tags stay null when the count is zero or negative, so an empty tag Vector written by
		// writeTo reads back as null, not as an empty Vector.
		int n = in.readInt(); 
		if (n > 0) {
			for (int i=0; i < n; ++i) {
				String tag = in.readUTF();
				if (info.tags == null) info.tags = new Vector();
				info.tags.addElement(tag);
			}
		}
		return info;
	}
	/**
	 * Data wins: when both bytes and an address are set, only the bytes are written and the
	 * address is lost. A 5-byte array becomes int 3, int 5, then the 5 bytes.
	 */
	private static void writeBlob(DataOutputStream out, byte[] data, Location2 loc) throws IOException {
		if (data != null) {
			out.writeInt(3);
			out.writeInt(data.length);
			out.write(data);
		} else if (loc != null) {
			out.writeInt(4);
			writeAddress(out, loc);
		} else {
			out.writeInt(2);
		}
	}
	/**
	 * Stores one slot in the primary or secondary fields, chosen by primary. A mode other than 3
	 * or 4 stores nothing and reads no further bytes.
	 */
	private static void readBlob(DataInputStream in, PlaceInfo info, boolean primary) throws IOException {
		int mode = in.readInt();
		if (mode == 2) {
			// no data
		} else if (mode == 3) {
			// The length prefix sizes the array. A negative length throws
			// NegativeArraySizeException, and readFully throws EOFException if fewer bytes remain.
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			if (primary) {
				info.primaryData = data;
			} else {
				info.secondaryData = data;
			}
		} else if (mode == 4) {
			if (primary) {
				info.primaryAddress = readAddress(in);
			} else {
				info.secondaryAddress = readAddress(in);
			}
		}
	}
	/**
	 * Fixed layout: the type int, ten strings, latitude and longitude as doubles, then the
	 * free-form string. readAddress must read in the same order.
	 */
	private static void writeAddress(DataOutputStream out, Location2 loc) throws IOException {
		out.writeInt(loc.getType());
		out.writeUTF(EventRecord.nullToEmpty(loc.getAreaName()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getAddress()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getStreet()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getCrossStreet()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getCity()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getCounty()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getState()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getPostalCode()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getCountry()));
		out.writeUTF(EventRecord.nullToEmpty(loc.getAirport()));
		out.writeDouble(loc.getLatitude());
		out.writeDouble(loc.getLongitude());
		out.writeUTF(EventRecord.nullToEmpty(loc.getFreeform()));
	}
	
	/**
	 * Reads writeAddress's layout back. The value written from getPostalCode is restored through
	 * setPostal.
	 */
	private static Location2 readAddress(DataInputStream in) throws IOException {
		final Location2 loc = new Location2();
		loc.setType(in.readInt());
		loc.setAreaName(in.readUTF());
		loc.setAddress(in.readUTF());
		loc.setStreet(in.readUTF());
		loc.setCrossStreet(in.readUTF());
		loc.setCity(in.readUTF());
		loc.setCounty(in.readUTF());
		loc.setState(in.readUTF());
		loc.setPostal(in.readUTF());
		loc.setCountry(in.readUTF());
		loc.setAirport(in.readUTF());
		loc.setLatitude(in.readDouble());
		loc.setLongitude(in.readDouble());
		loc.setFreeform(in.readUTF());
		return loc;
	}
	
}
