package nav.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Container class that represents a coupon category,
 * identified by a code and a name.
 *
 */
public final class Category {
	
	private String code;
	private String name;
	
	
	/**
	 * Writes the serialized form of this instance to the
	 * passed stream.
	 * <p>
	 * <b>Warning:</b>
	 * the data format produced by this method can only
	 * be read by the <code>Category.read</code> method.
	 *
	 * @param stream the stream to write to
	 * @throws IOException if the data cannot be written
	 * to the stream
	 */
	public final void write(DataOutputStream stream) throws IOException {
		// Format version tag. read rejects any other value, so change both methods together.
		stream.writeInt(1);
		
		// Field order is code, then name, and read must consume them in the same order.
		StreamCodec.writeOptionalString(stream, code);
		StreamCodec.writeOptionalString(stream, name);
	}
	
	
	/**
	 * Reads the serialized form of a <code>Category</code>
	 * from the given stream and returns an instance represented
	 * by that data.
	 * <p>
	 * <b>Warning:</b>
	 * the data format consumed by this method is only
	 * guaranteed to be compatible with the <code>Category.write</code>
	 * method.
	 *
	 * @param stream the stream to read from
	 * @return a new instance described by the serialized form
	 * in the stream
	 * @throws IOException if the data cannot be read from the
	 * stream or has an unsupported format version
	 */
	public static Category read(DataInputStream stream) throws IOException {
		// The private no-arg constructor lets read fill the fields directly, bypassing the null
		// checks.
		Category retval = new Category();
		
		int version = stream.readInt();
		if ( version != 1 ) {
			throw new IOException("Unsupported data format version.  Category only supports version 1.");
		}
		
		retval.code = StreamCodec.readOptionalString(stream);
		retval.name = StreamCodec.readOptionalString(stream);
		
		return retval;
	}
	
	
	// Default constructor for convenience.
	private Category() {}
	
	
	/**
	 * Creates a new instance with the given category data.
	 *
	 * @throws IllegalArgumentException if any parameter
	 * is null
	 */
	public Category(String code, String name) {
		// Both fields are non-null for instances built here, which equals and hashCode dereference
		// without checks.
		if ( code == null ) {
			throw new IllegalArgumentException("code is null");
		}
		
		if ( name == null ) {
			throw new IllegalArgumentException("name is null");
		}
		
		this.code = code;
		this.name = name;
	}
	
	
	/** 
	 * Checks for structural equality.
	 *
	 * @param o the object to compare against
	 * @return true if <code>o</code> is logically identical to this.
	 */
	@SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "NonFinalFieldReferencedInHashCode", "NonFinalFieldReferenceInEquals"})
	public final boolean equals(Object o) {
		boolean retval;
		// This is an exact class match, so no subclass or other type is ever equal.
		if ( o != null && o.getClass().equals(this.getClass()) ) {
			Category c = (Category)o;
			retval = c.code.equals(code) && c.name.equals(name);
		}
		else {
			retval = false;
		}
		return retval;
	}
	
	
	/**
	 * The code associated with this category.
	 *
	 * @return the category code
	 */
	public final String getCode() {
		return code;
	}
	
	
	/**
	 * The name of this category.
	 *
	 * @return the category name
	 */
	public final String getName() {
		return name;
	}
	
	
	/**
	 * Computes a hash code that is based on the fields of this object.
	 * This method obeys the contract defined in <code>Object.hashCode</code>.
	 *
	 * @return a hash code representing this object
	 */
	public final int hashCode() {
		int retval;
		
		// Example: with a code hash of 1 and a name hash of 2, this gives 37*(296+1)+2 = 10991. It
		// uses the same two fields as equals.
		retval = 37*(37 * 8 + code.hashCode()) + name.hashCode();
		return retval;
	}
}
